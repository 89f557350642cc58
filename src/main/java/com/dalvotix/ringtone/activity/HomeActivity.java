/*
 * The app's home screen: a grid of image tiles, each of which plays a shake animation and opens
 * another screen, plus an options menu. onCreate binds to RingtoneService, and mConnection passes
 * the binder to the application object. When a network is present and the "start_code" preference
 * is on, it also starts LoadBindData with mHandler. mHandler turns a what == 1 message carrying an
 * updata into an UpgradeDialog. Leaving by a confirmed Back or the Exit menu item follows one
 * path: finish, unbind, clear RingtoneService.outthread, and send the session statistics on a
 * background thread.
 */
package com.dalvotix.ringtone.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.dalvotix.ringtone.DESPlus;
import com.dalvotix.ringtone.MyApplication;
import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.ToolUtil;
import com.dalvotix.ringtone.dialog.UpgradeDialog;
import com.dalvotix.ringtone.updata;
import com.dalvotix.service.IRingtoneService;
import com.dalvotix.service.LoadBindData;
import com.dalvotix.service.RingtoneService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

import java.util.List;

public class HomeActivity extends Activity {
 	private List netlists;
 	private ProgressDialog mProgressDialogMessage;
 	private MyApplication MyApp;
	private ImageButton ib01, ib02, ib03, ib04, ib05, ib06, ib07, ib08, ib09,
	ib10, ib11, ib12, ib13, ib14, ib15, ib16, ibhelp;
    LinearLayout linearLayout1,linearLayout2,linearLayout3,linearLayout4,linearLayout5,linearLayout6,linearLayout7,linearLayout8;
	public static boolean upda = true;
	/**
	 * Set by mConnection. It is null until onServiceConnected runs and again after a disconnect,
	 * so anything that reads it, such as mHandler, may get null.
	 */
	private IRingtoneService IRS;
	LoadBindData mLoadBindData;
	/**
	 * Loaded once in onCreate, and the same Animation object is shared by every tile.
	 */
	private Animation shake;
	private Context con;
	private boolean stop;
	private String Name,Url;
	/**
	 * Back-press state. 0 means the next Back only warns; 1 means a Back within the 2500 ms window
	 * exits. resetExitKeyLater() resets it to 0. It is static, so it is shared by every instance of
	 * this screen.
	 */
	private static int exitKeyState = 0;
	/**
	 * Receives what == 1 from resetExitKeyLater() when the exit window ends, and drops any other
	 * queued what == 1 messages.
	 */
	private static Handler exitHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
                /* 取消线程消息处理队列  */  
               this.removeMessages(1);  
				break;
			}
		}
    };
    @Override
	public void onCreate(Bundle savedInstanceState) {
		//去掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The cast only works if the manifest names MyApplication as the application class;
        // otherwise onCreate throws a ClassCastException.
        MyApp=(MyApplication)getApplication();
    	// One receiver is registered once per action. The single unregisterReceiver in onDestroy
    	// removes all four. Only the headset and ToolUtil.EndStart actions have branches in
    	// onReceive; the other two arrive and do nothing.
    	registerReceiver(mReceiver, new IntentFilter(ToolUtil.UP));
    	registerReceiver(mReceiver, new IntentFilter(ToolUtil.end));
    	registerReceiver(mReceiver, new IntentFilter(ToolUtil.EndStart));
    	registerReceiver( mReceiver, new IntentFilter( Intent.ACTION_HEADSET_PLUG));
        con=this;
		Intent ids = new Intent();
		ids.setClass(HomeActivity.this, RingtoneService.class);
		// BIND_AUTO_CREATE starts the service if it is not running. The bind is asynchronous, so
		// IRS stays null until onServiceConnected is called on a later main-thread turn.
		bindService(ids, mConnection, BIND_AUTO_CREATE);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        // The update check needs a non-null result from ToolUtil.checkNetworkInfo and a true
        // "start_code" flag in the "start_code" preferences file. The flag defaults to false, so
        // on a first run with no key nothing is fetched.
        if(ToolUtil.checkNetworkInfo(this)!= null){
        	 //检查应用更新,如果开启了开关
        	SharedPreferences settings = this.getSharedPreferences("start_code",MODE_PRIVATE);
            boolean value = settings.getBoolean("start_code", false);
            if(value==true){
        	 mLoadBindData = new LoadBindData(mHandler,this);
        	 // Runs with an empty argument array. Any result comes back through mHandler, not
        	 // through a return value here.
        	 mLoadBindData.execute(new String[0]);
            }
    	}
		// Umeng analytics and online configuration are set up on every creation, including
		// recreations such as rotation.
		MobclickAgent.onError(this);  
		MobclickAgent.updateOnlineConfig(this);
		//反馈消息更新
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		stop = true;
		// Must run before the listeners below are attached; otherwise every ib field would still
		// be null.
		findView();
		linearLayout1=(LinearLayout)findViewById(R.id.linearLayout01);
		linearLayout2=(LinearLayout)findViewById(R.id.linearLayout2);
		linearLayout3=(LinearLayout)findViewById(R.id.linearLayout3);
		linearLayout4=(LinearLayout)findViewById(R.id.linearLayout4);
		linearLayout5=(LinearLayout)findViewById(R.id.linearLayout5);
		linearLayout6=(LinearLayout)findViewById(R.id.linearLayout6);
		linearLayout7=(LinearLayout)findViewById(R.id.linearLayout7);
		linearLayout8=(LinearLayout)findViewById(R.id.linearLayout8);
		 
		// ToolUtil.getHeight is evaluated again for each comparison. The three bands do not
		// overlap: 854–959 gives rows 90 px high, 960–1279 gives 100 px, and 1280 or more gives
		// 140 px. A height of 1280 matches only the last block; below 854 the layout file's
		// heights stay.
		if(ToolUtil.getHeight(this)>=854&&ToolUtil.getHeight(this)<960){
			 LayoutParams lp = new LinearLayout.LayoutParams( 
					 LayoutParams.FILL_PARENT, 90);
			linearLayout1.setLayoutParams(lp);
			linearLayout2.setLayoutParams(lp);
			linearLayout3.setLayoutParams(lp);
			linearLayout4.setLayoutParams(lp);
			linearLayout5.setLayoutParams(lp);
			linearLayout6.setLayoutParams(lp);
			linearLayout7.setLayoutParams(lp);
			linearLayout8.setLayoutParams(lp);
		}
		if(ToolUtil.getHeight(this)>=960&&ToolUtil.getHeight(this)<1280){
			LayoutParams lp = new LinearLayout.LayoutParams( 
					LayoutParams.FILL_PARENT, 100);
			linearLayout1.setLayoutParams(lp);
			linearLayout2.setLayoutParams(lp);
			linearLayout3.setLayoutParams(lp);
			linearLayout4.setLayoutParams(lp);
			linearLayout5.setLayoutParams(lp);
			linearLayout6.setLayoutParams(lp);
			linearLayout7.setLayoutParams(lp);
			linearLayout8.setLayoutParams(lp);
		}
		if(ToolUtil.getHeight(this)>=1280){
			LayoutParams lp = new LinearLayout.LayoutParams( 
					LayoutParams.FILL_PARENT, 140);
			linearLayout1.setLayoutParams(lp);
			linearLayout2.setLayoutParams(lp);
			linearLayout3.setLayoutParams(lp);
			linearLayout4.setLayoutParams(lp);
			linearLayout5.setLayoutParams(lp);
			linearLayout6.setLayoutParams(lp);
			linearLayout7.setLayoutParams(lp);
			linearLayout8.setLayoutParams(lp);
		}
		Resources res =getResources(); 
		// ib04's image is replaced in code on every creation, whatever the layout file sets.
		ib04.setImageDrawable(res.getDrawable(R.drawable.fen044));
		// Tiles ib01 to ib14 share one pattern: shake, set stop, and open lvWithButtonExt with two
		// string extras. "Iname" is the two-digit tile number. "name" is a separate per-tile value
		// that does not follow tile order (01 sends "6", 02 sends "21").
		ib01.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ib01.startAnimation(shake);
        	stop = true;

			Intent in = new Intent(HomeActivity.this, lvWithButtonExt.class);
			in.putExtra("name", "6");
			 in.putExtra("Iname", "01");
			startActivity(in);
			}
		});
		ib02.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ib02.startAnimation(shake);
        	stop = true;
			Intent in = new Intent(HomeActivity.this, lvWithButtonExt.class);
			in.putExtra("name", "21");
			in.putExtra("Iname", "02");
			startActivity(in);
			}
		});
		ib03.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ib03.startAnimation(shake);
        	stop = true;
			Intent in = new Intent(HomeActivity.this, lvWithButtonExt.class);
			in.putExtra("name", "8");
			in.putExtra("Iname", "03");
			startActivity(in);
			}
		});
		ib04.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ib04.startAnimation(shake);
        	stop = true;
			Intent in = new Intent(HomeActivity.this, lvWithButtonExt.class);
			in.putExtra("name", "23");
			in.putExtra("Iname", "04");
			startActivity(in);
			}
		});
		ib05.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ib05.startAnimation(shake);
        	stop = true;
			Intent in = new Intent(HomeActivity.this, lvWithButtonExt.class);
			in.putExtra("name", "10");
			in.putExtra("Iname", "05");
			startActivity(in);
			}
		});
		ib06.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ib06.startAnimation(shake);
        	stop = true;
			Intent in = new Intent(HomeActivity.this, lvWithButtonExt.class);
			in.putExtra("name", "11");
			in.putExtra("Iname", "06");
			startActivity(in);
			}
		});
		ib07.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ib07.startAnimation(shake);
        	stop = true;
			Intent in = new Intent(HomeActivity.this, lvWithButtonExt.class);
			in.putExtra("name", "12");
			in.putExtra("Iname", "07");
			startActivity(in);
			}
		});
		ib08.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ib08.startAnimation(shake);
        	stop = true;
			Intent in = new Intent(HomeActivity.this, lvWithButtonExt.class);
			in.putExtra("name", "13");
			in.putExtra("Iname", "08");
			startActivity(in);
			}
		});
		ib09.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ib09.startAnimation(shake);
        	stop = true;
			Intent in = new Intent(HomeActivity.this, lvWithButtonExt.class);
			in.putExtra("name", "14");
			in.putExtra("Iname", "09");
			startActivity(in);
			}
		});
		ib10.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ib10.startAnimation(shake);
        	stop = true;
			Intent in = new Intent(HomeActivity.this, lvWithButtonExt.class);
			in.putExtra("name", "15");
			in.putExtra("Iname", "10");
			startActivity(in);
			}
		});
		ib11.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ib11.startAnimation(shake);
        	stop = true;
			Intent in = new Intent(HomeActivity.this, lvWithButtonExt.class);
			in.putExtra("name", "16");
			in.putExtra("Iname", "11");
			startActivity(in);
			}
		});
		ib12.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ib12.startAnimation(shake);
        	stop = true;
			Intent in = new Intent(HomeActivity.this, lvWithButtonExt.class);
			in.putExtra("name", "17");
			in.putExtra("Iname", "12");
			startActivity(in);
			}
		});
		ib13.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ib13.startAnimation(shake);
        	stop = true;
			Intent in = new Intent(HomeActivity.this, lvWithButtonExt.class);
			in.putExtra("name", "18");
			in.putExtra("Iname", "13");
			startActivity(in);
			}
		});
		ib14.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ib14.startAnimation(shake);
        	stop = true;
			Intent in = new Intent(HomeActivity.this, lvWithButtonExt.class);
			in.putExtra("name", "19");
			in.putExtra("Iname", "14");
			startActivity(in);
			}
		});
		// setClassName makes this intent explicit, so it goes straight to ringtone_Import in the
		// package named by R.string.class_package, with no chooser. Unlike the list tiles, it does
		// not touch stop.
		ib15.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ib15.startAnimation(shake);
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("audio/*");
			intent.setClassName(getResources().getString(R.string.class_package), "com.dalvotix.ringtone.activity.ringtone_Import");
			startActivity(intent);
			}
		});
		// Opens Tab on "tab1". The menu's downloaded and recorded items open the same screen with
		// the same "Iname" but on "tab3" and "tab2".
		ib16.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			ib16.startAnimation(shake);
			Intent in = new Intent(HomeActivity.this, Tab.class);
			in.putExtra("Iname", "16");
			in.putExtra("tab", "tab1");
			startActivity(in);
			}
		});
		// The help button is the only button without the shake animation.
		ibhelp.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			Intent in = new Intent(HomeActivity.this, help.class);
			startActivity(in);
			}
		});
    }
	@Override
	public void onStart() {
	
	    super.onStart();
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
	public void onStop() {
	    super.onStop();
	}
	/**
	 * Only Back is handled here. The first press only shows the toast, arms the 2500 ms window and
	 * returns false without calling super, so the screen stays. A second press inside the window
	 * runs the exit path and then passes the key to super. Every other key goes straight to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnOut = false;	
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:{
			if(exitKeyState==0){
				Toast.makeText(HomeActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitKeyState=1;
				resetExitKeyLater();
				break;
			}
			// finish comes before unbindService, so by the time onDestroy runs isFinishing() is
			// true and it skips its own unbind. The connection is unbound only once.
			HomeActivity.this.finish();
			unbindService(mConnection);
			RingtoneService.outthread = false;
			// 上报退出统计数据
			ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        	NetworkInfo info = cManager.getActiveNetworkInfo();
        	if( info != null && info.isAvailable()){
				new Thread( new Runnable(){
					public void run(){
						String tStartTime = ToolUtil.getPrefValue(HomeActivity.this,ToolUtil.STARTTIME);
						String tUserName = ToolUtil.getPrefValue(HomeActivity.this,ToolUtil.USERNAME);
						// An empty stored user name falls back to the device id. If DES encryption
						// throws, tSN stays the empty string and the log call still happens.
						if ( tUserName.length() <=0 )
						  tUserName = ToolUtil.getDeviceId(HomeActivity.this);
						String tSN="";
						try {
							DESPlus des = new DESPlus();
							tSN = des.encrypt(tUserName);
						} catch ( Exception ex){
						}
						ToolUtil.log(tStartTime,ToolUtil.getCurDate(),tUserName,tSN);
						// STARTTIME is cleared only after the log call returns, on the background
						// thread, which may finish after the activity is gone.
						ToolUtil.writePrefValue(HomeActivity.this,ToolUtil.STARTTIME,"");
					}
				}).start();
			}
			returnOut = super.onKeyDown(keyCode, event);
			break;
		}
		default:{
			returnOut = super.onKeyDown(keyCode, event);
		}
		}
		
		return returnOut;
	}
	/**
	 * Each call starts a new thread that sleeps 2500 ms. Because the reset sits in finally,
	 * exitKeyState goes back to 0 even if the sleep is interrupted. The what == 1 message is sent
	 * after the reset.
	 */
	private static void resetExitKeyLater(){
		Thread th = new Thread(){
			
			public void run(){
				try{    
					sleep(2500);
				} catch (InterruptedException e){
				    e.printStackTrace();
				} finally{
					exitKeyState=0;
				    Message msg = new Message();    
				    msg.what = 1;    
				    exitHandler.sendMessage(msg);     
				}
			}
		};
		th.start();
	}
	// 查找界面控件
	public void findView() {
		ib01 = (ImageButton) findViewById(R.id.ib01);
		ib02 = (ImageButton) findViewById(R.id.ib02);
		ib03 = (ImageButton) findViewById(R.id.ib03);
		ib04 = (ImageButton) findViewById(R.id.ib04);
		ib05 = (ImageButton) findViewById(R.id.ib05);
		ib06 = (ImageButton) findViewById(R.id.ib06);
		ib07 = (ImageButton) findViewById(R.id.ib07);
		ib08 = (ImageButton) findViewById(R.id.ib08);
		ib09 = (ImageButton) findViewById(R.id.ib09);
		ib10 = (ImageButton) findViewById(R.id.ib10);
		ib11 = (ImageButton) findViewById(R.id.ib11);
		ib12 = (ImageButton) findViewById(R.id.ib12);
		ib13 = (ImageButton) findViewById(R.id.ib13);
		ib14 = (ImageButton) findViewById(R.id.ib14);
		ib15 = (ImageButton) findViewById(R.id.ib15);
		ib16 = (ImageButton) findViewById(R.id.ib16);
		ibhelp = (ImageButton) findViewById(R.id.ibhelp);	

	}
	//菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// All items are in group 1 with ids 289 to 294. The order values put feedback (order 4)
		// before recommendations (order 5), although their ids run the other way.
		menu.add(1, 289, 1, "已下载").setIcon(getResources().getDrawable(android.R.drawable.stat_sys_download_done));
		menu.add(1, 290, 2, "已录制").setIcon(getResources().getDrawable(android.R.drawable.ic_popup_reminder));
		menu.add(1, 291, 3, "分享给朋友").setIcon(getResources().getDrawable(android.R.drawable.ic_menu_share));
		menu.add(1, 292, 5, "精彩推荐").setIcon(getResources().getDrawable(android.R.drawable.ic_menu_more));
		menu.add(1, 293, 4, "反馈").setIcon(getResources().getDrawable(R.drawable.meun_feedback));
		menu.add(1, 294, 6, "退出").setIcon(getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
		return true;
	}
	//菜单
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		// Returns true for every item, including ids not listed, so no selection is passed on to
		// the superclass.
		switch (item.getItemId()){
			case 289:
				Intent in = new Intent(HomeActivity.this, Tab.class);
				in.putExtra("Iname", "16");
				in.putExtra("tab", "tab3");
				startActivity(in);
				break;
			case 290:
				Intent ins = new Intent(HomeActivity.this, Tab.class);
				ins.putExtra("Iname", "16");
				ins.putExtra("tab", "tab2");
				startActivity(ins);
				break;
			case 291:
				//分享给朋友
				Intent it=new Intent(Intent.ACTION_SEND);
				it.setType("text/plain");
				it.putExtra(Intent.EXTRA_TEXT, 
						getResources().getString(R.string.Share_Mess));
				startActivity(Intent.createChooser(it,"使用以下内容"));
				break;
			case 293:
				//反馈
				UMFeedbackService.openUmengFeedbackSDK(this);
				break;
			case 292:
				// Recommendations need a network. ToolUtil.MoreApp decides between the
				// MoreAppUMeng and MoreApp screens; with no network only a toast is shown.
				if(ToolUtil.checkNetworkInfo(this)!= null){
					Intent insdd ;
					if(ToolUtil.MoreApp(this))
					 insdd = new Intent(HomeActivity.this,MoreAppUMeng.class);
					else
					 insdd = new Intent(HomeActivity.this,MoreApp.class);
					startActivity(insdd);
				}else
					ToolUtil.showToast(this,"未发现可用网络,请检查网络设置");
				break;
			case 294:
				// The same exit sequence as a confirmed Back press, but it runs at once with no
				// second-press window and does not call super.onKeyDown.
				HomeActivity.this.finish();
				unbindService(mConnection);
				RingtoneService.outthread = false;
				// 上报退出统计数据
				ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	        	NetworkInfo info = cManager.getActiveNetworkInfo();
	        	if( info != null && info.isAvailable()){
					new Thread( new Runnable(){
						public void run(){
							String tStartTime = ToolUtil.getPrefValue(HomeActivity.this,ToolUtil.STARTTIME);
							String tUserName = ToolUtil.getPrefValue(HomeActivity.this,ToolUtil.USERNAME);
							if ( tUserName.length() <=0 )
							  tUserName = ToolUtil.getDeviceId(HomeActivity.this);
							String tSN="";
							try {
								DESPlus des = new DESPlus();
								tSN = des.encrypt(tUserName);
							} catch ( Exception ex){
							}
							ToolUtil.log(tStartTime,ToolUtil.getCurDate(),tUserName,tSN);
							ToolUtil.writePrefValue(HomeActivity.this,ToolUtil.STARTTIME,"");
						}
					}).start();

				}
				break;
			}

			return true;
	}
   //广播 部分
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		   @Override
		   public void onReceive( Context context,  Intent intent) {
			    if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
			     intent.getIntExtra("state", 0);
			    }
			    if(intent.getAction().equals(ToolUtil.EndStart)) {
			    	try{
			    		ToolUtil.showToast(context, intent.getStringExtra(ToolUtil.EndStart));
			    	}catch(Exception e){
			    		
			    	}
			    } 
		    	
		   }//onReceive
		};
		//广播 部分 END
    /**
     * 绑定Service连接
     * 负责连接 IRingtoneService，执行其中函数
     */
    private ServiceConnection mConnection = new ServiceConnection() {
		// Only IRS is cleared here. MyApp gets no call on disconnect, and onServiceConnected is
		// its only setter in this class.
		public void onServiceDisconnected(ComponentName name) {
		    	IRS = null;
		}
		public void onServiceConnected(ComponentName name, IBinder service) {
		    	// Wraps the binder in the AIDL proxy and shares it through the application object,
		    	// so other screens can reach the service without binding themselves.
		    	IRS = IRingtoneService.Stub.asInterface(service);
		    	MyApp.setMusicService(IRS);
		}
    };
	@Override
	public void onDestroy() {
	    if (mReceiver != null) {
	     unregisterReceiver(mReceiver);
	    }
	    // The exit paths unbind before they finish; a screen destroyed otherwise (rotation, the
	    // system) unbinds here, and its next instance binds anew.
	    if (!isFinishing()) unbindService(mConnection);
	super.onDestroy();
	}
    /**
     * Created during construction on the main thread, so messages from LoadBindData are handled on
     * the main thread, where showing a dialog is allowed. Messages with any what other than 1 are
     * ignored.
     */
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    			case 1:
    				updata up = (updata) msg.obj;
    				// The dialog gets whatever IRS holds when the message arrives, which is null
    				// if the update result comes in before the service connects.
    				UpgradeDialog gd = new UpgradeDialog(HomeActivity.this,up,IRS);
    				gd.createAlert().show();
    				break;
    		}
    	}
    } ;
}
