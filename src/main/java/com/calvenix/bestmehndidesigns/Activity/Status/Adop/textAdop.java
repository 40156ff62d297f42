/*
 * Shows a list of text quotes as cards in a RecyclerView, each card carrying its own styling,
 * share, copy and capture controls. onBindViewHolder fills in the quote, resets the holder's style
 * to plain, then attaches listeners that act only on that holder's views. The bold and italic
 * flags live on each holder, so each toggle reads the other's flag to pick the combined typeface.
 * A capture tap renders the card through loadBitmapFromView and hands the bitmap and position to
 * the listener set through setClickListener; with no listener set, capture taps do nothing.
 */
package com.calvenix.bestmehndidesigns.Activity.Status.Adop;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.bestmehndidesigns.Activity.Status.DataItem.QuotesDataItem;
import com.calvenix.bestmehndidesigns.R;

import java.util.List;
import java.util.Random;

public class textAdop extends RecyclerView.Adapter<textAdop.MyViewHolder> {
    private final Context mContext;
    private final List<QuotesDataItem.TextStatus> item_list;
    /**
     * Stays null until setClickListener is called, and the capture handler checks for null before
     * using it.
     */
    private ItemClickListener clickListener;
    private int check_fav;

    public textAdop(Context mContext, List<QuotesDataItem.TextStatus> item_list) {
        this.mContext = mContext;

        this.item_list = item_list;
    }

    @NonNull
    @Override
    public textAdop.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.textviewadop ,parent,false);
        return new MyViewHolder(v);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // An exception anywhere in binding is only printed, so the row keeps whatever was set
        // before the failure.
        try{
           // Final so the click listeners below can capture this row's quote.
           final QuotesDataItem.TextStatus quote = item_list.get(position);
            holder.txt.setText(quote.getTextquote());
            Random rnd = new Random();
            // Each channel is drawn from 0..99 out of 255, so cards stay dark; for example (40,
            // 10, 90) gives an opaque deep purple.
            int color = Color.argb(255, rnd.nextInt(100), rnd.nextInt(100), rnd.nextInt(100));
            holder.card.setCardBackgroundColor(color);
            // A reused holder starts plain again: no background image, no bold or italic.
            holder.background.setVisibility(View.GONE);
            holder.flagI=false;
            holder.flagB=false;
            // White tint marks a style as off and red marks it as on, matching the flags.
            holder.italic1.setColorFilter(ContextCompat.getColor(mContext, R.color.white));
            holder.bold1.setColorFilter(ContextCompat.getColor(mContext, R.color.white));
            holder.txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            // The fourteen drawables the image button picks from.
            int[]backgrounds = new int[]{R.drawable.db1,R.drawable.db2,R.drawable.db3,R.drawable.db4,R.drawable.db5,R.drawable.db6,R.drawable.db7,R.drawable.db8,R.drawable.db9,R.drawable.db10,R.drawable.db11,R.drawable.db12,R.drawable.db13,R.drawable.db14};

            // setOnClickListener keeps one listener per view, so each bind replaces the previous
            // row's handlers and a recycled holder acts on its new quote.
            holder.imageb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The background view lies over the card, so the drawable replaces the plain color until
                    // the color button hides it again.
                    holder.background.setVisibility(View.VISIBLE);

                    Random r = new Random();
                    // n falls in 0..13 and is used as an index into backgrounds.
                    int n = r.nextInt(backgrounds.length);
                    if(n>=0&&n<backgrounds.length){
                        holder.background.setImageResource(backgrounds[n]);
                    }
                }
            });
            // Hides any background image, so the plain card color shows again, and picks a new
            // random dark color in the same range as at bind time.
            holder.colorb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.background.setVisibility(View.GONE);

                    Random rnd = new Random();
                    int col = Color.argb(255, rnd.nextInt(100), rnd.nextInt(100), rnd.nextInt(100));
                    holder.card.setCardBackgroundColor(col);
                }
            });



            // Turning italic on while bold is on gives BOLD_ITALIC; turning it off then leaves
            // BOLD.
            holder.italic1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(holder.flagI){
                        holder.flagI=false;
                        holder.italic1.setColorFilter(ContextCompat.getColor(mContext, R.color.white));
                        holder.txt.setTypeface(Typeface.defaultFromStyle(holder.flagB ? Typeface.BOLD : Typeface.NORMAL));
                    }else {
                        holder.flagI=true;
                        holder.italic1.setColorFilter(ContextCompat.getColor(mContext, R.color.red));
                        holder.txt.setTypeface(Typeface.defaultFromStyle(holder.flagB ? Typeface.BOLD_ITALIC : Typeface.ITALIC));
                    }
                }
            });
            // Mirrors the italic toggle: with italic on, bold on gives BOLD_ITALIC and bold off
            // goes back to ITALIC.
            holder.bold1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(holder.flagB==true){
                        holder.flagB=false;
                        holder.bold1.setColorFilter(ContextCompat.getColor(mContext, R.color.white));
                        holder.txt.setTypeface(Typeface.defaultFromStyle(holder.flagI ? Typeface.ITALIC : Typeface.NORMAL));
                    }else {
                        holder.flagB=true;
                        holder.bold1.setColorFilter(ContextCompat.getColor(mContext, R.color.red));
                        holder.txt.setTypeface(Typeface.defaultFromStyle(holder.flagI ? Typeface.BOLD_ITALIC : Typeface.BOLD));
                    }
                }
            });

            // The shared text is the quote followed by a promotion line and a store link built
            // from this app's package name. The chooser asks the user which app to use on every
            // share.
            holder.sharet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The subject is the app name followed directly by "Quotes".
                    String shareBody = mContext.getString(R.string.app_name)+"Quotes";
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,quote.getTextquote()+"Download and Share HD Status  via "+ mContext.getString(R.string.app_name) +" - \n" + "http://play.google.com/store/apps/details?id=" + mContext.getPackageName());
                    mContext.startActivity(Intent.createChooser(sharingIntent, "Share via"));

                }
            });

            holder.capture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        try{
                            // Hide the controls so they are not part of the captured image
                            holder.controls.setVisibility(View.INVISIBLE);
                            Bitmap bitmap = loadBitmapFromView(holder.card);
                            holder.controls.setVisibility(View.VISIBLE);
                            // The position is the one captured when this row was bound.
                            clickListener.onItemClick(view, position, bitmap);
                        }catch (Exception e){
                            Log.i("crashhhhhhh", ""+e.getMessage());
                        }


                    }
                }
            });
            // Puts the quote on the clipboard under the label "Quote" and confirms with a long
            // toast.
            holder.copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("Quote", quote.getTextquote()));
                    Toast.makeText(mContext, "This Status Quote Copy.", Toast.LENGTH_LONG).show();

                }
            });
            // Tapping the quote text copies it the same way as the copy button.
            holder.txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("Quote", quote.getTextquote()));
                    Toast.makeText(mContext, "This Status Quote Copy.", Toast.LENGTH_LONG).show();

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }



    /**
     * Looks up the row's views once. The two style flags belong to each holder and carry over into
     * its next bind until onBindViewHolder resets them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        private ImageView img67;
        private CardView card;
        private TextView txt;
        private ImageView capture;
        private ImageView copy;
        private LinearLayout controls;
        private ImageView italic1;
        private ImageView bold1;
        private ImageView sharet;
        private ImageView colorb;
        private ImageView imageb;
        private ImageView background;
        /**
         * True while the style is applied to txt, with the matching icon tinted red.
         */
        private boolean flagI=false;
        private boolean flagB=false;
        public MyViewHolder(View v) {
            super(v);

            card = v.findViewById(R.id.clv);
            capture = v.findViewById(R.id.imageView3);
            copy = v.findViewById(R.id.imageView4);
            sharet = v.findViewById(R.id.imageView61);
            colorb = v.findViewById(R.id.imageView62);
            imageb = v.findViewById(R.id.imageView64);
            bold1 = v.findViewById(R.id.imageView65);
            italic1 = v.findViewById(R.id.imageView66);
            txt=v.findViewById(R.id.textView);
            controls = v.findViewById(R.id.linm);
            background = v.findViewById(R.id.imageView63);
        }
    }
    /**
     * Draws the card as it currently appears into a new ARGB_8888 bitmap of the same size, at 4
     * bytes per pixel, so a 1080 x 600 card takes 2,592,000 bytes. The card must already be laid
     * out; with zero width or height createBitmap throws, and the capture handler catches and logs
     * that.
     */
    public Bitmap loadBitmapFromView(CardView v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(b);
        v.draw(canvas);
        return b;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return item_list != null ? item_list.size() : 0;
    }


    /**
     * Receives the tapped view, the row position and the captured card bitmap.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position, Bitmap bitmap);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
}
