/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics): reports nothing, and as nothing is
 * configured online every parameter is "".
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onError(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String event) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
