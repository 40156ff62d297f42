/*
 * Plays a bundled 160×120 MP4 through the activity's video player under Robolectric and checks the
 * player's whole lifecycle. The "url"-only path plays through Player1. The "url" plus "id" path
 * plays through PlayerFragment from a local HTTP server, and the test checks that the file lands
 * in the disk cache. The shared assertPlaysInALoop waits with waitFor until playback starts, then
 * confirms looping and the video size. It then swaps the fragment's view out and back, pauses, and
 * destroys the activity, checking after each step that the right player has been released.
 */
package com.calvenix.bestmehndidesigns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvenix.bestmehndidesigns.Fragment.PlayerFragment;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Read from the test resources; the tests use it both as a URL and as the bytes the server
     * sends.
     */
    private final URL sample = getClass().getResource("/sample.mp4");
    private HttpServer server;

    /** An H.264 decoder, as a device has one, so that the player selects the video track. */
    @Before
    public void addDecoder() {
        // Without a registered AVC decoder, no video track would be chosen and getVideoFormat
        // would be empty; the 160×120 format matches the sample's size.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 160, 120))
                        .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .setProfileLevels(new CodecProfileLevel[0])
                        .build())
                .build());
    }

    @After
    public void stopServer() {
        // The server exists only in the HTTP test, so it is null in the other test.
        if (server != null) server.stop(0);
    }

    private static ActivityController<MainActivity> launch(Intent extras) {
        // putExtras merges the given url and id into the launcher intent.
        Intent intent = MainActivityTest.launcherIntent().putExtras(extras);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Runs the main looper, with real time for ExoPlayer's loader thread, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives ExoPlayer's real background threads up to 20 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass advances the paused main looper by 10 ms and runs what is due, then sleeps
            // 2 ms of real time so the loader and playback threads can progress.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        // Fails the test if the deadline passed before the condition held.
        assertTrue(condition.getAsBoolean());
    }

    private static ExoPlayer playerOf(ActivityController<MainActivity> controller) {
        return (ExoPlayer) ((PlayerView) controller.get().findViewById(R.id.video_view)).getPlayer();
    }

    /** Waits until the player's playback thread has ended, as it does once the player is released. */
    private static void assertReleased(ExoPlayer player) throws InterruptedException {
        // Releasing the player ends its playback looper's thread, so a dead thread after up to 5
        // seconds of join shows the release happened.
        Thread playback = player.getPlaybackLooper().getThread();
        playback.join(5000);
        assertFalse(playback.isAlive());
    }

    /**
     * Reads and parses the file, has its bytes when loaded holds, plays while resumed in a loop, releases
     * its player with its view and plays again when the view comes back, pauses, and is released at the end.
     */
    private static void assertPlaysInALoop(ActivityController<MainActivity> controller, BooleanSupplier loaded)
            throws InterruptedException {
        ExoPlayer player = playerOf(controller);
        waitFor(() -> player.isPlaying() && loaded.getAsBoolean());
        // The size comes from the decoded video track, which the added decoder makes selectable.
        assertEquals(160, player.getVideoFormat().width);
        assertEquals(120, player.getVideoFormat().height);
        // REPEAT_MODE_ALL means the single item restarts when it ends.
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());

        // Another screen put over it on the back stack destroys the fragment's view, not the fragment.
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // Replacing the fragment with an empty one on the back stack keeps the player fragment but
        // destroys its view, and its player must be released with that view.
        fragments.beginTransaction().replace(R.id.player_container, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        assertReleased(player);
        fragments.popBackStackImmediate();
        // Popping the back stack recreates the view, which must hold a new player that plays
        // again.
        ExoPlayer again = playerOf(controller);
        waitFor(again::isPlaying);

        controller.pause();
        // Pausing the activity must clear play-when-ready without releasing the player.
        assertFalse(again.getPlayWhenReady());
        controller.stop().destroy();
        assertReleased(again);
    }

    @Test
    public void urlPlaysThroughPlayer1() throws Exception {
        // With a resource URL no cache is involved, so the loaded condition always holds.
        assertPlaysInALoop(launch(new Intent().putExtra("url", sample.toString())), () -> true);
    }

    @Test
    public void urlWithIdPlaysOverHttpThroughTheDiskCache() throws Exception {
        byte[] bytes = Files.readAllBytes(Paths.get(sample.toURI()));
        // Port 0 lets the system pick a free loopback port, which is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sample.mp4", exchange -> {
            // The Content-Length header is the exact file size, so the player reads the whole
            // body.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sample.mp4";
        ActivityController<MainActivity> controller = launch(new Intent().putExtra("url", url).putExtra("id", "7"));

        // simpleCache is a private static field, so reflection reads it and get(null) passes no
        // instance.
        Field field = PlayerFragment.class.getDeclaredField("simpleCache");
        field.setAccessible(true);
        Cache cache = (Cache) field.get(null);
        // Counts as loaded only once the cache holds exactly as many bytes as the file, meaning
        // the whole file passed through the disk cache.
        assertPlaysInALoop(controller, () -> cache.getCacheSpace() == bytes.length);
        // The cache's files live in the media_cache folder under the app's cache directory.
        assertTrue(new File(controller.get().getCacheDir(), "media_cache").list().length > 0);
    }
}
