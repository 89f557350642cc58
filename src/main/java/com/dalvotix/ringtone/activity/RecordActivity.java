/*
 * Records microphone audio into an AMR file and then offers the recording as a ringtone or alarm.
 * The record button creates the save directories, builds a timestamped path in fname, starts a
 * MediaRecorder kept in the static mr and publishes that path in ToolUtil.recordingPath. The stop
 * button stops and releases the recorder, plays the file through the IRingtoneService held by
 * MyApplication, and opens a choice dialog. Tab reads and resets the static mr and chronometer. A
 * receiver that lives from onCreate to onDestroy turns ToolUtil.mrstop broadcasts into toasts.
 */
package com.dalvotix.ringtone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalvotix.ringtone.MyApplication;
import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.ToolUtil;
import com.dalvotix.ringtone.dialog.isRingtoneDialog;
import com.dalvotix.service.IRingtoneService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class RecordActivity extends Activity {
	/**
	 * Read once in onCreate from ToolUtil.getAvailableBlocks; recording is refused unless it is
	 * above 5.
	 */
	private long sdsize;
	private ImageButton backk;
	/**
	 * Static so that Tab's abort dialog can stop and reset it.
	 */
	public static Chronometer chronometer=null;	
	private ImageView imagev1,imagev2;
	private MyApplication Mapp;
	private Dialog dialog;
	private ImageButton stopButton,recordButton;
	private Animation animation; 
	/**
	 * Non-null from a successful record click until stop, leave or abort releases it; Tab's
	 * back-key handler branches on this.
	 */
	public static MediaRecorder mr = null;
	 /**
	  * Full path of the latest recording, read by the stop handler and by every button of the
	  * choice dialog.
	  */
	 private String fname;
	 private View DialogView;
	 private IRingtoneService IRS;
	 private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(ToolUtil.mrstop)){
					String text=intent.getStringExtra(ToolUtil.mrstop);
					ToolUtil.showToast(RecordActivity.this,text);
				}
			}
		};
	public void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	 public void onPause() {
			MobclickAgent.onPause(this);
			super.onPause();
			
		}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before anything else in onCreate and unregistered in onDestroy, so the pair
		// stays balanced.
		registerReceiver(mBroadcastReceiver, new IntentFilter(ToolUtil.mrstop));
		// Must come before setContentView or the window feature is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(getApplicationContext());
		Mapp  = (MyApplication) getApplication();
		IRS=Mapp.getmMusicService();
		// Keeps the display awake while this screen is shown, so a long recording is not
		// interrupted by screen timeout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.luyin);
        sdsize=ToolUtil.getAvailableBlocks();
        chronometer = (Chronometer) findViewById(R.id.chronometer1);
        chronometer.setFormat("%s");
        
        imagev1 =(ImageView) findViewById(R.id.imageView1);
        imagev2 =(ImageView) findViewById(R.id.imageView2);
		animation = AnimationUtils.loadAnimation(this, R.anim.anim_set);
		// Keeps the images at the animation's last frame after it ends.
		animation.setFillAfter(true);
        
        recordButton = (ImageButton) findViewById(R.id.Button011);
        stopButton = (ImageButton) findViewById(R.id.Button033);
        // Stop stays disabled until a recording starts.
        stopButton.setClickable(false);
        stopButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				stopButton.setClickable(false);
				recordButton.setImageResource(R.drawable.start1);
				stopButton.setImageResource(R.drawable.stop_hui);
				
				// A separate stop animation replaces the running one on both images, and
				// fill-after holds its end pose.
				Animation animation2 = AnimationUtils.loadAnimation(RecordActivity.this, R.anim.anim_stop);
				animation2.setFillAfter(true);
				imagev1.startAnimation(animation2);
				imagev2.startAnimation(animation2);
				animation2.start();
				
				
				// With mr null, as when a failed start calls performClick, only the button and
				// animation reset above runs and no dialog appears.
				if(mr!=null)
				{
					try {
						// stop throws if the recorder never reached the recording state; the
						// exception is caught and mr is still released and cleared below.
						mr.stop();
						// Only reached after a successful stop, so the path no longer names a file
						// still being written.
						ToolUtil.recordingPath="";
					} catch (Exception e) {
		
						e.printStackTrace();
					}
					 // Runs whether or not stop threw, so the native recorder is always freed
					 // here.
					 mr.release();
					 mr=null;
					 try {
						// Playback started here is stopped on every way out of the dialog.
						IRS.PlayStart(fname);
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
					 chronometer.stop();
					 // Setting the base to the current time makes the display read zero.
					 chronometer.setBase(SystemClock.elapsedRealtime());
					 dialog = new Dialog(RecordActivity.this, R.style.dialog);
					 dialog.setContentView(R.layout.ringtone_player);
					 dialog.show();
					
					 Button MyALARM = (Button)dialog.findViewById(R.id.MyALARM);
					 Button ALARMMyRingtone = (Button)dialog.findViewById(R.id.ALARMMyRingtone);
					 Button MyRingtone = (Button)dialog.findViewById(R.id.MyRingtone);
					 
					 // Stops playback, turns the file into a Uri with ToolUtil.getUri and passes
					 // it with the bare name to a non-cancelable isRingtoneDialog.
					 MyRingtone.setOnClickListener(new OnClickListener() {
						
						public void onClick(View arg0) {
							recordButton.setClickable(true);
							File recording=new File(fname);
							// Keeps the text after the last slash, so "a/b/rec.amr" gives
							// "rec.amr".
							String filename=fname.substring(fname.lastIndexOf("/")+1);
							try {
								IRS.PlayStop();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							Uri mUri = ToolUtil.getUri(recording,RecordActivity.this);
						 	isRingtoneDialog ird = new isRingtoneDialog(RecordActivity.this,mUri,filename);
						 	ird.setCancelable(false);
						 	ird.show();					
						 	if(dialog.isShowing())dialog.dismiss();
						}
					});
					 ALARMMyRingtone.setOnClickListener(new OnClickListener() {
							
							public void onClick(View arg0) {
								File recording=new File(fname);
								String filename=fname.substring(fname.lastIndexOf("/")+1);
								try {
									IRS.PlayStop();
								} catch (RemoteException e) {
									e.printStackTrace();
								}
								ToolUtil.ALARMMyRingtone(recording,filename,RecordActivity.this);
							 	if(dialog.isShowing())dialog.dismiss();	
							}
						});
					 MyALARM.setOnClickListener(new OnClickListener() {
							
							public void onClick(View arg0) {
								recordButton.setClickable(true);
								File recording=new File(fname);
								String filename=fname.substring(fname.lastIndexOf("/")+1);
								ToolUtil.setMyALARM(recording,filename,RecordActivity.this);
								if(dialog.isShowing())dialog.dismiss();
								try {
									IRS.PlayStop();
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						});
					 // Dialog dismissal calls this listener, so every button above also re-enables
					 // recording and stops playback through it.
					 dialog.setOnDismissListener(new OnDismissListener() {
							
							public void onDismiss(DialogInterface arg0) {
								recordButton.setClickable(true);
								try {
									IRS.PlayStop();
								} catch (RemoteException e) {
									e.printStackTrace();
								}								
							}
						});
				}
			}
		});
        recordButton.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
		// Both the SD card check and the space check must pass; otherwise only a toast is shown
		// and no state changes.
		if(ToolUtil.isExistSdcard()) {		
				if(sdsize>5){
				stopButton.setClickable(true);
				stopButton.setImageDrawable(getResources().getDrawable(R.drawable.stop));
				recordButton.setClickable(false);
				recordButton.setImageResource(R.drawable.start_hui);
				chronometer.setBase(SystemClock.elapsedRealtime()); //系统开机到现在所经过的毫秒数
				chronometer.start();		
				imagev1.startAnimation(animation);
				imagev2.startAnimation(animation);
				animation.start();
				// mkdir makes one level, so the parent folder is created before second_dir inside
				// it.
				File f = new File(ToolUtil.save_dir+ToolUtil.file_dir+"/");
		    	if(!f.exists()) f.mkdir();
		    	File ff = new File(ToolUtil.save_dir+ToolUtil.file_dir+"/"+ToolUtil.second_dir+"/");
		        if(!ff.exists()) ff.mkdir();
		     	fname = ToolUtil.audio_dir+"5SING_"+DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA))+".amr";
				File file = new File(fname);
				// MediaRecorder requires this order: source, output format, encoder, output file,
				// then prepare and start.
				mr = new MediaRecorder();
				mr.setAudioSource(MediaRecorder.AudioSource.MIC);
				mr.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mr.setOutputFile(file.getAbsolutePath());
				try {
					// A failure here is only logged; an unusable path surfaces from prepare or
					// start below.
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					mr.prepare();
					mr.start();
					// Set only after start succeeds.
					ToolUtil.recordingPath=fname;
				} catch (Exception e) {
					e.printStackTrace();
					// A recorder that cannot start (the microphone busy, the file not writable) is
					// released with its empty file, and the screen goes back as the stop button
					// leaves it.
					mr.release();
					mr=null;
					file.delete();
					chronometer.stop();
					chronometer.setBase(SystemClock.elapsedRealtime());
					// Reuses the stop handler for the button and animation reset; since mr is
					// already null, it skips the dialog.
					stopButton.performClick();
					recordButton.setClickable(true);
					ToolUtil.showToast(RecordActivity.this,"录音失败");
				}
			}else ToolUtil.showToast(RecordActivity.this,"SD卡可用空间不足,无法录音");
			
		}else ToolUtil.showToast(RecordActivity.this,"SD卡不可用,无法录音");			
		}
	});
	}
	  /**
	   * Drops the last four characters, e.g. "clip.amr" becomes "clip"; a string shorter than four
	   * throws.
	   */
	  public static String strDrill(String str) {	        
	        return str.substring(0, str.length() - 4);
	  }
	
	
	 /**
	  * On confirm, stops and releases the recorder, resets the chronometer, stops playback and
	  * finishes, keeping the file; the cancel button just closes the dialog.
	  */
	 public void confirmLeave() {
		 AlertDialog confirm = new AlertDialog.Builder(this)
	 	.setTitle("正在录音,确定退回主页面？").setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
				 try {
					 mr.stop();	
				} catch (Exception e) {
					e.printStackTrace();
				}
				 if(mr!=null) mr.release();
				 mr=null;
				 if(chronometer!=null){
				 chronometer.stop();
				 chronometer.setBase(SystemClock.elapsedRealtime());}
				 recordButton.setClickable(true);
				 try {
					IRS.PlayStop();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				 RecordActivity.this.finish();
			}  
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
			
			}}).create();
			confirm.show();
	 
	 }
	 
	/**
	 * Matches names ending in ".amr" exactly, case-sensitively.
	 */
	static class MyamrFile implements FilenameFilter{
	       public boolean accept(File dir,String name){
	    	   return name.endsWith(".amr");
	       }
	 }

	@Override
	public void onDestroy() {
		if(mBroadcastReceiver!=null)
			this.unregisterReceiver(mBroadcastReceiver);		
		super.onDestroy();
	}
}
