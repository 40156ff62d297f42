/*
 * Plays one video, taken from the "url" argument, in a looping ExoPlayer, fetching it through a
 * disk cache that every instance of this fragment shares. onCreate makes that cache the first time
 * it is needed. onCreateView reads the arguments and calls playVideo, which leaves the player
 * prepared but paused. onResume starts playback and onPause pauses it. onDestroyView and onDestroy
 * release the player, each only if one is still held.
 */
package com.calvenix.bestmehndidesigns.Fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvenix.bestmehndidesigns.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

public class PlayerFragment extends Fragment {

    private ExoPlayer player;
    private PlayerView playerView;
    private ImageButton exoplay;

    /**
     * Static, so one SimpleCache serves every PlayerFragment in the process; SimpleCache allows
     * only one instance per directory at a time.
     */
    private static Cache simpleCache;
    private String id;
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes; beyond that, the least recently used cached data is
     * evicted.
     */
    private static final long CACHE_SIZE = 100 * 1024 * 1024; // 100 MB

    @SuppressLint("UnsafeOptInUsageError")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the simpleCache instance if not created yet
        if (simpleCache == null) {
            // Lives under the app's cache directory, which the system may clear when storage runs
            // low.
            File cacheDir = new File(requireContext().getCacheDir(), "media_cache");
            simpleCache = new SimpleCache(cacheDir, new LeastRecentlyUsedCacheEvictor(CACHE_SIZE));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.short_video_player, container, false);

        playerView = view.findViewById(R.id.video_view);
        exoplay = view.findViewById(com.google.android.exoplayer2.R.id.exo_play);

        // getArguments() must hold a "url" string; "id" is read from the same bundle.
        String videoUrl = getArguments().getString("url");
        id = getArguments().getString("id");

        playVideo(videoUrl);
        return view;
    }

    @SuppressLint("UnsafeOptInUsageError")
    private void playVideo(String videoUrl) {
        // Any failure while setting up is only logged, and the fragment then shows an empty player
        // view.
        try {
            // Create ExoPlayer instance
            player = new ExoPlayer.Builder(requireContext()).build();
            playerView.setPlayer(player);

            // Reads go through the shared cache first and fall back to the network;
            // FLAG_IGNORE_CACHE_ON_ERROR sends reads straight upstream after a cache error instead
            // of failing playback.
            Uri videoUri = Uri.parse(videoUrl);

            // Set up data source factory with caching
            CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory()
                    .setCache(simpleCache)
                    .setUpstreamDataSourceFactory(new DefaultDataSource.Factory(requireContext()))
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

            // Create media source
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(videoUri));

            player.setMediaSource(mediaSource);
            player.prepare();

            // Player configuration
            playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);
            playerView.setUseController(true);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            // Playback waits for onResume, so the video starts only once the fragment is visible;
            // the repeat mode loops this single video.
            player.setPlayWhenReady(false);
        } catch (Exception e) {
            Log.e("PlayerFragment", "Error setting up player", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroyView() {
        // The player goes with its view; onCreateView makes a new one when the view comes back.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // The player is released before super.onDestroyView runs.
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Runs only if onDestroyView did not already release the player and clear the field.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }

}
