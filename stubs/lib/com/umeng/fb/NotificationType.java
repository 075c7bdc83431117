// Stand-in for the Umeng feedback SDK (com.umeng.fb): how a new reply is announced.
package com.umeng.fb;

public enum NotificationType {
	AlertDialog, NotificationBar
}
