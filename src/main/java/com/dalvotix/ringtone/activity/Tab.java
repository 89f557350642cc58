/*
 * Hosts three tabs under tags tab1 to tab3: recording in RecordActivity, LocaFileListRecord and
 * LocaFileListMusic, and hands the TabHost to MyApplication. Tab heights are chosen from the value
 * of ToolUtil.getHeight. On each change, every indicator icon is swapped between a "2" (selected)
 * and "1" (unselected) drawable found by name. The back key is intercepted: while
 * RecordActivity.mr is non-null it opens an abort dialog that tears down RecordActivity's static
 * recorder and chronometer; otherwise it stops playback and finishes. A receiver turns
 * ToolUtil.delete broadcasts into toasts.
 */
package com.dalvotix.ringtone.activity;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;

import com.dalvotix.ringtone.MyApplication;
import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.ToolUtil;
import com.dalvotix.service.IRingtoneService;

import java.io.File;

public class Tab extends TabActivity {
	public IRingtoneService IRS;
	public MyApplication Mapp;
	private TabHost host;
	private TabWidget mTabWidget;
	/**
	 * Indexed by tab position; each prefix gets "1" or "2" appended to form a drawable name.
	 */
	String[] mImage = new String[] {"record_", "yirecord_", "dow_"}; 
	public static final boolean ISDEBUG=false;
	private static final String TAG="EeeeActivity";
	Dialog dialog;
	 /**
	  * Any exception while showing the toast is swallowed.
	  */
	 private BroadcastReceiver mReceiver=new BroadcastReceiver(){

			@Override
			public void onReceive(Context arg0, Intent intent) {
				if(intent.getAction().equals(ToolUtil.delete)){
					try {
						ToolUtil.showToast(arg0,intent.getStringExtra(ToolUtil.delete));
						}
					catch(Exception e) {
					
					}
				}
			}
			
		};
		public void onResume() {
			super.onResume();
		}
		
		 public void onPause() {
				super.onPause();
				
			}
		 
         public void onCreate(Bundle savedInstanceState) { 
                 super.onCreate(savedInstanceState);
                 // Must run before setContentView.
                 requestWindowFeature(Window.FEATURE_NO_TITLE);
                 setContentView(R.layout.tab);
                 Mapp  = (MyApplication) getApplication();
                 IRS=Mapp.getmMusicService();
                 host = getTabHost();
                 Mapp.setTabHost(host);
                 mTabWidget=host.getTabWidget();
                 registerReceiver(mReceiver, new IntentFilter(ToolUtil.delete));
                 Intent intent = getIntent();   
                 // Bottom padding is reduced by 5 pixels relative to the layout's own value.
                 host.setPadding(host.getPaddingLeft(), host.getPaddingTop(), host.getPaddingRight(), host.getPaddingBottom()-5);
                
                Intent recordIntent = new Intent();
                 	recordIntent.setClass(this, RecordActivity.class);
                 	TabSpec recordSpec = host.newTabSpec("tab1");
                 	recordSpec.setIndicator("", getResources().getDrawable(R.drawable.record_2));
                 	recordSpec.setContent(recordIntent);
                 	host.addTab(recordSpec);
                 Intent recordedIntent = new Intent();
                 	recordedIntent.setClass(this, LocaFileListRecord.class);        
                     TabSpec recordedSpec = host.newTabSpec("tab2");
                     recordedSpec.setIndicator("", getResources().getDrawable(R.drawable.yirecord_1));
                     recordedSpec.setContent(recordedIntent);
                     host.addTab(recordedSpec);
       			Intent downloadedIntent = new Intent();
       				downloadedIntent.setClass(this, LocaFileListMusic.class);        
                 	TabSpec downloadedSpec = host.newTabSpec("tab3");
                 	downloadedSpec.setIndicator("", getResources().getDrawable(R.drawable.dow_1));
                 	downloadedSpec.setContent(downloadedIntent);
                 	host.addTab(downloadedSpec);
				// 80 is kept for any value not listed; e.g. 480 sets 55 and 1280 sets 86.
				int mTabHeight = 80;
				switch (ToolUtil.getHeight(this)) 
				{
					case 854:
						mTabHeight = 80;
						break;
					case 480:
						mTabHeight = 55;
						break;
					case 960:
						mTabHeight = 86;
						break;
					case 1280:
						mTabHeight = 86;
						break;
					case 800:
						mTabHeight = 76;
						break;
					case 320:
						mTabHeight = 45;
						break;
				}

				// Both branches set the same background; the loop mainly applies mTabHeight to
				// each indicator.
				for (int i = 0; i < mTabWidget.getChildCount(); i++)
				{
					View view = mTabWidget.getChildAt(i);
					if (host.getCurrentTab() == i) {//选中
						view.setBackgroundDrawable(getResources().getDrawable(
				    	R.drawable.buttonbg));
					} else {//不选中
						view.setBackgroundDrawable(getResources().getDrawable(
						 R.drawable.buttonbg));
					}

					// Changes the existing layout params in place.
					mTabWidget.getChildAt(i).getLayoutParams().height = mTabHeight;

				}
				host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
					
					public void onTabChanged(String tabId) {
						 
						for (int i = 0; i < mTabWidget.getChildCount(); i++) {
							View view = mTabWidget.getChildAt(i);
							ImageView iv = (ImageView) mTabWidget
									.getChildAt(i).findViewById(android.R.id.icon);
							if (host.getCurrentTab() == i) {
								view.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.buttonbg));
								// Looks the drawable up by name in the package, e.g. tab 1
								// selected gives "yirecord_2"; a missing name yields id 0 and
								// getDrawable then throws.
								int id=getResources().getIdentifier(mImage[i]+"2","drawable","com.dalvotix.ringtone");
								iv.setImageDrawable(getResources().getDrawable(id));
							} else {
								view.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.buttonbg));
								int id=getResources().getIdentifier(mImage[i]+"1","drawable","com.dalvotix.ringtone");
								iv.setImageDrawable(getResources().getDrawable(id));
							}

						}
					}
				});
				
					  // All three tabs exist by now, so the tag passed in the launching intent's
					  // "tab" extra can select any of them.
					  host.setCurrentTabByTag(intent.getStringExtra("tab")); 
		 }
		 
			/**
			 * Returns buttonstart for every type.
			 */
			private Drawable getDrawableNormal(int type) 
			{
				int id = R.drawable.buttonstart;
				switch (type) {
					case 0:
						id = R.drawable.buttonstart;
						break;
					case 1:
						id = R.drawable.buttonstart;
						break;
					case 2:
						id = R.drawable.buttonstart;
						break;
				}

				return getResources().getDrawable(id);
			}
				/**
				 * Returns buttonstart2 for every type.
				 */
				private Drawable getDrawablePressed(int type) 
				{
					int id = R.drawable.buttonstart2;
					switch (type) {
					
						case 0:
							id = R.drawable.buttonstart2;
							break;
						case 1:
							id = R.drawable.buttonstart2;
							break;
						case 2:
							id = R.drawable.buttonstart2;
							break;
					}
					return getResources().getDrawable(id);
				}
	
				 /**
				  * Abort prompt: switches to the record tab, and on confirm stops the recorder,
				  * deletes the file named in ToolUtil.recordingPath and closes.
				  */
				 public void confirmAbort() {
					 // Shows the record tab behind the dialog.
					 host.setCurrentTabByTag("tab1");
					 
				 dialog = new Dialog(this, R.style.dialog);					 
				 dialog.setContentView(R.layout.tab_player);	
				 dialog.show();	
				 Button tab_yes=(Button)dialog.findViewById(R.id.tab_yes);
				 Button tab_no=(Button)dialog.findViewById(R.id.tab_no);
				 tab_yes.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						
						try {
							 RecordActivity.mr.stop();	
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Released and the file deleted even when stop throws.
						try {
							RecordActivity.mr.release();
							if(ToolUtil.recordingPath!=""){
								File fs=new File(ToolUtil.recordingPath);								
								if(fs.exists()&&fs.isFile())
									fs.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						 // Cleared so the next back key takes the plain finish path.
						 RecordActivity.mr=null;
						 if(RecordActivity.chronometer!=null){
						 RecordActivity.chronometer.stop();							 
						 RecordActivity.chronometer.setBase(SystemClock.elapsedRealtime());}
						 try {
							IRS.PlayStop();
							// Finish is skipped if PlayStop throws, leaving the activity open with
							// the dialog dismissed.
							Tab.this.finish();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						if(dialog.isShowing()) dialog.dismiss();
						}
				});
				 tab_no.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v)
					{
						if(dialog.isShowing()) dialog.dismiss();
					}
				});
					
				}
				 @Override
			    	public void onDestroy() {
			    		if(mReceiver!=null)
			    			this.unregisterReceiver(mReceiver);		
			    		super.onDestroy();
			    	}
				 /**
				  * Only a back-key down is consumed and returns true; its matching up event and
				  * every other key fall through to the default dispatch.
				  */
				 public boolean dispatchKeyEvent(KeyEvent event) {
						boolean b = false;
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							switch (event.getKeyCode()) {
							case KeyEvent.KEYCODE_BACK:
								if(RecordActivity.mr!=null) confirmAbort();
								else {
									try {
										IRS.PlayStop();
										Tab.this.finish();
									} catch (RemoteException e) {
										
										e.printStackTrace();
									}
								}
								b = true;
								break;
							}
						}
						if (!b) {
							b = super.dispatchKeyEvent(event);
						}
						return b;
					}
}
