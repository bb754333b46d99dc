package com.prinevan.gideo.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinevan.gideo.MyApplication;
import com.prinevan.gideo.R;
import com.prinevan.gideo.TestHelper;
import com.prinevan.gideo.activity.MainActivity;
import com.prinevan.gideo.activity.StreamVideoActivity;
import com.prinevan.gideo.domain.DrawerMenu;
import com.prinevan.gideo.service.DownloadVideoService;
import com.prinevan.gideo.util.FileUtil;
import com.prinevan.gideo.web.WebService;
import com.prinevan.gideo.web.YouTubeWebService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import youtube.YouTubeServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private YouTubeServer server;
    private File served;
    private MainActivity activity;
    private SearchFragment search;

    @Before
    public void setUp() throws Exception {
        TestHelper.freshState();
        // These two files set the results: "cat" and "dog" each match one title, and "mp4" matches
        // both.
        served = Files.createTempDirectory("youtube").toFile();
        TestHelper.makeVideo(new File(served, "Cat video.mp4"));
        TestHelper.makeVideo(new File(served, "Dog show.mp4"));
        // Built with port 0; the URLs use the port that getPort reports.
        server = new YouTubeServer(served, 0);
        String address = "http://localhost:" + server.getPort();
        // These fields are static, so each setUp sets them before the activity that reads them is
        // built, replacing whatever an earlier test left.
        MyApplication.YOUTUBE_SEARCH_URL = address + "/youtube/v3/search";
        MyApplication.YOUTUBE_DOWNLOAD_URL = address + "/get_video?video_id=";

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment comes from the DrawerMenu entry for ID_SEARCH_YOUTUBE, and startFragment
        // shows it in the activity.
        search = (SearchFragment) new DrawerMenu(DrawerMenu.ID_SEARCH_YOUTUBE, 0, "Search").getFragment();
        activity.startFragment(search, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicking the placeholder must show the search layout in the action bar's custom view. The
     * query then goes into the box, and IME_ACTION_SEARCH starts the search. The grid is returned
     * before any answer arrives, so it may still be empty.
     */
    private GridView searchFor(String query) {
        search.getView().findViewById(R.id.lyt_search_placeholder).performClick();
        View bar = activity.getSupportActionBar().getCustomView();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.lyt_search).getVisibility());
        AutoCompleteTextView box = (AutoCompleteTextView) bar.findViewById(R.id.edt_search);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return (GridView) search.getView().findViewById(R.id.grid_result);
    }

    /**
     * Where downloads land: saved("Cat video.mp4") is Cat video.mp4 inside FileUtil.DIR_VIDEO
     * under external storage.
     */
    private File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), FileUtil.DIR_VIDEO + "/" + name);
    }

    @Test
    public void searchFillsTheGridWithTitlesAndThumbnails() throws Exception {
        // "cat" matches only Cat video.mp4, which is shown with the title "Cat video". Its
        // thumbnail arrives after the cell itself.
        final GridView grid = searchFor("cat");
        TestHelper.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 1);
        View cell = grid.getChildAt(0);
        assertEquals("Cat video", ((TextView) cell.findViewById(R.id.txt_title)).getText().toString());
        final ImageView image = (ImageView) cell.findViewById(R.id.img_image);
        TestHelper.waitFor(() -> image.getDrawable() != null);
        assertEquals(View.GONE, search.getView().findViewById(R.id.lyt_search_placeholder).getVisibility());
    }

    @Test
    public void unansweredSearchLeavesThePlaceholder() throws Exception {
        final View progress = search.getView().findViewById(R.id.progress_bar);
        // first an address the server does not know, then no server at all
        MyApplication.YOUTUBE_SEARCH_URL = "http://localhost:" + server.getPort() + "/youtube/v3/nothing";
        for (int i = 0; i < 2; i++) {
            searchFor("cat");
            // The progress bar going away marks the end of each attempt, and the placeholder must
            // still be showing.
            TestHelper.waitFor(() -> progress.getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, search.getView().findViewById(R.id.lyt_search_placeholder).getVisibility());
            // Stopping the server here is what makes the second round find no server; tearDown
            // then stops it once more.
            server.stop();
        }
    }

    @Test
    public void playStreamsTheVideo() throws Exception {
        final GridView grid = searchFor("dog");
        TestHelper.waitFor(() -> grid.getChildCount() == 1);
        // The long-press menu's first entry is Play. Idling runs what the click posted before the
        // started activity is read.
        grid.showContextMenuForChild(grid.getChildAt(0));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Play", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent stream = shadowOf(activity).getNextStartedActivity();
        assertEquals("Dog show.mp4", stream.getStringExtra(StreamVideoActivity.EXTRA_STREAM_VIDEO));
        StreamVideoActivity player = Robolectric.buildActivity(StreamVideoActivity.class, stream).setup().get();
        FrameLayout view = (FrameLayout) player.findViewById(R.id.youtube_player_view);
        assertEquals("Dog show.mp4", ((TextView) view.getChildAt(0)).getText().toString());
    }

    @Test
    public void tapDownloadsTheVideo() throws Exception {
        final GridView grid = searchFor("cat");
        TestHelper.waitFor(() -> grid.getChildCount() == 1);
        // A tap downloads the video under its full file name, Cat video.mp4.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final File file = saved("Cat video.mp4");
        final byte[] expected = Files.readAllBytes(new File(served, "Cat video.mp4").toPath());
        // Waiting for the full length first keeps the byte comparison from reading a partly
        // written file.
        TestHelper.waitFor(() -> file.length() == expected.length);
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadServiceSavesUnderTheTitle() throws Exception {
        // The service is started directly, with a URL whose + encodes the space in "Dog show.mp4",
        // an id of 7 and a title. It saves under the bare title "Dog show", with no extension,
        // unlike the tap above.
        Intent intent = new Intent(activity, DownloadVideoService.class)
                .putExtra(DownloadVideoService.BUNDLE_URL, MyApplication.YOUTUBE_DOWNLOAD_URL + "Dog+show.mp4")
                .putExtra(DownloadVideoService.BUNDLE_ID, 7)
                .putExtra(DownloadVideoService.BUNDLE_TITLE, "Dog show");
        Robolectric.buildService(DownloadVideoService.class, intent).create().startCommand(0, 1);
        final File file = saved("Dog show");
        final byte[] expected = Files.readAllBytes(new File(served, "Dog show.mp4").toPath());
        TestHelper.waitFor(() -> file.length() == expected.length);
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void streamFragmentLoadsThePassedVideo() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StreamVideoFragment fragment = new StreamVideoFragment();
        // A plain Activity with the framework fragment manager is enough to host it; commitNow
        // attaches the fragment at once, so getView is ready.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.waterfall("pass", "Dog show.mp4");
        FrameLayout view = (FrameLayout) fragment.getView().findViewById(R.id.youtube_player_view);
        assertEquals("Dog show.mp4", ((TextView) view.getChildAt(0)).getText().toString());
    }

    @Test
    public void recycledCellDropsTheThumbnailOfItsEarlierVideo() throws Exception {
        // "mp4" matches both videos, giving two cells; cell 0 is then recycled for position 1.
        final GridView grid = searchFor("mp4");
        TestHelper.waitFor(() -> grid.getChildCount() == 2);
        View cell = grid.getChildAt(0);
        final ImageView image = (ImageView) cell.findViewById(R.id.img_image);
        TestHelper.waitFor(() -> image.getDrawable() != null);
        // the cell's new thumbnail task waits in line behind this one
        CountDownLatch open = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> TestHelper.await(open));
        try {
            // With the executor blocked, rebinding shows the new title at once and must clear the
            // image rather than keep Cat video's thumbnail.
            grid.getAdapter().getView(1, cell, grid);
            assertEquals("Dog show", ((TextView) cell.findViewById(R.id.txt_title)).getText().toString());
            assertNull(image.getDrawable());
        } finally {
            // Released in finally, so a failed assertion does not leave the serial executor
            // blocked.
            open.countDown();
        }
        // Once the executor is free, the queued task gives the cell its own thumbnail.
        TestHelper.waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void errorWithoutBodyIsAnUnsuccessfulAnswer() throws Exception {
        // A bare JDK HttpServer on loopback; port 0 lets the system pick a free port. Every path
        // answers 500, and a length of -1 means no body is sent.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        MyApplication.YOUTUBE_SEARCH_URL = "http://localhost:" + failing.getAddress().getPort() + "/youtube/v3/search";
        // searchVideo runs on the test thread and returns the answer. With no body, success is
        // false and the response text is empty.
        WebService.HttpResponseObject response = new YouTubeWebService(activity).searchVideo("cat");
        failing.stop(0);
        assertFalse(response.success());
        assertEquals("", response.getResponse());
    }

    @Test
    public void thumbnailsAreSavedLoadedAndDeletedByTheirAddress() {
        // Storage is marked as mounted before FileUtil is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileUtil fileUtil = FileUtil.getInstance(activity);
        String url = "http://localhost/vi/Cat+video.mp4/default.jpg";
        // Images are keyed by their URL: save, load and delete all take the same address, and once
        // a delete returns true, loading gives null.
        fileUtil.saveImage(url, Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888));
        assertNotNull(fileUtil.loadImage(url));
        assertTrue(fileUtil.deleteImageFromSdCard(url));
        assertNull(fileUtil.loadImage(url));
        // a failed write is no saved path
        assertNull(fileUtil.saveImageToSdCard("Cat video.mp4", null));
    }
}
