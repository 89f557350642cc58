/*
 * Shows the bundled help.html asset in a WebView with JavaScript enabled and a transparent
 * background, while WebClient drives a ProgressDialog. Umeng analytics calls bracket resume and
 * pause, and the menu offers one item.
 */
package com.dalvotix.ringtone.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.WebClient;
import com.umeng.analytics.MobclickAgent;

public class help extends Activity {
	private ImageView titleImage;
	private ProgressDialog mProgressDialog;
	private WebView mWebView;

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Any failure during setup is swallowed, leaving a partly built screen rather than a
		// crash.
		try { 
		setContentView(R.layout.help);
		MobclickAgent.onError(getApplicationContext());
         titleImage = (ImageView)findViewById(R.id.he);
         titleImage.setImageDrawable(getResources().getDrawable(R.drawable.tile_help));
 		mWebView = (WebView) findViewById(R.id.webkitWebView2);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
 		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl("file:///android_asset/help.html");
		mProgressDialog = new ProgressDialog(help.this);
		mWebView.setWebChromeClient(new WebClient(mProgressDialog, help.this));
		mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色透明
		}catch(Exception e)
		{
			
		}
		
	}
	public void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	 public void onPause() {
			MobclickAgent.onPause(this);
			super.onPause();
			
		}
	 @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Group 1, item id 293, order 1; the selection handler below does not check this id.
			menu.add(1, 293, 1,"反馈").setIcon(getResources().getDrawable(R.drawable.meun_feedback));
			return true;
		}
	 @Override
		public boolean onMenuItemSelected(int featureId, MenuItem item) {
				// Returning true reports every item as handled, so selecting does nothing.
			return true;
		}

}
