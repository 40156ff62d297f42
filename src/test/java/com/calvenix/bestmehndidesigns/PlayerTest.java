package com.calvenix.bestmehndidesigns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvenix.bestmehndidesigns.Fragment.PlayerFragment;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    private final URL sample = getClass().getResource("/sample.mp4");
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    private static ActivityController<MainActivity> launch(Intent extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtras(extras);
        intent.setClassName("com.calvenix.bestmehndidesigns", MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Runs the main looper, with real time for ExoPlayer's loader thread, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The file was read and parsed, loops, plays while resumed, pauses, and is released at the end. */
    private static void assertPlaysInALoop(ActivityController<MainActivity> controller) throws InterruptedException {
        Player player = ((PlayerView) controller.get().findViewById(R.id.video_view)).getPlayer();
        waitFor(() -> player.getPlaybackState() == Player.STATE_READY);
        Format video = null;
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() == C.TRACK_TYPE_VIDEO) video = group.getTrackFormat(0);
        }
        assertEquals(160, video.width);
        assertEquals(120, video.height);
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
        assertTrue(player.getPlayWhenReady());

        controller.pause();
        assertFalse(player.getPlayWhenReady());
        Thread playback = ((ExoPlayer) player).getPlaybackLooper().getThread();
        controller.stop().destroy();
        playback.join(5000);
        assertFalse(playback.isAlive());
    }

    @Test
    public void urlPlaysThroughPlayer1() throws Exception {
        assertPlaysInALoop(launch(new Intent().putExtra("url", sample.toString())));
    }

    @Test
    public void urlWithIdPlaysOverHttpThroughTheDiskCache() throws Exception {
        byte[] bytes = Files.readAllBytes(Paths.get(sample.toURI()));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sample.mp4", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sample.mp4";
        ActivityController<MainActivity> controller = launch(new Intent().putExtra("url", url).putExtra("id", "7"));

        Field field = PlayerFragment.class.getDeclaredField("simpleCache");
        field.setAccessible(true);
        Cache cache = (Cache) field.get(null);
        waitFor(() -> cache.getCacheSpace() == bytes.length);
        assertTrue(new File(controller.get().getCacheDir(), "media_cache").list().length > 0);
        assertPlaysInALoop(controller);
    }
}
