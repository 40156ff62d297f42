/*
 * Robolectric tests drive MainActivity and its quote cards through real clicks and check the views
 * the clicks change. Each test first calls launch, which builds the activity with the given quotes
 * and idles the main looper so that the cards are laid out. Only after that can card(position)
 * find a view holder. The tests cover the dark card colour, background images, italic and bold
 * toggles, resetting a reused holder, sharing, copying, and saving a captured card as a PNG.
 * launcherIntent is static so that PlayerTest can start the activity from the same intent.
 */
package com.calvenix.bestmehndidesigns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.bestmehndidesigns.Activity.Status.Adop.textAdop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    /** The Intent that the launcher or am start gives the start. */
    static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The explicit component makes the intent resolve to MainActivity within the app's
        // package.
        return intent.setClassName("com.calvenix.bestmehndidesigns", MainActivity.class.getName());
    }

    /** Launches the start with the given quotes and lays the list out. */
    private RecyclerView launch(String... quotes) {
        Intent intent = launcherIntent();
        // The extra is added only when quotes are given, so launch() with no arguments tests the
        // missing-extra path rather than an empty list.
        if (quotes.length > 0) {
            intent.putStringArrayListExtra("quotes", new ArrayList<>(Arrays.asList(quotes)));
        }
        // setup() moves the activity through create, start, resume and becoming visible, which
        // gives the list a size to lay out into.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs pending main-looper work so that the RecyclerView has bound and laid out its cards
        // before any test looks for them.
        shadowOf(getMainLooper()).idle();
        return activity.findViewById(R.id.quotes);
    }

    private View card(int position) {
        RecyclerView list = activity.findViewById(R.id.quotes);
        // The holder is null for a position with no laid-out card, so this only works for cards
        // that are on screen after launch.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertDark(int color) {
        // Requires a fully opaque colour with every channel below 100; for example, 0xFF202020
        // passes and 0xFF808080 fails.
        assertEquals(255, Color.alpha(color));
        assertTrue(Color.red(color) < 100 && Color.green(color) < 100 && Color.blue(color) < 100);
    }

    private static int cardColor(View card) {
        return ((CardView) card.findViewById(R.id.clv)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void eachQuoteGetsItsOwnDarkCard() {
        RecyclerView list = launch("First quote", "Second quote");
        // Both cards must be laid out as children, not merely counted by the adapter.
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 0 ? "First quote" : "Second quote",
                    ((TextView) card(i).findViewById(R.id.textView)).getText().toString());
            assertDark(cardColor(card(i)));
        }
    }

    @Test
    public void withoutQuotesTheListIsEmpty() {
        // With no "quotes" extra the adapter receives a null list, and its count must still come
        // out as 0.
        assertEquals(0, launch().getAdapter().getItemCount());
    }

    @Test
    public void imageButtonShowsEveryBackgroundAndColourButtonHidesIt() {
        launch("Quote");
        ImageView image = card(0).findViewById(R.id.imageView63);
        assertEquals(View.GONE, image.getVisibility());
        Set<Integer> shown = new HashSet<>();
        // Three hundred clicks gather the set of drawables the image shows, and the set must equal
        // exactly the fourteen db drawables, with none missing and no other.
        for (int i = 0; i < 300; i++) {
            card(0).findViewById(R.id.imageView64).performClick();
            shown.add(shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.db1, R.drawable.db2, R.drawable.db3, R.drawable.db4,
                R.drawable.db5, R.drawable.db6, R.drawable.db7, R.drawable.db8, R.drawable.db9, R.drawable.db10,
                R.drawable.db11, R.drawable.db12, R.drawable.db13, R.drawable.db14)), shown);

        // imageView62 must hide the image again and leave the card's dark colour in place.
        card(0).findViewById(R.id.imageView62).performClick();
        assertEquals(View.GONE, image.getVisibility());
        assertDark(cardColor(card(0)));
    }

    @Test
    public void italicAndBoldToggleTypefaceAndTint() {
        launch("Quote");
        TextView text = card(0).findViewById(R.id.textView);
        PorterDuffColorFilter red = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter white = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        // Pairs by index with styles: imageView66 toggles italic and imageView65 toggles bold.
        int[] buttons = {R.id.imageView66, R.id.imageView65};
        int[] styles = {Typeface.ITALIC, Typeface.BOLD};
        for (int i = 0; i < 2; i++) {
            ImageView button = card(0).findViewById(buttons[i]);
            button.performClick();
            assertEquals(styles[i], text.getTypeface().getStyle());
            // PorterDuffColorFilter equality compares colour and mode, so the button must be
            // tinted red with SRC_ATOP while its style is on, and white with SRC_ATOP once it is
            // off.
            assertEquals(red, button.getColorFilter());
            button.performClick();
            assertEquals(Typeface.NORMAL, text.getTypeface().getStyle());
            assertEquals(white, button.getColorFilter());
        }
    }

    @Test
    public void aReusedCardShowsItsQuotePlain() {
        RecyclerView list = launch("First", "Second");
        card(0).findViewById(R.id.imageView64).performClick();
        card(0).findViewById(R.id.imageView66).performClick();
        card(0).findViewById(R.id.imageView65).performClick();
        // Scrolled out and in again, the RecyclerView binds the same holder to another quote.
        textAdop.MyViewHolder holder = (textAdop.MyViewHolder) list.findViewHolderForAdapterPosition(0);
        ((textAdop) list.getAdapter()).bindViewHolder(holder, 1);

        TextView text = holder.itemView.findViewById(R.id.textView);
        assertEquals("Second", text.getText().toString());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.imageView63).getVisibility());
        assertEquals(Typeface.NORMAL, text.getTypeface().getStyle());
        // After rebinding, a single bold click must give BOLD; if the earlier bold state had
        // carried over, this click would switch it back to NORMAL.
        holder.itemView.findViewById(R.id.imageView65).performClick();
        assertEquals(Typeface.BOLD, text.getTypeface().getStyle());
    }

    @Test
    public void shareOpensChooserWithTheQuote() {
        launch("Quote");
        card(0).findViewById(R.id.imageView61).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The subject is the app name followed directly by "Quotes", with no space between them.
        assertEquals(activity.getString(R.string.app_name) + "Quotes", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith("Quote"));
        // The body starts with the quote and ends with the app's package as a store id.
        assertTrue(body.endsWith("details?id=com.calvenix.bestmehndidesigns"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void captureSavesTheCardWithoutItsControls() throws Exception {
        launch("Quote", "Other");
        View card = card(1);
        View controls = card.findViewById(R.id.linm);
        // Captures the second card, so the file must be quote_1.png, named after position 1.
        card.findViewById(R.id.imageView3).performClick();

        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "quote_1.png");
        assertEquals(file.getPath(), ShadowToast.getTextOfLatestToast());
        byte[] png = Files.readAllBytes(file.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The saved image must have exactly the card's size in pixels.
        assertEquals(card.getWidth(), saved.getWidth());
        assertEquals(card.getHeight(), saved.getHeight());
        // The controls must be visible again after the capture, even though none of their pixels
        // appear in the image.
        assertEquals(View.VISIBLE, controls.getVisibility());
        // The white words of the controls are left out, the white quote is drawn.
        assertEquals(0, whitePixels(saved, controls));
        assertTrue(whitePixels(saved, card.findViewById(R.id.textView)) > 0);
    }

    /** Counts the near-white pixels of the bitmap inside the view's area on the card. */
    private static int whitePixels(Bitmap bitmap, View view) {
        // The view's bounds are relative to its parent, so adding the parent's left and top turns
        // them into card coordinates; this assumes the parent is laid out directly inside the
        // card.
        View parent = (View) view.getParent();
        int count = 0;
        for (int x = parent.getLeft() + view.getLeft(); x < parent.getLeft() + view.getRight(); x++) {
            for (int y = parent.getTop() + view.getTop(); y < parent.getTop() + view.getBottom(); y++) {
                // Only the red channel is tested; on a dark card whose channels are all below 100,
                // a value above 200 marks white drawn over it.
                if (Color.red(bitmap.getPixel(x, y)) > 200) count++;
            }
        }
        return count;
    }

    @Test
    public void copyButtonAndTextTapPutTheQuoteOnTheClipboard() {
        launch("First", "Second");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        card(0).findViewById(R.id.imageView4).performClick();
        assertEquals("First", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("This Status Quote Copy.", ShadowToast.getTextOfLatestToast());
        // A tap on a card's text copies that card's quote, just as the copy button does.
        card(1).findViewById(R.id.textView).performClick();
        assertEquals("Second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
