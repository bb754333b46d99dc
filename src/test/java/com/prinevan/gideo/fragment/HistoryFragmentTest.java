/*
 * Robolectric tests of the conversion history screen, which is reached through MainActivity's
 * drawer. Each test resets with TestHelper.freshState, builds the activity and stores finished
 * ConversionItem records through a ConversionRepository bound to that activity. Rows are read by
 * calling the list adapter directly. Records saved before openHistory show at once, while records
 * saved afterwards show only after pull drives a refresh.
 */
package com.prinevan.gideo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinevan.gideo.R;
import com.prinevan.gideo.TestHelper;
import com.prinevan.gideo.activity.MainActivity;
import com.prinevan.gideo.db.dao.ConversionRepository;
import com.prinevan.gideo.domain.ConversionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    private MainActivity activity;
    private ConversionRepository repository;
    /**
     * Root of external storage; save puts input paths under Movies and output files under Music
     * below it.
     */
    private File storage;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the activity and the repository made from it both
        // come after the reset.
        TestHelper.freshState();
        storage = Environment.getExternalStorageDirectory();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        repository = new ConversionRepository(activity);
    }

    /**
     * Records a finished conversion under name: "old" gives storage/Movies/old.mp4 as input and
     * storage/Music/old.mp3 as output. Only the output file is created, empty, with mkdirs in case
     * Music is missing, so input paths point at nothing on disk. modifiedDate is in milliseconds
     * and sets both the list order and the elapsed-time text. Tests read paths from the item that
     * repository.save returns.
     */
    private ConversionItem save(String name, long modifiedDate) throws Exception {
        ConversionItem item = new ConversionItem();
        item.setInputFilePath(new File(storage, "Movies/" + name + ".mp4").getAbsolutePath());
        File output = new File(storage, "Music/" + name + ".mp3");
        output.getParentFile().mkdirs();
        output.createNewFile();
        item.setOutputFilePath(output.getAbsolutePath());
        item.setComplete(true);
        item.setModifiedDate(modifiedDate);
        return repository.save(item);
    }

    /**
     * TestHelper.settle runs on the drawer after the home click and again after menu item 1 is
     * clicked, before the fragment is read from frag_content. The cast throws ClassCastException
     * if that entry does not show a HistoryFragment.
     */
    private HistoryFragment openHistory() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.container);
        ListView menu = (ListView) activity.findViewById(R.id.list_drawer_menu);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        TestHelper.settle(drawer);
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        TestHelper.settle(drawer);
        return (HistoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_content);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * With nothing saved, the placeholder shows the clock icon string and its title, and the list
     * is hidden.
     */
    @Test
    public void emptyHistoryShowsThePlaceholder() {
        View view = openHistory().getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.lyt_placeholder).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.list_data).getVisibility());
        assertEquals(activity.getString(R.string.icon_time), text(view, R.id.txt_fa_icon));
        assertEquals("No History", text(view, R.id.txt_title));
    }

    @Test
    public void listsNewestFirstAndPullReloads() throws Exception {
        long now = System.currentTimeMillis();
        // 3 * 3600 * 1000 is 10,800,000 ms, three hours back, and the next record is 60,000 ms
        // back, so "new" is the newer one and must be row 0.
        save("old", now - 3 * 3600 * 1000);
        save("new", now - 60 * 1000);
        View view = openHistory().getView();
        ListView list = (ListView) view.findViewById(R.id.list_data);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getCount());
        // A null convertView makes the adapter build a fresh row, whichever rows the ListView has
        // laid out.
        View row = list.getAdapter().getView(0, null, list);
        // A row shows the output file's name and, in txt_save_path, the input path; its 60,000 ms
        // age reads as "1 minute ago".
        assertEquals("new.mp3", text(row, R.id.txt_file_name));
        assertEquals(new File(storage, "Movies/new.mp4").getAbsolutePath(), text(row, R.id.txt_save_path));
        assertEquals("1 minute ago", text(row, R.id.txt_time_lapse));
        assertEquals("old.mp3", text(list.getAdapter().getView(1, null, list), R.id.txt_file_name));

        // Saved after the fragment loaded, so the count stays at 2 until pull reloads it; the new
        // record, stamped now, then takes row 0.
        save("newest", now);
        pull(view);
        assertEquals(3, list.getCount());
        assertEquals("newest.mp3", text(list.getAdapter().getView(0, null, list), R.id.txt_file_name));
    }

    /**
     * Sends a downward drag to the refresh layout, all at x 100 and with one timestamp: DOWN at y
     * 10, MOVE at 50, 150, 250, 350 and 450, then UP at 450. Idling the main looper for two
     * seconds of Robolectric's clock then runs what the refresh posted, so the list has been
     * reloaded by the time pull returns.
     */
    private void pull(View view) {
        View refresh = view.findViewById(R.id.lyt_swipe_refresh);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 450; y += 100) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void pullAfterAnEmptyStartShowsTheList() throws Exception {
        View view = openHistory().getView();
        save("first", System.currentTimeMillis());
        pull(view);
        assertEquals(View.GONE, view.findViewById(R.id.lyt_placeholder).getVisibility());
        ListView list = (ListView) view.findViewById(R.id.list_data);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getCount());
    }

    @Test
    public void recycledRowShowsOnlyItsOwnThumbnail() throws Exception {
        // clip0 is red and stamped now, while clip1 is blue and one second earlier, so
        // newest-first puts clip0 at row 0 and clip1 at row 1.
        int[] colours = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            String path = save("clip" + i, System.currentTimeMillis() - i * 1000).getInputFilePath();
            // Each path gets a 160 by 120 video lasting 1000 ms, with one frame registered at
            // 500000 microseconds, which is half that duration.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
            Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colours[i]);
            ShadowMediaMetadataRetriever.addFrame(path, 500000, frame);
        }
        ListView list = (ListView) openHistory().getView().findViewById(R.id.list_data);
        // the row's two thumbnail tasks wait in line: the first behind one latch, the second behind another
        CountDownLatch first = new CountDownLatch(1);
        CountDownLatch second = new CountDownLatch(1);
        // firstDone is counted by the blocker queued after row 0's red task, so once it fires,
        // that red task has finished its background work.
        CountDownLatch firstDone = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in submission order, so this blocker holds back
        // every task queued after it until first is counted down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> TestHelper.await(first));
        View row = list.getAdapter().getView(0, null, list);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            firstDone.countDown();
            TestHelper.await(second);
        });
        // Rebinding the same row to position 1 queues the blue task behind the second blocker
        // while the red result is still undelivered.
        list.getAdapter().getView(1, row, list);
        first.countDown();
        final ImageView image = (ImageView) row.findViewById(R.id.img_video_thumbnail);
        try {
            firstDone.await();
            // Idling delivers the red result to the main thread, but the row now belongs to clip1,
            // so the image must still have no bitmap.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        } finally {
            // Released even when the assertion fails; otherwise the second blocker would leave the
            // serial executor stuck for every later task.
            second.countDown();
        }
        // The blue task runs only after second is released, and its frame makes the row's first
        // pixel blue.
        TestHelper.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        assertEquals(Color.BLUE, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
    }

    /**
     * Clicks the child at position among the laid-out rows and returns the newest AlertDialog,
     * which is an earlier dialog if the click showed none.
     */
    private android.app.AlertDialog tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void tapOffersPlayInputAndOutput() throws Exception {
        // The menu has three entries: play input and play output, each labelled with its
        // extension, then delete at index 2. Each play entry must start ACTION_VIEW with the
        // matching file path as its data.
        ConversionItem item = save("clip", System.currentTimeMillis());
        ListView list = (ListView) openHistory().getView().findViewById(R.id.list_data);
        android.app.AlertDialog menu = tapRow(list, 0);
        assertEquals(3, menu.getListView().getAdapter().getCount());
        assertEquals("Play input . mp4", menu.getListView().getAdapter().getItem(0).toString());
        assertEquals("Play output . mp3", menu.getListView().getAdapter().getItem(1).toString());
        String[] paths = {item.getInputFilePath(), item.getOutputFilePath()};
        // The row is tapped again each round, so each entry is chosen from a freshly shown menu.
        for (int i = 0; i < 2; i++) {
            shadowOf(tapRow(list, 0)).clickOnItem(i);
            Intent play = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, play.getAction());
            assertEquals(paths[i], play.getData().getPath());
        }
    }

    @Test
    public void deleteRemovesTheRowAndOnRequestTheFile() throws Exception {
        // "gone" is newer, so it is row 0 and is deleted first along with its file. "kept" then
        // moves up to row 0 and is deleted with the box left unchecked, so its file stays.
        ConversionItem kept = save("kept", System.currentTimeMillis() - 1000);
        ConversionItem gone = save("gone", System.currentTimeMillis());
        View view = openHistory().getView();
        ListView list = (ListView) view.findViewById(R.id.list_data);

        shadowOf(tapRow(list, 0)).clickOnItem(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The decor view is passed because text takes a View; the prompt names the output file.
        assertEquals("Delete gone.mp3?", text(dialog.getWindow().getDecorView(), R.id.txt_content));
        ((CheckBox) dialog.findViewById(R.id.chk_delete_file)).setChecked(true);
        // With the box checked, ok removes the row, the stored record and the output file.
        dialog.findViewById(R.id.txt_ok_button).performClick();
        assertEquals(1, list.getCount());
        assertEquals(1, repository.findAll().size());
        assertFalse(gone.getOutputFile().exists());

        shadowOf(tapRow(list, 0)).clickOnItem(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok_button).performClick();
        assertTrue(kept.getOutputFile().exists());
        assertEquals(0, repository.findAll().size());
        // Once the last record is gone, the placeholder returns.
        assertEquals(View.VISIBLE, view.findViewById(R.id.lyt_placeholder).getVisibility());
    }
}
