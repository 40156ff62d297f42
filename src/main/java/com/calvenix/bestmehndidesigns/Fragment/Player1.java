/*
 * Plays one video, taken from the "url" argument, in a looping ExoPlayer inside a fragment.
 * onCreateView builds the player through playVideo, leaving it prepared but paused. onResume
 * starts playback and onPause stops it again. onDestroyView releases the player along with its
 * view, and onDestroy repeats the release only if a player is still held.
 */
package com.calvenix.bestmehndidesigns.Fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvenix.bestmehndidesigns.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class Player1 extends Fragment {

    private PlayerView playerView;
    private SimpleExoPlayer player;
    private ImageButton exoplay;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("UnsafeOptInUsageError")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.short_video_player, container, false);

        playerView = view.findViewById(R.id.video_view);
        // Looks up the library's built-in play button from the player controls.
        exoplay=view.findViewById(com.google.android.exoplayer2.R.id.exo_play);

        // getArguments() must hold a "url" string.
        String videoUrl = getArguments().getString("url");
        playVideo(videoUrl);

        return view;
    }

    @SuppressLint("UnsafeOptInUsageError")
    public void playVideo(String videoUrl) {
        // Create a new SimpleExoPlayer instance
        player = new SimpleExoPlayer.Builder(requireContext()).build();


        // Attaching the player lets the view draw its video and drive the controls.
        playerView.setPlayer(player);

        // Create a bandwidth meter for the data source
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(requireContext()).build();

        // The user agent is built from "Exo2" together with the app and library details.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(requireContext(), Util.getUserAgent(requireContext(), "Exo2"), bandwidthMeter);

        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(videoUrl));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        player.setMediaSource(mediaSource);
        player.prepare();
        // Playback waits for onResume, so the video only starts once the fragment is on screen.
        player.setPlayWhenReady(false);

        // REPEAT_MODE_ALL with a single item loops that video.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);


        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS);

        // Show video controls
        playerView.setUseController(true);


        // RESIZE_MODE_FIT scales the video to fit inside the view, keeping its aspect ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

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
        // Pause the video playback when the fragment is paused
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player goes with its view; onCreateView makes a new one when the view comes back.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        // After onDestroyView, player is already null, so this runs only if a player is still held
        // at this point.
        super.onDestroy();
        // Release the player resources when the fragment is destroyed
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }


}
