/*
 * Activity whose options menu offers downloads, settings, recommendations, now-playing and
 * contacts. onCreate caches the playback service from the application, and the menu handlers use
 * it to stop playback or pass it to PlayDialog. The menu is built once with ids 289, 290, 291, 293
 * and 294, and it is pruned each time it is prepared.
 */
package com.dalvotix.ringtone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;

import com.dalvotix.ringtone.MyApplication;
import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.ToolUtil;
import com.dalvotix.ringtone.dialog.PlayDialog;
import com.dalvotix.service.IRingtoneService;

public class MyActivity extends Activity
{ 
	private IRingtoneService IRS; // 播放服务
	private MyApplication MyApp; // Application
    
    
    @Override
    public void onResume() {
    	super.onResume();
    } 
    @Override
   	public void onPause() {
    	super.onPause();
    }
    @Override
    public void onStart() {
    	super.onStart();
    }
    @Override
   	public void onStop() {
    	super.onStop();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Index 3 is the fourth item added, id 293; it is hidden on every preparation. This relies
        // on onCreateOptionsMenu having added at least four items.
        menu.getItem(3).setVisible(false);
    	return true;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Order values 1 to 5 fix the item positions; the ids are dispatched in
        // onMenuItemSelected.
        menu.add(Menu.FIRST,289,1,"已下载").setIcon(getResources().getDrawable(android.R.drawable.stat_sys_download_done));
        menu.add(Menu.FIRST,290,2,"设置").setIcon(getResources().getDrawable(android.R.drawable.ic_menu_preferences));
        menu.add(Menu.FIRST,291,3,"精彩推荐").setIcon(getResources().getDrawable(android.R.drawable.ic_menu_more));
        menu.add(Menu.FIRST,293,4,"正在播放").setIcon(getResources().getDrawable(android.R.drawable.ic_menu_more));
        menu.add(Menu.FIRST,294,5,"联系人").setIcon(getResources().getDrawable(R.drawable.ic_menu_invite));
    	return true;
    }
    @Override 
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
     switch(item.getItemId()) {
          case 289:
   		  // Opens Tab with the "Iname" and "tab" extras, then stops playback; a RemoteException is
   		  // only logged.
   		  Intent in = new Intent(MyActivity.this,Tab.class);
   		  in.putExtra("Iname", "16");
   		  in.putExtra("tab", "tab3");
   		  startActivity(in);
   		  try {
			IRS.PlayStop();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
           break;
          case 290:
        	Intent inss = new Intent(MyActivity.this,ringtone_set.class);
        	startActivity(inss);
           break;
         case 291:
        	 Intent insdd;
        	 // ToolUtil.MoreApp chooses between the Umeng list screen and the web page screen.
        	 if(ToolUtil.MoreApp(this)){
        		 insdd = new Intent(MyActivity.this,MoreAppUMeng.class);	 
        	 }else{
        		 insdd = new Intent(MyActivity.this,MoreApp.class);
        	 }
			startActivity(insdd);
           break;
         case 292:
             // Shares a plain-text message through the system chooser.
             Intent it = new Intent(Intent.ACTION_SEND);  
             it.setType("text/plain");  
             it.putExtra(Intent.EXTRA_TEXT, "我正在使用铃声梦工厂,很棒,很个性,推荐给大家 http://m.ringtone.example/app_more/app_more_Android.html"); 
             startActivity(Intent.createChooser(it,"使用以下内容")); 
             break; 
         case 293:
        	 // The dialog is built from static state on MyApplication (context, handler, current
        	 // item and position), not from this activity; the final flag is false.
        	 PlayDialog pds = new PlayDialog(MyApplication.getContext(),MyApplication.getmHandler(), MyApplication.getmRingtoneList(), IRS, MyApplication.getPos(),false);
        	   pds.show();
        	  break; 
         case 294:
        	 Intent ins1 = new Intent(this,ContactActivity.class);
        	 startActivity(ins1);
        	  break; 
     }
    // Returns true for every item, including ids with no case.
    return true;
	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);   
        MyApp = (MyApplication) this.getApplication();
        // Fetched once here; menu actions 289 and 293 depend on it.
        IRS = MyApp.getmMusicService();
    }
    
   
}
