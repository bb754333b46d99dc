/*
 * Runs media conversions requested by start commands. Each command carries a ConversionItem, which
 * becomes an FFmpegJob run by a ConversionTask. On completion the item is marked complete and
 * saved through the repository. It is then announced by a notification that opens MainActivity and
 * passed to each registered OnConvertListener. Observers, conversion items and the running-task
 * counter are static, so every caller in the process shares them. The counter chooses the thread
 * pool executor while fewer than five tasks are counted and the serial executor beyond that.
 */
package com.prinevan.gideo.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.prinevan.gideo.PrefKey;
import com.prinevan.gideo.R;
import com.prinevan.gideo.activity.MainActivity;
import com.prinevan.gideo.db.dao.ConversionRepository;
import com.prinevan.gideo.domain.ConversionItem;
import com.prinevan.gideo.domain.FFmpegJob;
import com.prinevan.gideo.interfaces.SyncTaskListener;
import com.prinevan.gideo.task.ConversionTask;
import com.prinevan.gideo.util.FileUtil;
import com.prinevan.gideo.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class ConversionService extends Service {
  @Override
  public void onCreate() {
    super.onCreate();
    this.util = Util.getInstance(this);
    this.fileUtil = FileUtil.getInstance(this);
    this.conversionRepository = new ConversionRepository(this);
  }

  private static final int NOTIFICATION_ID = 99;
  private static final int MAX_THREADS = 5;
  private Util util;
  private FileUtil fileUtil;
  private ConversionRepository conversionRepository;

  public static String EXTRA_CONVERSION_ITEM = "extra conversion item";
  /**
   * Raised after each task is scheduled and lowered only in onCompletion.
   */
  private static int numOfRunningThreads = 0;

  public static List<ConversionItem> conversionItems = new ArrayList<>();


  public ConversionService() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public static List<OnConvertListener> getObservers() {
    return observers;
  }

  public static void addObserver(OnConvertListener onConvertListener) {
    observers.add(onConvertListener);
  }

  public static void removeObserver(OnConvertListener onConvertListener) {
    observers.remove(onConvertListener);
  }

  public static void removeAllObservers() {
    // Iterates a copy because removeObserver changes observers; looping over it directly would
    // throw ConcurrentModificationException.
    for (OnConvertListener onConvertListener : new ArrayList<>(observers)) {
      removeObserver(onConvertListener);
    }
  }

  private static List<OnConvertListener> observers = new ArrayList<>();


  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Bundle bundle = intent.getExtras();
    // A command without extras starts nothing; with extras, the item must be stored under
    // EXTRA_CONVERSION_ITEM.
    if (bundle != null) {
      ConversionItem item = bundle.getParcelable(EXTRA_CONVERSION_ITEM);
      startConversionTask(item);
    }

    return Service.START_NOT_STICKY;
  }

  private void startConversionTask(final ConversionItem item) {
    File selectedVideoFile = item.getInputFile();
    File selectedDestinationFile = item.getOutputFile();
    // audio-only output unless both input and output are video files
    boolean needDisableVideo = !(Util.isVideoFile(selectedVideoFile) && Util.isVideoFile(selectedDestinationFile));
    FFmpegJob fFmpegJob = new FFmpegJob(this);
    fFmpegJob.setInputFile(selectedVideoFile.getAbsolutePath());
    fFmpegJob.setOutputFile(selectedDestinationFile.getAbsolutePath());
    fFmpegJob.setDisableVideo(needDisableVideo);
    // Every job uses the same fixed 128k bit rate and 44100 sampling rate, whatever the input.
    fFmpegJob.setBitRate("128k");
    fFmpegJob.setSamplingRate("44100");


    File targetFile = new File(fFmpegJob.getOutputFile());

    // Any existing output file is deleted first, so a conversion replaces it.
    if (targetFile.exists()) {
      Log.d("GIDEO", "Target file already exists, deleting in progress");
      fileUtil.deleteFile(targetFile);
    }

    ConversionTask conversionTask = new ConversionTask(this, new SyncTaskListener<FFmpegJob>() {
      @Override
      public void onPreExecute() {

      }

      @Override
      public void onProgressUpdate(int donePercentage) {

      }

      @Override
      public void onCompletion(FFmpegJob response) {
        item.setComplete(true);
        item.setModifiedDate(new DateTime().getMillis());
        // Lowered before saving and notifying, so the executor choice for the next start already
        // counts this task as finished.
        numOfRunningThreads--;
        conversionRepository.save(item);

        showNotification(item);
        // notify a copy so observers may unregister while being notified
        final List<OnConvertListener> nonUIObservers = new ArrayList<>();

        for (OnConvertListener onConvertListener : observers) {
          nonUIObservers.add(onConvertListener);
        }


        for (OnConvertListener observer : nonUIObservers) {
          if (observer != null) observer.processResponse(item);
        }
      }
    });
    conversionTask.setfFmpegJob(fFmpegJob);
    // Example: with five tasks counted, 5 < 5 is false, so the sixth task goes to the serial
    // executor and waits its turn.
    conversionTask.executeOnExecutor(numOfRunningThreads < MAX_THREADS ? AsyncTask.THREAD_POOL_EXECUTOR : AsyncTask.SERIAL_EXECUTOR, (Void[]) null);
    // Incremented after scheduling, so the executor choice above used the count without this task.
    numOfRunningThreads++;
  }

  private void showNotification(ConversionItem item) {
    // Records that a new notification exists, for readers of that preference.
    fileUtil.savePreference(PrefKey.PREF_NEW_NOTIFICATION, true);

    Intent i = new Intent(this, MainActivity.class);
    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    i.putExtra(MainActivity.EXTRA_KEY, true);

    // Request code NOTIFICATION_ID with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
    // its extras on each completion.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, i,
        PendingIntent.FLAG_UPDATE_CURRENT);

    String header = "Conversion completed!";
    String msg = item.getInputFileName() + " is converted successfully to " + item.getOutputFilePath();
    final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
    mBuilder.setSmallIcon(R.drawable.ic_launcher)
        .setContentTitle(header).setContentText(msg)
        .setContentIntent(pendingIntent).setAutoCancel(true)
        .setDefaults(Notification.DEFAULT_SOUND).setOngoing(false).setTicker(header)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

    util.showNotification(NOTIFICATION_ID, mBuilder);
  }


  /**
   * Observers registered through addObserver; processResponse receives each completed item.
   */
  public interface OnConvertListener {
    void onProgressUpdate(int donePercentage);

    void processResponse(ConversionItem conversionItem);
  }


  /**
   * Returns the shared static list itself, so changes by callers are seen everywhere.
   */
  public static List<ConversionItem> getConversionItems() {
    return conversionItems;
  }

  public static ConversionItem getConversionItem(int i) {
    // An index outside the list throws IndexOutOfBoundsException.
    return conversionItems.get(i);
  }

  public static void addConversionItem(ConversionItem conversionItem) {
    conversionItems.add(conversionItem);
  }
}
