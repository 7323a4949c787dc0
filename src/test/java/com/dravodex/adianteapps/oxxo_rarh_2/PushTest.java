/*
 * Sends a push the way the push host does, then runs the app's receiver and service under
 * Robolectric. It checks that each message becomes one notification with the app's title, icons,
 * channel and launch intent, and that a push without a message posts nothing.
 */
package com.dravodex.adianteapps.oxxo_rarh_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the push as the host does and runs the service that the app's receiver starts. */
    private List<Notification> push(String message) {
        // The category is the app's package name, like the push host's own broadcasts.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        // A null message leaves out the "message" extra, which is the case the service ignores.
        app.sendBroadcast(message == null ? push : push.putExtra("message", message));
        // Idling the main looper delivers the broadcast to GcmBroadcastReceiver, which starts the
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // create() stores the Configuration context; startCommand then queues the intent on the
        // IntentService worker looper.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // onHandleIntent runs on the worker looper, so every looper is idled before notifications
        // are read.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void eachPushIsShownAsANotificationThatOpensTheApp() {
        Notification notification = push("Your order is ready").get(0);
        // The title is the one the app's service subclass supplies.
        assertEquals("Oxxo Rarh 2", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your order is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("push", notification.getChannelId());
        // The tap intent targets the launcher activity, since the service uses the package's
        // launch intent.
        assertEquals(StandaloneMainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // A different text hashes to a different notification id, so the first notification stays
        // and the total is 2.
        assertEquals(2, push("A second message").size());
    }

    @Test
    public void aPushWithoutMessagePostsNothing() {
        assertEquals(0, push(null).size());
    }
}
