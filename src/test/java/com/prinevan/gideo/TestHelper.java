package com.prinevan.gideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import com.prinevan.gideo.db.DbManager;
import com.prinevan.gideo.service.ConversionService;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * What the tests share: a fresh database and conversion list per test (the app keeps them in
 * static fields, which outlive a Robolectric test), waiting for background work, test videos.
 */
public class TestHelper {

    public static void freshState() throws Exception {
        // Reads the private static field by name; renaming it in DbManager makes every test fail
        // here.
        Field database = DbManager.class.getDeclaredField("sqLiteDatabase");
        database.setAccessible(true);
        // Closes a handle left by the previous test, then clears the field so setupDb starts
        // without one.
        if (database.get(null) != null) {
            ((SQLiteDatabase) database.get(null)).close();
        }
        database.set(null, null);
        ((MyApplication) RuntimeEnvironment.getApplication()).setupDb();
        // Items and observers from an earlier test would otherwise still be listed and notified.
        ConversionService.getConversionItems().clear();
        ConversionService.removeAllObservers();
    }

    /** Runs the main looper until the condition holds, while background tasks work */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 600 rounds of 50 ms: about 30 seconds before the test fails.
        for (int i = 0; i < 600; i++) {
            // Idling first delivers results posted back by background work before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting");
    }

    /** Holds the thread that runs it until the latch opens */
    public static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the drawer's slide run to its end, frame by frame */
    public static void settle(DrawerLayout drawer) {
        // 20 steps of 50 ms give the slide one second of looper time; computeScroll moves the
        // drawer one frame each step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A one-second test video with a sine tone, made by ffmpeg */
    public static File makeVideo(File file) throws Exception {
        file.getParentFile().mkdirs();
        Process process = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=1",
                "-shortest", file.getAbsolutePath()).redirectErrorStream(true).start();
        // Draining the merged output keeps ffmpeg from blocking on a full pipe before it exits.
        process.getInputStream().transferTo(System.out);
        assertEquals(0, process.waitFor());
        return file;
    }
}
