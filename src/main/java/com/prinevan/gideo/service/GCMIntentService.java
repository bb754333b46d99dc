/*
 * Handles Google Cloud Messaging intents passed on by GCMIntentReceiver, on the IntentService
 * worker thread. Send-error and deleted message types are only logged. Regular messages become a
 * notification built from the header and body extras; tapping it opens MainActivity. After the
 * type checks, the intent goes to completeWakefulIntent so the wake lock taken by the receiver is
 * released.
 */
package com.prinevan.gideo.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.prinevan.gideo.R;
import com.prinevan.gideo.activity.MainActivity;
import com.prinevan.gideo.receiver.GCMIntentReceiver;
import com.prinevan.gideo.util.FileUtil;

public class GCMIntentService extends IntentService {

  public static final String PUSH_TYPE_BOOK_INFO_UPDATE = "transactionUpdate";
  public static final String PUSH_TYPE_GENERAL_UPDATE = "generalUpdate";
  public static final String PUSH_TYPE_VSM_LEADNO_UPDATE = "vsmUpdate";
  public static final String PUSH_TYPE_GENERAL_INFO = "generalInfo";

  private static final String NAME = "GCMIntentService";
  private static final int NOTIFICATION_ID = 1;
  private NotificationCompat.Builder notificationBuilder;
  private NotificationManager notificationManager;
  /**
   * Static, so it is loaded once by init and shared by later instances of the service.
   */
  private static FileUtil fileUtil;
  private Bundle extras;

  public GCMIntentService() {
    super(NAME);
  }

  private void init() {
    // Lazy load; only the first handled intent creates the instance.
    if (fileUtil == null)
      fileUtil = FileUtil.getInstance(this);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    init();
    extras = intent.getExtras();

    GoogleCloudMessaging googleCloudMessaging = GoogleCloudMessaging.getInstance(this);
    String messageType = googleCloudMessaging.getMessageType(intent);

    // Null or empty extras skip all type handling but still reach completeWakefulIntent below.
    if(extras != null) {
      if(!extras.isEmpty()) {
        if(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
          Log.d("CLIENTAPP", "GCM: MESSAGE_TYPE_SEND_ERROR");
        } else if(GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
          Log.d("CLIENTAPP", "GCM: MESSAGE_TYPE_DELETED");
        } else if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
          processMessage(extras);
        }
      }
    }

    // Must run for every intent, or the wake lock from startWakefulService is held longer than the
    // work needs.
    GCMIntentReceiver.completeWakefulIntent(intent);
  }


  private void processMessage(Bundle extras) {
    sendNotification(extras);

  }


  private void sendNotification(Bundle extras) {
    sendNotification(extras, new Intent(this, MainActivity.class));
  }

  private void sendNotification(Bundle extras, Intent intent) {
    Log.d("CLIENTAPP", "posting notification...");
    // Missing keys yield null, giving an empty title or text.
    String header = extras.getString("header");
    String msg = extras.getString("body");

    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // Request code 0 with FLAG_UPDATE_CURRENT means every push shares one PendingIntent whose
    // extras are refreshed.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    notificationBuilder = new NotificationCompat.Builder(this);
    notificationBuilder.setSmallIcon(R.drawable.ic_launcher)
        .setContentTitle(header).setContentText(msg)
        .setTicker("ACME" + " " + header)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
        .setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true);

    // The fixed id 1 makes each new push replace the previous notification instead of stacking.
    notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
  }


}
