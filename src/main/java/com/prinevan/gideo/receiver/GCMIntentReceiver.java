/*
 * Hands each received broadcast to GCMIntentService as a wakeful service start, so the device
 * stays awake until that service completes the intent.
 */
package com.prinevan.gideo.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.prinevan.gideo.service.GCMIntentService;

public class GCMIntentReceiver extends WakefulBroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("GIDEO", "receving notification...");
    startWakefulService(context, intent.setClass(context, GCMIntentService.class));
  }

}
