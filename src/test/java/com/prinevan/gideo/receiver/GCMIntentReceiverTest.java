package com.prinevan.gideo.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.prinevan.gideo.TestHelper;
import com.prinevan.gideo.activity.MainActivity;
import com.prinevan.gideo.service.GCMIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentReceiverTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestHelper.freshState();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a GCM broadcast and runs the service that the receiver starts, until it lets the wake lock go */
    private void receive(Intent message) throws Exception {
        // Only the action is set, so the broadcast goes to whatever receiver is registered for it;
        // idling the main looper delivers it.
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver must have started GCMIntentService, and its intent is reused to run the
        // service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // The lock must already be held while the service has only been started, not yet run.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
        TestHelper.waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void messageBecomesANotification() throws Exception {
        receive(new Intent().putExtra("header", "New formats").putExtra("body", "Gideo converts flac now"));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New formats", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gideo converts flac now", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void deletedAndErrorMessagesPostNothing() throws Exception {
        // Each type still passes the full receive check, so the service runs and frees the lock
        // without posting anything.
        for (String type : new String[] {"deleted_messages", "send_error"}) {
            receive(new Intent().putExtra("message_type", type).putExtra("header", "h").putExtra("body", "b"));
        }
        assertEquals(0, shadowOf(notifications).size());
    }
}
