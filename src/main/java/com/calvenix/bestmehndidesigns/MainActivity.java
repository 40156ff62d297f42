/*
 * Turns the launch intent's extras into screen content and reacts to card captures. onCreate wraps
 * each string of the "quotes" extra in a TextStatus, gives the list to textAdop and registers
 * itself as the adapter's listener. Captures therefore arrive in onItemClick with the card's
 * position and bitmap. When a "url" extra is present, onCreate also adds one player fragment to
 * player_container: PlayerFragment if an "id" extra is present too, otherwise Player1.
 */
package com.calvenix.bestmehndidesigns;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.bestmehndidesigns.Activity.Status.Adop.textAdop;
import com.calvenix.bestmehndidesigns.Activity.Status.DataItem.QuotesDataItem;
import com.calvenix.bestmehndidesigns.Fragment.Player1;
import com.calvenix.bestmehndidesigns.Fragment.PlayerFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Launcher activity: shows the quotes of the "quotes" extra as cards, saves a captured card as a PNG, and plays
 * the video of the "url" extra.
 */
public class MainActivity extends FragmentActivity implements textAdop.ItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // One card a quote. Without the extra the list stays null, which the adapter shows as empty.
        ArrayList<String> quotes = getIntent().getStringArrayListExtra("quotes");
        List<QuotesDataItem.TextStatus> item_list = null;
        if (quotes != null) {
            item_list = new ArrayList<>();
            for (String quote : quotes) {
                item_list.add(new QuotesDataItem.TextStatus(quote));
            }
        }
        textAdop adapter = new textAdop(this, item_list);
        // Registers this activity so that a capture from a card reaches onItemClick.
        adapter.setClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.quotes);
        // A RecyclerView with no layout manager lays out no children, so no card would appear.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // A url extra plays that video above the list, through the disk cache when an id is given too.
        if (savedInstanceState == null && getIntent().hasExtra("url")) {
            Fragment player = getIntent().hasExtra("id") ? new PlayerFragment() : new Player1();
            // The fragment receives the whole extras bundle and reads url, and id where present,
            // from its arguments.
            player.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.player_container, player).commit();
        }
    }

    @Override
    public void onItemClick(View view, int position, Bitmap bitmap) {
        // The name depends only on the position, so capturing the same card again overwrites its
        // file: position 1 always writes quote_1.png.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "quote_" + position + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The toast text is the full saved path, which the capture test compares against.
            Toast.makeText(this, file.getPath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // On a write failure only a log entry is made, with no toast.
            Log.e("MainActivity", "Could not save the card", e);
        }
    }
}
