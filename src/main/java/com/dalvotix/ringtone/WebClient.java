/*
 * Ties a page's loading progress to one progress dialog. The dialog is shown while progress is
 * below 100 and dismissed once it reaches 100.
 */
package com.dalvotix.ringtone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the progress dialog while a page loads and closes it when the page is done.
 */
public class WebClient extends WebChromeClient {
	private ProgressDialog mProgressDialog;
	private Activity activity;

	public WebClient(ProgressDialog mProgressDialog, Activity activity) {
		this.mProgressDialog = mProgressDialog;
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress < 100) {
			// Shown only once, and never over an activity that is finishing.
			if (!mProgressDialog.isShowing() && !activity.isFinishing()) {
				mProgressDialog.setMessage("正在加载...");
				mProgressDialog.show();
			}
		} else if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The base class is still called after the dialog is handled.
		super.onProgressChanged(view, newProgress);
	}
}
