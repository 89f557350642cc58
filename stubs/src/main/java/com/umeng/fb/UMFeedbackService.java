/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb): there is no feedback service here, so
 * opening it says so and no reply ever comes.
 */
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Context context) {
		Toast.makeText(context, "反馈服务不可用", Toast.LENGTH_SHORT).show();
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}
}
