/*
 * Builds and posts status-bar notifications from a parsed Notice or from a FeedBack. Three boolean
 * preferences gate them, and they are read on every call. Both notify overloads start from default
 * lights, then add sound (a custom URI or the system default) and vibration if enabled. Each
 * notification is set to auto-cancel, gets a PendingIntent that opens an activity, and is posted
 * under a random id. The FeedBack variant can remove its notification again after a delay, which
 * blocks the calling thread meanwhile.
 */
package com.velvaza.dibits.service.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.velvaza.dibits.service.notification.feedback.FeedBack;
import com.velvaza.dibits.service.notification.notice.Notice;
import com.velvaza.dibits.xmpp.XmppConfig;

import java.util.Random;

/**
 * This class is to notify the user of messages with NotificationManager.
 * 
 */
public class Notifier {
	/**
	 * One time-seeded generator supplies both the PendingIntent request codes and the notification
	 * ids.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	private Context context;

	private SharedPreferences sharedPrefs;

	private NotificationManager notificationManager;

	/**
	 * Constructor.
	 * 
	 * @param context
	 */
	public Notifier(Context context) {
		this.context = context;
		// The preference file name is taken from the XmppConfig singleton when the Notifier is
		// built.
		this.sharedPrefs = context
				.getSharedPreferences(
						XmppConfig.getInstance().getConfigPersistentFile(),
						Context.MODE_PRIVATE);
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Notifies the user of a new message.
	 */
	public void notify(String notificationId, String notificationApiKey,
			String notificationTitle, Notice notice, String notificationUri) {
		Log.d("WoulaService", "notify()...");
		Log.d("WoulaService", "notificationId=" + notificationId);
		Log.d("WoulaService", "notificationApiKey="
				+ notificationApiKey);
		Log.d("WoulaService", "notificationTitle="
				+ notificationTitle);
		Log.d("WoulaService", "notificationNotice=" + notice);
		Log.d("WoulaService", "notificationUri=" + notificationUri);

		// All three settings default to true, so a missing key leaves notifications, sound and
		// vibration on.
		if (isNotificationEnabled()) {

			Notification notification = new Notification();
			notification.icon = notice.getNotificationIcon();
			notification.defaults = Notification.DEFAULT_LIGHTS;

			if (isNotificationSoundEnabled()) {
				Uri soundUri = notice.getSoundUri();
				// Notice returns null for an absent or "default" sound, which selects the system
				// sound; any other value is used as a custom URI.
				if (soundUri == null) {
					notification.defaults |= Notification.DEFAULT_SOUND;
				} else {
					notification.sound = soundUri;
				}
			}

			if (isNotificationVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			// Auto-cancel removes the notification once the user taps it.
			notification.flags |= (Notification.FLAG_AUTO_CANCEL);
			notification.when = System.currentTimeMillis();
			notification.tickerText = notice.getTickerText();

			Intent intent = notice.readyIntent(context);
			// The URI extra is added only when present, so the opened activity sees no such key
			// otherwise.
			if (notificationUri != null) {
				intent.putExtra("NOTIFICATION_URI",
						notificationUri);
			}

			// A random request code keeps notifications from sharing one PendingIntent; with
			// FLAG_UPDATE_CURRENT, a shared one would have its extras overwritten by the latest
			// notification.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, random.nextInt(),
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, notificationTitle,
					notice.getTickerText(), pendingIntent);

			// this way every single notification
			// appears separately
			notificationManager.notify(random.nextInt(), notification);
		} else {
			Log.w("WoulaService", "Notificaitons disabled.");
		}
	}

	/**
	 * Shows a feedback notification, optionally cancelling it after the
	 * feedback's delay.
	 * 
	 * @param feedBack
	 * @param notificationUri
	 */
	public void notify(FeedBack feedBack, String notificationUri) {
		Log.d("WoulaService", "notify() feedback...");

		if (isNotificationEnabled()) {
			Notification notification = new Notification();
			notification.icon = feedBack.getIcon();
			notification.defaults = Notification.DEFAULT_LIGHTS;

			if (isNotificationSoundEnabled()) {
				Uri soundUri = feedBack.getSoundUri();
				if (soundUri == null) {
					notification.defaults |= Notification.DEFAULT_SOUND;
				} else {
					notification.sound = soundUri;
				}
			}

			if (isNotificationVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			notification.flags |= (Notification.FLAG_AUTO_CANCEL);
			notification.when = System.currentTimeMillis();
			notification.tickerText = feedBack.getMessage();
			
			Intent intent = new Intent(feedBack.getAction());
			if (notificationUri != null) {
				intent.putExtra("NOTIFICATION_URI", notificationUri);
			}

			PendingIntent pendingIntent = PendingIntent.getActivity(context, random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, feedBack.getTitle(), feedBack.getMessage(), pendingIntent);

			// this way every single aNotification appears separately
			int notifyID = random.nextInt();
			notificationManager.notify(notifyID, notification);
			
			// Sleeps on the caller's thread for getDelay milliseconds (1000 by default); if
			// interrupted, the trace is printed and the cancel happens at once.
			if(feedBack.isDelayCancel()) {
				try {
					Thread.sleep(feedBack.getDelay());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				notificationManager.cancel(notifyID);
			}
		} 
		else {
			Log.w("WoulaService", "Notificaitons disabled.");
		}
	}

	/**
	 * The preference is re-read on each call, so a settings change affects the next notify without
	 * rebuilding the Notifier.
	 */
	private boolean isNotificationEnabled() {
		return sharedPrefs.getBoolean(
				"SETTINGS_NOTIFICATION_ENABLED", true);
	}

	private boolean isNotificationSoundEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_SOUND_ENABLED",
				true);
	}

	private boolean isNotificationVibrateEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_VIBRATE_ENABLED", true);
	}

}
