/*
 * Starts one DownloadVideoTask per start command, using the URL, id and title read from the intent
 * extras. The service stops once a task reports its response. The fields are read right after
 * being set, and tasks run on the thread pool executor, so several downloads can run at the same
 * time.
 */
package com.prinevan.gideo.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.prinevan.gideo.task.DownloadVideoTask;
import com.prinevan.gideo.web.WebService;

public class DownloadVideoService extends Service {

  public static final String BUNDLE_URL = "video url";
  public static final String BUNDLE_ID = "video id";
  public static final String BUNDLE_TITLE = "video title";
  private String url;
  private int id;
  private String title;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Bundle bundle = intent.getExtras();
    // The intent must carry extras; getString and getInt are called on the bundle without a null
    // check.
    url = bundle.getString(BUNDLE_URL);
    id = bundle.getInt(BUNDLE_ID);
    title = bundle.getString(BUNDLE_TITLE);

    startDownloadTask();

    return Service.START_NOT_STICKY;
  }

  private void startDownloadTask() {
    new DownloadVideoTask(this, id, url, title, new DownloadVideoTask.DuringProcess() {
      @Override
      public void onProgressUpdate(int donePercentage) {

      }

      @Override
      public void processResponse(WebService.HttpResponseObject httpResponseObject) {
        // Called with the task's response, whether or not the download succeeded.
        stopSelf();
      }
    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
}
