/*
 * Robolectric tests of the conversion screen from the add dialog to a finished conversion, run on
 * real media files. Each test resets the app's static state, registers Gallery as the media
 * provider that answers picks, and makes a one-second test video with ffmpeg under external
 * storage, so ffmpeg and ffprobe must be on the PATH. Inputs arrive through pick, which goes
 * through the gallery intent and Gallery.path, and outputs through chooseDestination or a real
 * FileBrowserActivity. Conversions are run by building ConversionService by hand and waiting until
 * the item reports complete, and ffprobe then checks the streams of the output.
 */
package com.prinevan.gideo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinevan.gideo.R;
import com.prinevan.gideo.TestHelper;
import com.prinevan.gideo.activity.FileBrowserActivity;
import com.prinevan.gideo.activity.MainActivity;
import com.prinevan.gideo.db.dao.ConversionRepository;
import com.prinevan.gideo.domain.ConversionItem;
import com.prinevan.gideo.service.ConversionService;
import com.prinevan.gideo.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversionFragmentTest {

    /** The device's media store, answering the gallery's pick with the file's path */
    public static class Gallery extends ContentProvider {
        /**
         * Static because the provider instance is made by Robolectric; pick sets it before each
         * result is delivered.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the uri, projection and selection: every query gets one row whose DATA
            // column holds the current path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Video.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/*";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider only serves reads; writes change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity activity;
    private ConversionFragment conversion;
    private File video;
    private File music;

    @Before
    public void setUp() throws Exception {
        TestHelper.freshState();
        Robolectric.setupContentProvider(Gallery.class, "media");
        File storage = Environment.getExternalStorageDirectory();
        // Storage root ends up holding just Movies and Music, which the folder browser test counts
        // on.
        video = TestHelper.makeVideo(new File(storage, "Movies/clip.mp4"));
        music = new File(storage, "Music");
        music.mkdirs();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        conversion = (ConversionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_content);
    }

    private ConversionDetailsFragment openDialog() {
        // Idling the main looper lets the dialog's fragment transaction commit, so it can then be
        // found by the tag it was shown under.
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        shadowOf(Looper.getMainLooper()).idle();
        return (ConversionDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("my tag");
    }

    private View view(ConversionDetailsFragment dialog, int id) {
        return dialog.getView().findViewById(id);
    }

    private void pick(ConversionDetailsFragment dialog, String path) {
        view(dialog, R.id.btn_select_video).performClick();
        // The select button must start a pick for any video type; the assertions below pin the
        // action and type.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        // Set before the result is delivered, because the provider answers with whatever path
        // holds at the moment it is queried.
        Gallery.path = path;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/1")));
    }

    private void chooseDestination(ConversionDetailsFragment dialog, File output) {
        view(dialog, R.id.btn_select_destination).performClick();
        // The browser is not run here; its result is faked with the selected path under the "extra
        // selected file" extra.
        Intent browse = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FileBrowserActivity.class.getName(), browse.getComponent().getClassName());
        shadowOf(activity).receiveResult(browse, Activity.RESULT_OK,
                new Intent().putExtra("extra selected file", output.getAbsolutePath()));
    }

    /** The output's streams as ffprobe reports them: type and sample rate */
    private String streams(File file) throws Exception {
        // csv=p=0 prints one line per stream without a section name, such as audio,44100; the
        // expected values below show a video stream as just video. -v error keeps stderr quiet,
        // and only stdout is read.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,sample_rate",
                "-of", "csv=p=0", file.getAbsolutePath()).start();
        // trim drops the trailing newline, so a single stream compares as one bare line.
        return new String(probe.getInputStream().readAllBytes()).trim();
    }

    private ConversionItem addItem() throws Exception {
        ConversionDetailsFragment dialog = openDialog();
        pick(dialog, video.getAbsolutePath());
        chooseDestination(dialog, new File(music, "clip.mp3"));
        view(dialog, R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list was cleared in setUp, so the only item at index 0 is the one just added.
        return ConversionService.getConversionItems().get(0);
    }

    /** Opens the row's context menu from its options icon and picks the item whose title starts so */
    private void selectContextItem(String title) {
        ListView list = (ListView) conversion.getView().findViewById(R.id.list_data);
        // Always uses the first row, the single item these tests add.
        list.getChildAt(0).findViewById(R.id.txt_menu_options).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            // Matches by prefix because entries carry more than a word, as in Play input .mp4; an
            // absent entry fails the test with its title.
            if (menu.getListView().getAdapter().getItem(i).toString().startsWith(title)) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail(title + " is not in the menu");
    }

    @Test
    public void addOpensTheDialogAndRefusesUnsupportedFiles() throws Exception {
        ConversionDetailsFragment dialog = openDialog();
        // getShowsDialog is true when the fragment is shown as a floating dialog rather than
        // embedded in the layout.
        assertTrue(dialog.getShowsDialog());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The placeholder is a second way into the dialog; the dismissed instance is gone, so the
        // new one is fetched by tag.
        conversion.getView().findViewById(R.id.lyt_placeholder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (ConversionDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("my tag");

        File notes = new File(music, "notes.txt");
        notes.createNewFile();
        pick(dialog, notes.getAbsolutePath());
        assertEquals("Unsupported file format", ShadowToast.getTextOfLatestToast());
        // The refused file leaves the input path empty, so a later valid pick starts from nothing.
        assertEquals("", ((TextView) view(dialog, R.id.txt_input_file_path)).getText().toString());

        pick(dialog, video.getAbsolutePath());
        assertEquals(video.getAbsolutePath(), ((TextView) view(dialog, R.id.txt_input_file_path)).getText().toString());
    }

    @Test
    public void detailsShowWhatFfmpegReports() throws Exception {
        final ConversionDetailsFragment dialog = openDialog();
        pick(dialog, video.getAbsolutePath());
        final LinearLayout details = (LinearLayout) view(dialog, R.id.lyt_video_details_container);
        // The details are filled in the background, so waitFor idles the looper and polls up to
        // 600 times 50 ms, 30 seconds, until all six rows exist.
        TestHelper.waitFor(() -> details.getChildCount() == 6);
        String[] labels = {"Duration", "Bit Rate", "Video", "Audio", "Input File", "Output File"};
        String[] values = new String[6];
        for (int i = 0; i < 6; i++) {
            assertEquals(labels[i], ((TextView) details.getChildAt(i).findViewById(R.id.txt_label)).getText().toString());
            values[i] = ((TextView) details.getChildAt(i).findViewById(R.id.txt_value)).getText().toString();
        }
        // One second from the test video source, in hours, minutes, seconds and hundredths.
        assertEquals("00:00:01.00", values[0]);
        assertTrue(values[1], values[1].endsWith("kb/s"));
        // 160x120 is the size makeVideo gives the test source.
        assertTrue(values[2], values[2].contains("160x120"));
        // 44100 Hz is the default sample rate of ffmpeg's sine source used for the audio.
        assertTrue(values[3], values[3].contains("44100 Hz"));
        assertEquals("clip.mp4", values[4]);
    }

    @Test
    public void saveAsRenamesTheOutput() throws Exception {
        ConversionDetailsFragment dialog = openDialog();
        pick(dialog, video.getAbsolutePath());
        chooseDestination(dialog, new File(music, "clip.mp3"));
        TextView output = (TextView) view(dialog, R.id.txt_output_file_path);
        assertEquals(new File(music, "clip.mp3").getAbsolutePath(), output.getText().toString());

        // Clicking the output path opens the save-as dialog, prefilled by splitting clip.mp3 into
        // name and extension.
        output.performClick();
        Dialog saveAs = ShadowDialog.getLatestDialog();
        EditText name = (EditText) saveAs.findViewById(R.id.edt_value);
        Spinner extension = (Spinner) saveAs.findViewById(R.id.spinner_extension);
        assertEquals("clip", name.getText().toString());
        assertEquals("mp3", extension.getSelectedItem());
        name.setText("song");
        // Position 2 of the extension spinner is ogg, as the result below shows.
        extension.setSelection(2);
        saveAs.findViewById(R.id.txt_ok_button).performClick();
        // Only name and extension change; the folder stays Music.
        assertEquals(new File(music, "song.ogg").getAbsolutePath(), output.getText().toString());
    }

    @Test
    public void addButtonChecksTheFilesThenListsTheItem() throws Exception {
        ConversionDetailsFragment dialog = openDialog();
        // The checks run in order: no input gives one toast, an input without an output gives
        // another.
        view(dialog, R.id.btn_add).performClick();
        assertEquals("Select the input file", ShadowToast.getTextOfLatestToast());
        pick(dialog, video.getAbsolutePath());
        view(dialog, R.id.btn_add).performClick();
        assertEquals("Select the output file", ShadowToast.getTextOfLatestToast());
        chooseDestination(dialog, new File(music, "clip.mp3"));
        view(dialog, R.id.btn_add).performClick();
        // Idling lets the list, the placeholder and the convert button update after the dialog
        // closes.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) conversion.getView().findViewById(R.id.list_data);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, conversion.getView().findViewById(R.id.lyt_placeholder).getVisibility());
        // A null convertView makes the adapter build a fresh row whose texts can be read.
        View row = list.getAdapter().getView(0, null, list);
        ConversionItem item = (ConversionItem) list.getAdapter().getItem(0);
        assertEquals("clip.mp3", ((TextView) row.findViewById(R.id.txt_file_name)).getText().toString());
        // The row's second line shows the input path, not the output's folder.
        assertEquals(video.getAbsolutePath(), ((TextView) row.findViewById(R.id.txt_save_path)).getText().toString());
        // Computed the same way as the row, from the item's own date, so the text matches whatever
        // the clock says.
        assertEquals(Util.getTimePastDesc(activity, item.getModifiedDate()),
                ((TextView) row.findViewById(R.id.txt_time_lapse)).getText().toString());
        Button convert = (Button) conversion.getView().findViewById(R.id.btn_convert);
        assertEquals(View.VISIBLE, convert.getVisibility());
        // The button counts the items waiting, here the single one.
        assertEquals("Convert (1)", convert.getText().toString());
    }

    @Test
    public void contextMenuPlaysViewsAndDeletes() throws Exception {
        ConversionItem item = addItem();
        // Marked complete directly, without converting, before the play entries are picked.
        item.setComplete(true);
        selectContextItem("Play input .mp4");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Play entries start a view intent on the file itself.
        assertEquals(video.getAbsolutePath(), play.getData().getPath());
        selectContextItem("Play output .mp3");
        assertEquals(item.getOutputFilePath(), shadowOf(activity).getNextStartedActivity().getData().getPath());

        selectContextItem("View");
        ConversionDetailsFragment dialog = (ConversionDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("my tag");
        // Opening an existing item reuses the details dialog in edit mode, shown by the button
        // label.
        assertEquals("Save Edit", ((Button) view(dialog, R.id.btn_add)).getText().toString());
        dialog.dismiss();

        item.setConverting(true);
        selectContextItem("Delete");
        // While an item is converting, delete is refused with a toast and no dialog.
        assertEquals("Conversion in progress, you can delete later", ShadowToast.getTextOfLatestToast());
        item.setConverting(false);
        selectContextItem("Delete");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the output file.
        assertEquals("Delete clip.mp3?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming removes the item from the shared list and the empty screen shows the
        // placeholder again.
        assertTrue(ConversionService.getConversionItems().isEmpty());
        assertEquals(View.VISIBLE, conversion.getView().findViewById(R.id.lyt_placeholder).getVisibility());
    }

    @Test
    public void convertRunsFfmpegSavesTheItemAndNotifies() throws Exception {
        final ConversionItem item = addItem();
        conversion.getView().findViewById(R.id.btn_convert).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The message counts the items to convert.
        assertEquals("1 item to be converted. Continue?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The item is flagged as converting as soon as the user confirms, before the service runs.
        assertTrue(item.isConverting());

        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(ConversionService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run started services, so the test builds the service with the same
        // intent and calls startCommand with flags 0 and start id 1.
        Robolectric.buildService(ConversionService.class, start).create().startCommand(0, 1);
        TestHelper.waitFor(() -> item.isComplete());

        File output = item.getOutputFile();
        // An mp3 output holds only an audio stream, kept at 44100 Hz.
        assertEquals("audio,44100", streams(output));

        // A new repository reads back what the service saved: one row with the output path and the
        // complete flag.
        List<ConversionItem> saved = new ConversionRepository(activity).findAll();
        assertEquals(1, saved.size());
        assertEquals(output.getAbsolutePath(), saved.get(0).getOutputFilePath());
        assertTrue(saved.get(0).isComplete());
        ListView list = (ListView) conversion.getView().findViewById(R.id.list_data);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.txt_status).getVisibility());

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Conversion completed!", notification.extras.getString(Notification.EXTRA_TITLE));

        // The notification's pending intent, replayed into a new activity, opens the history
        // screen.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.frag_content) instanceof HistoryFragment);
    }

    @Test
    public void destinationNeedsAnInputFileFirst() {
        ConversionDetailsFragment dialog = openDialog();
        view(dialog, R.id.btn_select_destination).performClick();
        assertEquals("Select a video file first", ShadowToast.getTextOfLatestToast());
        // No browser is started when the input is missing.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void fileBrowserWalksFoldersAndReturnsTheNamedOutput() throws Exception {
        File converted = new File(music, "Converted");
        converted.mkdirs();
        ConversionDetailsFragment dialog = openDialog();
        pick(dialog, video.getAbsolutePath());
        view(dialog, R.id.btn_select_destination).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivityForResult().intent;

        // Runs the real browser with the intent the dialog built.
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, browse).setup().get();
        ListView folders = (ListView) browser.findViewById(R.id.list_data);
        TextView path = (TextView) browser.findViewById(R.id.txt_current_path);
        List<String> names = java.util.Arrays.asList("Movies", "Music");
        // The root holds only the two folders setUp made; the test expects them listed in the
        // order of names.
        assertEquals(names.size(), folders.getCount());
        folders.performItemClick(null, names.indexOf("Music"), 0);
        assertEquals(music.getAbsolutePath(), path.getText().toString());
        // Converted is the only entry made in Music, so position 0 opens it.
        folders.performItemClick(null, 0, 0);
        assertEquals(converted.getAbsolutePath(), path.getText().toString());
        // Back goes up one folder instead of closing the browser.
        browser.onBackPressed();
        assertEquals(music.getAbsolutePath(), path.getText().toString());
        folders.performItemClick(null, 0, 0);

        browser.findViewById(R.id.btn_save).performClick();
        Dialog saveAs = ShadowDialog.getLatestDialog();
        EditText name = (EditText) saveAs.findViewById(R.id.edt_value);
        // The save dialog proposes the input's base name, clip.
        assertEquals("clip", name.getText().toString());
        name.setText("tune");
        ((Spinner) saveAs.findViewById(R.id.spinner_extension)).setSelection(2);
        saveAs.findViewById(R.id.txt_ok_button).performClick();
        // Saving finishes the browser with RESULT_OK and the chosen path.
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());

        File output = new File(converted, "tune.ogg");
        // The browser's own result intent is passed back, so the output path comes from the real
        // browser rather than a faked extra.
        shadowOf(activity).receiveResult(browse, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        assertEquals(output.getAbsolutePath(), ((TextView) view(dialog, R.id.txt_output_file_path)).getText().toString());
        view(dialog, R.id.btn_add).performClick();
        final ConversionItem item = ConversionService.getConversionItems().get(0);
        // The service is started directly with the item as its extra, skipping the convert button.
        Robolectric.buildService(ConversionService.class,
                new Intent().putExtra(ConversionService.EXTRA_CONVERSION_ITEM, item)).create().startCommand(0, 1);
        TestHelper.waitFor(() -> item.isComplete());
        assertTrue(output.length() > 0);
    }

    @Test
    public void fileBrowserCancels() {
        // Started with a new empty item under the dialog's argument key, as the browser expects
        // one.
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class,
                new Intent().putExtra(ConversionDetailsFragment.ARG_KEY, new ConversionItem())).setup().get();
        browser.findViewById(R.id.btn_cancel).performClick();
        // Cancel finishes with RESULT_CANCELED.
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).getResultCode());
    }

    @Test
    public void videoWithManyTagsShowsItsDetailsAndConverts() throws Exception {
        // ffmpeg reports every tag on its error stream, more than a pipe holds
        StringBuilder tags = new StringBuilder(";FFMETADATA1\n");
        // About 70 KB of tags: 800 lines of 86 to 88 bytes each.
        for (int i = 0; i < 800; i++) {
            tags.append("tag").append(i).append('=').append("v".repeat(80)).append('\n');
        }
        File tagFile = new File(music, "tags.txt");
        Files.write(tagFile.toPath(), tags.toString().getBytes());
        File tagged = new File(video.getParentFile(), "tagged.mp4");
        // -map_metadata 1 takes the tags from the FFMETADATA file, -movflags use_metadata_tags
        // lets the mp4 keep arbitrary keys, and -c copy keeps the streams as they are.
        Process process = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-i", video.getAbsolutePath(),
                "-i", tagFile.getAbsolutePath(), "-map_metadata", "1", "-movflags", "use_metadata_tags",
                "-c", "copy", tagged.getAbsolutePath()).start();
        // -loglevel error keeps this run's own output small, since it is never read.
        assertEquals(0, process.waitFor());

        final ConversionDetailsFragment dialog = openDialog();
        pick(dialog, tagged.getAbsolutePath());
        final LinearLayout details = (LinearLayout) view(dialog, R.id.lyt_video_details_container);
        // All six rows still appear, so reading the details is not stalled by the long report.
        TestHelper.waitFor(() -> details.getChildCount() == 6);
        chooseDestination(dialog, new File(music, "tagged.mp3"));
        view(dialog, R.id.btn_add).performClick();
        final ConversionItem item = ConversionService.getConversionItems().get(0);
        Robolectric.buildService(ConversionService.class,
                new Intent().putExtra(ConversionService.EXTRA_CONVERSION_ITEM, item)).create().startCommand(0, 1);
        TestHelper.waitFor(() -> item.isComplete());
        assertEquals("audio,44100", streams(item.getOutputFile()));
    }

    @Test
    public void videoToVideoKeepsThePicture() throws Exception {
        // The item is built by hand, skipping the dialog and the list, and given straight to the
        // service.
        final ConversionItem item = new ConversionItem();
        item.setInputFilePath(video.getAbsolutePath());
        item.setOutputFilePath(new File(music, "clip.avi").getAbsolutePath());
        Robolectric.buildService(ConversionService.class,
                new Intent().putExtra(ConversionService.EXTRA_CONVERSION_ITEM, item)).create().startCommand(0, 1);
        TestHelper.waitFor(() -> item.isComplete());
        // An avi output keeps the video stream ahead of the audio stream.
        assertEquals("video\naudio,44100", streams(item.getOutputFile()));
    }
}
