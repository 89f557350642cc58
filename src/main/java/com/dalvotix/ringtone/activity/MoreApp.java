/*
 * Shows a recommended-apps web page in a title-less WebView with JavaScript enabled and registers
 * that WebView with the application. On Back it wipes the WebView cache before closing.
 */
package com.dalvotix.ringtone.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CacheManager;
import android.webkit.WebView;

import com.dalvotix.ringtone.MyApplication;
import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.WebClient;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 推荐POP Activty
 */
public class MoreApp extends Activity 
{
	private WebView mWebView;
	private ProgressDialog mProgressDialog;
	private MyApplication Mapp;  //Application
	/** Oncreate */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {   	
    	// Requested before super.onCreate and setContentView, since window features must be set
    	// before any content.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉Activity上面的标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moreapp);
        MobclickAgent.onError(getApplicationContext());
        Mapp = (MyApplication) this.getApplication();
        
	    mWebView =(WebView) findViewById(R.id.webkitWebView3);
	    // The application keeps a reference to this WebView.
	    Mapp.setWebView(mWebView);
	    mWebView.getSettings().setJavaScriptEnabled(true);
	    mWebView.loadUrl("http://m.ringtone.example/app_more/app_more_android_himarket.html"); 
	    mProgressDialog = new ProgressDialog(this);
	    mWebView.setWebChromeClient(new WebClient(mProgressDialog,this));
    	// Transparent, so the activity background shows through the page.
    	mWebView.setBackgroundColor(Color.TRANSPARENT);
    }
    
    /** Overrides */
	@Override
	public void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}	
	@Override
   	public void onPause() {
	    MobclickAgent.onPause(this);
		super.onPause();
	}
    
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{  
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	try
        	{
        		// Cache and both WebView databases are cleared only when the cache base directory
        		// exists. Any Exception or Error is swallowed so finish() still runs.
        		File file = CacheManager.getCacheFileBaseDir();
	        	if (file.exists()) {
	        		mWebView.clearCache(true);
	        		getApplicationContext().deleteDatabase("webview.db");
			        getApplicationContext().deleteDatabase("webviewCache.db");
	        	}
	        }
	        catch (Exception e) {
	        }
	        catch (Error e) {
	        }	        
        	finish(); 
        }
        else
        {
	        return super.onKeyDown(keyCode, event);  
        }
        // Back is consumed; every other key falls through to the default handling.
        return true;
    }
}
