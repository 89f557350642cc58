/*
 * Shares state between screens in two ways. The static fields describe what is playing now:
 * setPlaying writes them, and any screen can read them without the Application instance. The
 * instance fields are the playback service, the tab host and the web view, which their creators
 * hand in through setters and readers fetch from the Application.
 */
package com.dalvotix.ringtone;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.TabHost;

import com.dalvotix.service.IRingtoneService;

/**
 * Holds what the screens share: the bound playback service, the tab host, the recommendations
 * page, and what is playing now (set by PlayDialog).
 */
public class MyApplication extends Application {
	private static Context mContext;
	private static Handler mHandler;
	private static RingtoneList mRingtoneList;
	/**
	 * -1 until setPlaying first runs, so a reader can tell that nothing has been started yet.
	 */
	private static int pos = -1;
	private IRingtoneService mMusicService;
	private TabHost mTabHost;
	private WebView mWebView;

	@Override
	public void onCreate() {
		super.onCreate();
		// Until a player screen calls setPlaying, getContext returns the application itself. After
		// that it returns the screen that started playback.
		mContext = this;
		// The exit report sends this as the session's start time.
		ToolUtil.writePrefValue(this, ToolUtil.STARTTIME, ToolUtil.getCurDate());
	}

	/** Records the entry that plays now and the screen that plays it. */
	public static void setPlaying(Context context, Handler handler, RingtoneList ringtoneList, int position) {
		// All four fields are replaced together, so the handler and position always belong to the
		// same entry.
		mContext = context;
		mHandler = handler;
		mRingtoneList = ringtoneList;
		pos = position;
	}

	public static Context getContext() {
		return mContext;
	}
	public static Handler getmHandler() {
		return mHandler;
	}
	public static RingtoneList getmRingtoneList() {
		return mRingtoneList;
	}
	public static int getPos() {
		return pos;
	}
	public IRingtoneService getmMusicService() {
		return mMusicService;
	}
	public void setMusicService(IRingtoneService service) {
		mMusicService = service;
	}
	public TabHost getTabHost() {
		return mTabHost;
	}
	public void setTabHost(TabHost tabHost) {
		mTabHost = tabHost;
	}
	public void setWebView(WebView webView) {
		mWebView = webView;
	}
}
