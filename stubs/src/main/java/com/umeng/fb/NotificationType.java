/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb): how new replies would be announced.
 */
package com.umeng.fb;

public enum NotificationType {
	AlertDialog, NotificationBar
}
