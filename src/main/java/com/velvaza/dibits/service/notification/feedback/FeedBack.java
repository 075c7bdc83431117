/*
 * Holds what Notifier needs for a short feedback notification: a fixed message, an optional title,
 * the intent action, an icon, an optional sound and an auto-removal option. The constructor fills
 * in defaults so a bare message is enough: the default action and icon, delayed cancelling on and
 * a one-second delay.
 */
package com.velvaza.dibits.service.notification.feedback;

import android.net.Uri;

import com.velvaza.dibits.R;

public class FeedBack {
	private final static int DEFAULT_ICON = R.drawable.status_icon_woula48x48;
	private final static String DEFAULT_ACTION = "com.velvaza.dibits.feedback";
	private final static int DEFAULT_DELAY = 1000;
	
	private String title;
	
	private final String message;
	private String action;
	
	private boolean delayCancel;
	private int icon;
	private Uri soundUri;
	private long delay;
	
	public FeedBack(String message) {
		this(null, message);
	}
	
	public FeedBack(String title, String message) {
		this.title = title;
		this.message = message;
		
		this.action = DEFAULT_ACTION;
		this.delayCancel = true;
		this.icon = DEFAULT_ICON;
		this.delay = DEFAULT_DELAY;
	}
	
	public int getIcon() {
		return icon;
	}
	
	public void setIcon(int icon) {
		this.icon = icon;
	}

	public Uri getSoundUri() {
		return soundUri;
	}
	
	public void setSoundUri(Uri uri) {
		soundUri = uri;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public boolean isDelayCancel() {
		return delayCancel;
	}

	public void setDelayCancel(boolean delayCancel) {
		this.delayCancel = delayCancel;
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		// Zero or negative delays fall back to the default, e.g. setDelay(-5) stores 1000.
		if(delay <= 0) delay = DEFAULT_DELAY;
		this.delay = delay;
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}
}
