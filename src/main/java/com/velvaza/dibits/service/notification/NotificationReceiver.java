/*
 * Turns a broadcast into a status-bar notification. onReceive acts only on the show action, where
 * showNotification reads five string extras, parses the message extra into a Notice and passes it
 * all to a new Notifier. The clicked and cleared actions are matched but do nothing, and any other
 * action is ignored.
 */
package com.velvaza.dibits.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velvaza.dibits.service.notification.notice.Notice;

/**
 * Receives notification broadcasts and shows them with Notifier.
 * 
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
		Log.d("WoulaService", "NotificationReceiver.onReceive()...");

		String action = intent.getAction();

		// Comparing against the constant keeps a null action from throwing; it just matches no
		// branch.
		if ("org.androidpn.client.SHOW_NOTIFICATION".equals(action)) {
			showNotification(context, intent);
		} else if ("org.androidpn.client.NOTIFICATION_CLICKED".equals(action)) {
		} else if ("org.androidpn.client.NOTIFICATION_CLEARED".equals(action)) {
		}
    }

    private void showNotification(Context context, Intent intent) {
		String notificationId = intent
				.getStringExtra("NOTIFICATION_ID");
		String notificationApiKey = intent
				.getStringExtra("NOTIFICATION_API_KEY");
		String notificationTitle = intent
				.getStringExtra("NOTIFICATION_TITLE");
		String notificationMessage = intent
				.getStringExtra("NOTIFICATION_MESSAGE");
		String notificationUri = intent
				.getStringExtra("NOTIFICATION_URI");
	
		Notifier notifier = new Notifier(context);
	
		// Notice.create throws on an empty message or an unregistered type, so such a broadcast
		// ends in an exception here.
		notifier.notify(notificationId, notificationApiKey, notificationTitle,
				Notice.create(notificationMessage), notificationUri);
    }
}
