/*
 * Gives the ads library's AdView a constructor that takes just the activity.
 */
package com.dalvotix.ringtone.widget;

import android.app.Activity;

import com.google.ads.AdView;

/**
 * The app's banner at the foot of the lists.
 */
public class MyAdView extends AdView {
	public MyAdView(Activity activity) {
		super(activity);
	}
}
