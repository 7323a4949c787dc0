/*
 * Turns each push intent carrying a "message" extra into a notification whose tap opens the app's
 * launch activity. Subclasses supply the icons and the title. The broadcast receiver starts the
 * app package's GcmIntentService, and onCreate stores the context for Configuration before any
 * intent is handled. A push without the extra posts nothing.
 */
package com.dravodex.adianteapps.lib.core.network;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.dravodex.adianteapps.lib.core.helper.Configuration;

/**
 * Shows each push message (its "message" extra) as a notification that opens the app.
 */
public abstract class GcmIntentBaseService extends IntentService {
	private static final String CHANNEL_ID = "push";

	public GcmIntentBaseService() {
		// IntentService uses this name for its worker thread; onHandleIntent runs on that thread.
		super("GcmIntentService");
	}

	public abstract int getNotificationsSmallIconResource();

	public abstract Bitmap getNotificationsLargeIconBitmap();

	public abstract String getNotificationsTitle();

	@Override
	public void onCreate() {
		super.onCreate();
		Configuration.setContext(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onHandleIntent(Intent intent) {
		String message = intent.getStringExtra("message");
		// A push with no "message" extra is dropped without posting anything.
		if (message == null) {
			return;
		}
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists is allowed, so doing this for every message
			// is fine. The title also serves as the channel's user-visible name.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getNotificationsTitle(), NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL_ID);
		}
		// The content intent launches the same activity as the launcher icon. Auto-cancel removes
		// the notification once it is tapped.
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		builder.setSmallIcon(getNotificationsSmallIconResource())
				.setLargeIcon(getNotificationsLargeIconBitmap())
				.setContentTitle(getNotificationsTitle())
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		// One notification per distinct message text.
		manager.notify(message.hashCode(), builder.build());
	}
}
