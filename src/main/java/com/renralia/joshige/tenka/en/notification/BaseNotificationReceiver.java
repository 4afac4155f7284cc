/*
 * Turns a broadcast into a status-bar notification. onReceive checks isValid, reads the message,
 * takes notification_id and channel_id from the extras, builds a pending intent that opens
 * LogoActivity, builds the notification and posts it under that id. Subclasses can override the
 * protected hooks to change any of these steps. The notificationId field carries the id from
 * onReceive into getPendingIntent, so it must be set before the pending intent is built.
 */
package com.renralia.joshige.tenka.en.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.LogoActivity;
import com.renralia.joshige.tenka.en.R;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseNotificationReceiver extends BroadcastReceiver {
	/**
	 * Used both as the id when the extra is missing and as the field's starting value.
	 */
	private static final int PUSH_DEFAULT_ID = 0;

	protected int notificationId = PUSH_DEFAULT_ID;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!isValid(intent)) {
			return;
		}
		
		// A missing or empty message ends the broadcast silently, so an intent carrying the empty
		// message the canceler writes never posts anything.
		String message = getMessage(intent);
		if (message.equals("")) {
			return;
		}

		// Posting with an id already shown replaces that notification, so each tag keeps at most
		// one visible notification.
		notificationId = intent.getIntExtra("notification_id", PUSH_DEFAULT_ID);
		String channelId = intent.getStringExtra("channel_id");

		PendingIntent contentIntent = getPendingIntent(intent);

		Notification notification = getNotification(contentIntent, message, channelId);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notificationId, notification);
	}

	protected String getMessage(Intent intent) {
		String message = intent.getStringExtra("message");
		return (message == null) ? "" : message;
	}

	protected Intent getIntent(Context context) {

		// setClassName then sets the component from the context's package name plus
		// ".LogoActivity". The launcher action and category make the tap act like opening the app,
		// and the notification extra marks the launch as coming from a notification.
		Intent intent = new Intent(context.getApplicationContext(), LogoActivity.class);
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".LogoActivity");
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.putExtra("notification", true);

		return intent;

	}

	protected Notification getNotification(PendingIntent pendingIntent, String message, String channelId) {
		Notification notification = null;
		{
			Notification.Builder builder = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// On Android O and later every notification needs a channel; an empty or null
				// channel_id falls back to the app's default channel id resource.
				String targetChannelId = StringUtils.isEmpty(channelId) ? App.getInstance().getString(R.string.notification_channel_id) : channelId;
				builder = new Notification.Builder(App.getInstance(), targetChannelId);
			} else {
				builder = new Notification.Builder(App.getInstance());
			}

			builder.setContentIntent(pendingIntent);
			builder.setTicker(App.getInstance().getString(R.string.notification_message));
			builder.setContentTitle(App.getInstance().getString(R.string.app_name));
			builder.setContentText(message);
			builder.setSmallIcon(R.drawable.icon_push_small);

			builder.setLargeIcon(BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.icon_push));

			builder.setColor(ContextCompat.getColor(App.getInstance(), R.color.notice_icon_background));
			builder.setAutoCancel(true);

			// Constructing the style with the builder attaches it, so the full message shows when
			// the notification is expanded even though the style object is not used again.
			Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
			bigTextStyle.bigText(message);
			bigTextStyle.setBigContentTitle(App.getInstance().getString(R.string.app_name));

			// Before O, the older getNotification call builds the notification instead of build.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notification = builder.build();
			} else {
				notification = builder.getNotification();
			}
		}

		return notification;

	}

	protected PendingIntent getPendingIntent(Intent intent) {
		// PendingIntentのフラグ
		final int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
		// Using the notification id as request code keeps one pending intent per id instead of one
		// shared by all notifications.
		return createPendingIntent(intent, notificationId, flags);
	}

	protected boolean isValid(Intent intent) {
		return true;
	}

	protected PendingIntent createPendingIntent(Intent intent, int requestCode, int flags) {
		// The started activity always comes from getIntent; none of the received broadcast's
		// extras are carried into it.
		Intent pendingIntent = getIntent(App.getInstance());
		return PendingIntent.getActivity(App.getInstance(), requestCode, pendingIntent, flags);
	}

}
