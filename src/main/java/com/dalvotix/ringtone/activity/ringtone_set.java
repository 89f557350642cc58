/*
 * Shows a settings screen loaded from a preference XML and acts on preference clicks. The
 * play_down and start_code toggles are copied into ToolUtil settings. The two delete items ask for
 * confirmation, then remove .mp3 or .amr files from ToolUtil.audio_dir on a worker thread behind a
 * progress dialog. The code_down item starts a LoadBindData update check, and mHandler turns its
 * what == 1 reply into an UpgradeDialog. onCreate must run first because it sets sharedPreferences
 * and IRS, which the click handlers read.
 */
package com.dalvotix.ringtone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Window;

import com.dalvotix.ringtone.MyApplication;
import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.ToolUtil;
import com.dalvotix.ringtone.dialog.UpgradeDialog;
import com.dalvotix.ringtone.updata;
import com.dalvotix.service.IRingtoneService;
import com.dalvotix.service.LoadBindData;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ringtone_set extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	
	private Preference playDownPreference;
	private SharedPreferences sharedPreferences;
	/**
	 * Cached toggle values; each read passes the previous value as the default to getBoolean.
	 */
	boolean play_down, play_delete,start_code;
	private Dialog dlg;
	private MyApplication Mapp;
	private IRingtoneService IRS;
	private ProgressDialog mProgressDialog;
	LoadBindData mLoadBindData;
	/**
	 * Static and rebuilt from scratch on every deleteFiles call, so it only ever holds names from
	 * the latest run.
	 */
	private static ArrayList localList = null; // 存放localMap的队列
	private Map localMap; // 存放文件名的键值对

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this.getApplicationContext());
		addPreferencesFromResource(R.xml.preference_setting);
		playDownPreference = findPreference("play_down");
		// Both the play_down and start_code keys are read through the SharedPreferences taken from
		// the play_down preference.
		sharedPreferences = playDownPreference.getSharedPreferences();
		Mapp = (MyApplication) getApplication();
		// The playback service is used later to stop playback before a bulk delete.
		IRS = Mapp.getmMusicService();
	}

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
	    public void onDestroy() {
	       // Cancels a running update check and drops a pending result, so the upgrade dialog is
	       // not opened for a finished screen.
	       if (mLoadBindData != null) mLoadBindData.cancel(true);
	       mHandler.removeMessages(1);
	    	super.onDestroy();
	    }

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false tells the framework not to store the new value for any preference this
		// listener is attached to.
		return false;
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		
		if (preference.getKey().equals("play_down")) {
            // The checkbox has already stored its new state by the time this runs, so the value
            // read here is the one just chosen and is mirrored through ToolUtil.writeSetting.
            play_down = sharedPreferences.getBoolean("play_down", play_down);
			if (play_down) {
				ToolUtil.writeSetting("play_down", ringtone_set.this,"play_down", true);
			}
			if (play_down == false) {
				ToolUtil.writeSetting("play_down", ringtone_set.this,"play_down", false);
			}
		}
		
		if (preference.getKey().equals("play_delete")) {
			if (!ToolUtil.isExistSdcard()) {
				ToolUtil.showToast(ringtone_set.this,getResources().getString(R.string.SD_Not));
			} else {
		       	// The suffix picks which files go: ".mp3" for downloaded ringtones here, ".amr"
		       	// for recordings below.
		       	showDeleteDialog("删除所有铃声","删除所有已下载铃声？",".mp3");
			}
		}
		
		if (preference.getKey().equals("MediaRecorder_delete")) {
			if (!ToolUtil.isExistSdcard()) {
				ToolUtil.showToast(ringtone_set.this,getResources().getString(R.string.SD_Not));
			} else {
				showDeleteDialog("删除所有录音","删除所有录音?",".amr");
			}
		}
		
		if (preference.getKey().equals("code_down")) {
			// Without network info the click does nothing at all, with no message shown.
			if(ToolUtil.checkNetworkInfo(ringtone_set.this) != null){
				// Only when HomeActivity.upda is true does a check start; otherwise a "please
				// wait" toast is shown.
				if(HomeActivity.upda){
					ToolUtil.showProgressDialog(ringtone_set.this, "正在检测最新版..");
		        	// A new task is made per click and kept in mLoadBindData so onDestroy can
		        	// cancel the latest one.
		        	mLoadBindData = new LoadBindData(mHandler,ringtone_set.this);
					mLoadBindData.execute();
				}else{
					ToolUtil.showToast(ringtone_set.this, "正在更新,请稍候操作!");
				}
			}
		}
		
		if(preference.getKey().equals("start_code")){
			start_code = sharedPreferences.getBoolean("start_code", start_code);
			if (start_code) {
				// Switching on first clears the "start_code_start" data, then stores true.
				ToolUtil.clearData("start_code_start", ringtone_set.this);
				ToolUtil.writeSetting("start_code", ringtone_set.this,"start_code", true);
			}
			if (!start_code) {
				ToolUtil.writeSetting("start_code", ringtone_set.this,"start_code", false);
			}
		}
		
		// Passing the click on to super keeps the framework's default handling for every key.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * The match is a case-sensitive endsWith, so ".mp3" accepts "a.mp3" but not "a.MP3".
	 */
	static class SuffixFilter implements FilenameFilter {
		private String suffix;

		public SuffixFilter(String suffix) {
			this.suffix = suffix;
		}

		public boolean accept(File dir, String filename) {
			return filename.endsWith(suffix);
		}
	}

	/**
	 * Runs on the worker thread started by showDeleteDialog. It deletes every regular file in
	 * ToolUtil.audio_dir whose name ends with the suffix, then closes the progress dialog whether
	 * or not anything matched. Paths are joined by plain concatenation, so audio_dir must end with
	 * a separator.
	 */
	public void deleteFiles(String suffix) {
		localList = new ArrayList();
		// 收集指定后缀的文件
		File dir = new File(ToolUtil.audio_dir);
		// File.list returns null when the folder is missing or not a directory, which the loop
		// below treats as empty.
		String[] names = dir.list(new SuffixFilter(suffix));
		// A folder that is missing or cannot be listed has nothing to delete.
		for (String fileName : names == null ? new String[0] : names) {
			localMap = new HashMap(); // 实例化map
			// strDrill returns the same characters, so the stored name equals the listed name.
			localMap.put("amrFileName", strDrill(fileName));
			localList.add(localMap);
		}
		if (localList.size() > 0) {
			for (int i = 0; i < localList.size(); i++) {
				String fileName = (String) ((HashMap) localList.get(i))
						.get("amrFileName");
				File fs = new File(ToolUtil.audio_dir + fileName);
				// The exists and isFile checks skip a subfolder whose name happens to end in the
				// suffix. The result of delete is not checked.
				if (fs.exists()) {
					if (fs.isFile()) {
						fs.delete();
					}
				}
			}
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
	      	}
		} else {
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
	      	}
		}
	}

	/**
	 * substring(0, length) yields a string with the same characters as str, e.g. "a.mp3" stays
	 * "a.mp3".
	 */
	public static String strDrill(String str) {
		return str.substring(0, str.length());
	}

	public void showDeleteDialog(String title,String mess,final String suffix) {
		dlg = new AlertDialog.Builder(ringtone_set.this)
				.setTitle(title)
				.setMessage(mess)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									// Playback is stopped before deleting. Any exception,
									// including a missing service, is swallowed so the deletion
									// still starts.
									IRS.PlayStop();
								} catch (Exception e) {
								}
								// Indeterminate and not cancelable, so it stays up until deleteFiles
								// dismisses it.
								mProgressDialog = ProgressDialog.show(ringtone_set.this, null, "正在删除,请稍候...",true, false);
								mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar_));
								ToolUtil.onRes=true;
								// The deletion runs off the UI thread. An exception thrown inside
								// deleteFiles is swallowed here.
								new Thread(new Runnable() {
									public void run() {
										try{
											deleteFiles(suffix);
										}catch(Exception ex){}
									}
								}).start();
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create(); 
		dlg.show();
	}

	/**
	 * Only what == 1 is handled: msg.obj is cast to updata and shown in an UpgradeDialog together
	 * with the service. Other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updata up = (updata) msg.obj;
				UpgradeDialog gd = new UpgradeDialog(ringtone_set.this,up,IRS);
				gd.createAlert().show();
				break;
			}
		}
	};
}
