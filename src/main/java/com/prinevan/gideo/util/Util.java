/*
 * Helpers for views, files, dialogs, notifications and the ffmpeg probe report. The static methods
 * need no state. The instance methods use the Context given to getInstance, which builds a new
 * Util on every call, so dialogs and popups need a Context that can show windows, such as an
 * Activity.
 */
package com.prinevan.gideo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.prinevan.gideo.DataContentProvider;
import com.prinevan.gideo.MyApplication;
import com.prinevan.gideo.db.domain.SimpleDomain;
import com.prinevan.gideo.domain.FFmpegJob;
import com.prinevan.gideo.web.WebService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    /**
     * Matches a line such as "Duration: 00:01:02.03, start: 0.000000, bitrate: 1205 kb/s". Group 1
     * is the text before the first comma, "00:01:02.03", and group 2 is the text after the last "
     * bitrate: ", "1205 kb/s".
     */
    private static final Pattern FFMPEG_DURATION = Pattern.compile("Duration: ([^,]+),.* bitrate: (.+)");
    /**
     * "Stream #0:0(und): Video: h264 (High), yuv420p" gives "Video" and "h264 (High), yuv420p";
     * streams of other types don't match.
     */
    private static final Pattern FFMPEG_STREAM = Pattern.compile("Stream #\\S+: (Video|Audio): (.+)");

    private Context context;

    private Util(Context context) {
        this.context = context;
    }

    public static Util getInstance(Context context) {
        return new Util(context);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Nothing is done when no view has focus, since the window token comes from the focused
        // view.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Splits at the last dot: "a.tar.gz" gives "gz", "clip" gives "", ".nomedia" gives
        // "nomedia" and "clip." gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getFileNameWithoutExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Uses the same split, so "a.tar.gz" gives "a.tar" and ".nomedia" gives "".
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static boolean isVideoFile(File file) {
        // Only the extension is checked, and it is lower-cased first, so "CLIP.MP4" matches only
        // if the codec list holds a lower-case entry.
        return DataContentProvider.getVideoCodecs().contains(getFileExtension(file).toLowerCase());
    }

    /**
     * @return how long ago the time was, e.g. "5 minutes ago"
     */
    public static String getTimePastDesc(Context context, long time) {
        // The resolution is one minute, so a time under a minute ago is not given in seconds.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static void fadeIn(View view, int duration) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    /**
     * Reads the input file's facts from the report of "ffmpeg -i"
     */
    public static List<SimpleDomain> extractFfmpegVideoAttributes(FFmpegJob fFmpegJob) {
        List<SimpleDomain> attributes = new ArrayList<SimpleDomain>();
        for (String line : fFmpegJob.getOutput().split("\n")) {
            Matcher duration = FFMPEG_DURATION.matcher(line);
            Matcher stream = FFMPEG_STREAM.matcher(line);
            // Duration is tried first, so a line matching both patterns adds only Duration and Bit
            // Rate. Lines matching neither add nothing, and entries keep the report's order.
            if (duration.find()) {
                attributes.add(new SimpleDomain("Duration", duration.group(1)));
                attributes.add(new SimpleDomain("Bit Rate", duration.group(2).trim()));
            } else if (stream.find()) {
                attributes.add(new SimpleDomain(stream.group(1), stream.group(2).trim()));
            }
        }
        return attributes;
    }

    public void setFontAwesome(TextView textView) {
        // The font asset is loaded again on every call.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), MyApplication.FONT_AWESOME_FILE));
    }

    public Dialog createDialog(int layout, String title, boolean cancelOnTouchOutside) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        dialog.setTitle(title);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // Returned without being shown; the caller finds its views and calls show.
        return dialog;
    }

    public void showSelectionPopup(String title, String msg, DialogInterface.OnClickListener okListener,
                                   DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("Yes", okListener)
                .setNegativeButton("No", cancelListener)
                .show();
    }

    public void showNotification(int id, NotificationCompat.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(id, builder.build());
    }

    public void saveVideoFileFromYoutube(WebService.HttpResponseObject response) {
        if (response.success()) {
            // Saved under the file name the response carries, not one chosen here.
            FileUtil.getInstance(context).saveVideo(response.getFileName(), response.getRawResponse());
        } else {
            Log.e("GIDEO", "YouTube download exception: the server did not send the video");
        }
    }
}
