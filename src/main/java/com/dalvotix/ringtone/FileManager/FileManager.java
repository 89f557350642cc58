/*
 * Browses a storage directory tree, listing subfolders and .amr, .wav and .mp3 files, and hands a
 * tapped audio file to an editing activity named in string resources. getFilesDir produces every
 * listing: the start folder, folder taps, the up bar, the menu and failed opens all go through it.
 * Each call rewrites the shared items, FilePath and upPath fields that the tap handlers read
 * later. The shown folder is saved under the "path" preference when a file is opened or Back is
 * pressed, so the next launch resumes there. When ads are enabled, a poller pads the list by the
 * banner's measured height.
 */
package com.dalvotix.ringtone.FileManager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.ToolUtil;
import com.dalvotix.ringtone.widget.MyAdView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileManager extends Activity {
	/**
	 * Root of the browse tree; getFilesDir compares the requested path with it by string equality
	 * to decide whether to hide the up bar.
	 */
	private String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();	
	private ListView listV;
	private TextView text;
	
	/**
	 * Names shown in the list, sorted; a row position indexes this list, and the tap handler
	 * rebuilds the full path as FilePath + "/" + name.
	 */
	private List<String> items = null;
    private List<String> paths = null;
    /**
     * Folder currently shown; this is also the value saved under the "path" preference.
     */
    private String FilePath = null;
    /**
     * First-dot position that marks a name as hidden: 0 when hiding is on, otherwise a value no
     * name index reaches, so nothing is skipped.
     */
    int hiddenDotIndex=9999999;
    /**
     * One params object is reused across listings for the up bar, so margins set by one listing
     * carry into the next unless overwritten.
     */
    LinearLayout.LayoutParams lp; 
    private Handler mHandler=new Handler();
	LinearLayout linear_filebreak,AdViewlinearLayout,adlinear;
	/**
	 * Parent of the shown folder, set by getFilesDir and opened by the up bar.
	 */
	String upPath;
	AdView adView ;
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
 
        super.onCreate(icicle);
        setContentView(R.layout.main_filemanger);
        findView();
        // Resumes in the folder saved when a file was last opened or Back was pressed; otherwise
        // starts at the storage root.
        String pa=ToolUtil.getPrefValue(FileManager.this,"path");
        if(pa!=""){
        	getFilesDir(pa);
        }else{
        	getFilesDir(rootPath);
        }
        
        onclicks();
    }

    @Override
    public void onDestroy()
    {    	
    	if (adView != null) {
			adView.destroy();
		}
    	 mHandler.removeCallbacks(runnable);
    	 super.onDestroy();
    }
 
	private void findView() {
		listV = (ListView) findViewById(R.id.listV);
		text = (TextView) findViewById(R.id.text);
		linear_filebreak = (LinearLayout) findViewById(R.id.linear_filebreak);
		linear_filebreak.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				getFilesDir(upPath);
				
			}
		});
		lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		adlinear = (LinearLayout) findViewById(R.id.adlinear);
		AdViewlinearLayout = (LinearLayout) findViewById(R.id.AdViewlinearLayout);
		// The banner is created only when ToolUtil.Advertising returns false.
		if (!ToolUtil.Advertising(getApplicationContext())) {
			 adView = new MyAdView(this);
			AdViewlinearLayout.addView(adView);
			adView.loadAd(new AdRequest());
			adView.setAdListener(new AdListener() {
				
				@Override
				public void onReceiveAd(Ad arg0) {
					MobclickAgent.onEvent(FileManager.this, "Advertising_display");
					// A loaded ad starts the height poller 200 ms later, since padding before
					// layout would read a zero height.
					mHandler.postDelayed(runnable, 200);
				}
				
				@Override
				public void onPresentScreen(Ad arg0) {
					
					
				}
				
				@Override
				public void onLeaveApplication(Ad arg0) {
					MobclickAgent.onEvent(FileManager.this, "Ad_Click");
					
				}
				
				@Override
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
					// Without an ad the list gets no bottom padding and any pending poll is
					// cancelled.
					listV.setPadding(0, 0, 0, 0);
					mHandler.removeCallbacks(runnable);
				}
				
				@Override
				public void onDismissScreen(Ad arg0) {
				}
			});
		}
	}
    // Polls until the ad container has a height, then pads the list so the ad does not cover it
    private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			System.out.println(AdViewlinearLayout.getHeight());
			if (AdViewlinearLayout.getHeight()>0) {
				listV.setPadding(0, 0, 0, AdViewlinearLayout.getHeight());
				mHandler.removeCallbacks(runnable);
			}else {
				// Not laid out yet, so it tries again in 200 ms; onDestroy removes any pending
				// run.
				mHandler.postDelayed(runnable, 200);
			}
			
		}
	};
    /**
     * Lists filePath into the shared fields and replaces the adapter; the progress dialog opens
     * and closes within this same call.
     */
    public void getFilesDir(String filePath){
    	ToolUtil.showProgressDialog(FileManager.this, "正在搜寻");
    	items = new ArrayList<String>();
        paths = new ArrayList<String>();
        text.setText(filePath);
        FilePath=filePath;
        File f = new File(filePath);
        // listFiles returns null when the path is not a readable directory, and the list then
        // shows empty.
        File[] files=f.listFiles();
        upPath=f.getParent();
        // At the root the up bar is hidden and its top margin depends on screen height: 320 gives
        // -60, 480 gives -80, and 800, 854, 960 and 1280 give -100. Any other height keeps the
        // margins from the previous listing.
        if (filePath.equals(rootPath)) {
        	linear_filebreak.setVisibility(-1);
        	switch (ToolUtil.getHeight(FileManager.this)) {
				case 320:
					lp.setMargins(0, -60, 0, 20); 
					break;
					
				case 480:
					lp.setMargins(0, -80, 0, 20); 
					break;
				case 1280:
					lp.setMargins(0, -100, 0, 20); 
					break;
				case 960:
					lp.setMargins(0, -100, 0, 20); 
					break;
				case 854:
					lp.setMargins(0, -100, 0, 20); 
					break;
				case 800:
					lp.setMargins(0, -100, 0, 20); 
					break;

				default:
					break;
				}
        	listV.setPadding(0, 0, 0, 0);
        	linear_filebreak.setLayoutParams(lp); 
        }else{	
        	// Inside a subfolder the up bar is shown with a -10 top margin.
        	lp.setMargins(0, -10, 0, 0); 
        	listV.setPadding(0, 0, 0, 0);
        	linear_filebreak.setLayoutParams(lp); 
        	linear_filebreak.setPadding(0, 0, 0, 0);
        	linear_filebreak.setVisibility(View.VISIBLE);
        	
        	
        }
        
        if(files!=null){
        for(File currentFile:files){
        		// With "Hide" set, names starting with a dot are skipped
        		if(ToolUtil.getPrefValues(this, "Hide").equals("Hide")){
        			hiddenDotIndex=0;
        		}else{
        			hiddenDotIndex=9999999;
        		}
        		// With hiding on, ".nomedia" has its first dot at 0 and is skipped, while
        		// "song.mp3" (dot at 4) and "Music" (no dot, -1) are kept.
        		if(currentFile.getName().indexOf(".") != hiddenDotIndex ){
        			
              	// Folders that pass the dot check are listed; files are listed only if the
              	// extension is all lower or all upper case, so "a.mp3" and "a.MP3" show but
              	// "a.Mp3" does not.
              	if(currentFile.isDirectory()){
              		items.add(currentFile.getName());
                    paths.add(currentFile.getPath());
              	}else if(currentFile.getAbsolutePath().endsWith(".amr") || currentFile.getAbsolutePath().endsWith(".AMR")
              			|| currentFile.getAbsolutePath().endsWith(".WAV") || currentFile.getAbsolutePath().endsWith(".wav")
              			|| currentFile.getAbsolutePath().endsWith(".mp3") || currentFile.getAbsolutePath().endsWith(".MP3") ){
              		items.add(currentFile.getName());
        		    paths.add(currentFile.getPath());
              	}
        		}
        }
        
        }
        // Natural String order puts upper-case names first, e.g. "Zed" before "alpha"; items is
        // what the adapter and the tap handler use.
        Collections.sort(items);
        ToolUtil.dismissProgressDialog();
        listV.setAdapter(new MyAdapter(FileManager.this, items,FilePath));
        listV.setDividerHeight(0);
    }
    private void onclicks() {
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position indexes the sorted items list of the current listing.
				File file=new File(FilePath+"/"+items.get(arg2));
				
				if(file.isDirectory()){
					getFilesDir(file.getPath());
				}else if(file.getAbsolutePath().endsWith(".amr") || file.getAbsolutePath().endsWith(".AMR")
						|| file.getAbsolutePath().endsWith(".WAV") || file.getAbsolutePath().endsWith(".wav")
						|| file.getAbsolutePath().endsWith(".mp3") || file.getAbsolutePath().endsWith(".MP3")){
					// Opens the file in the activity named by the two string resources, passing
					// its path as the data URI.
					Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(file.getAbsolutePath()));
					intent.putExtra("was_get_content_intent", true);
					intent.setClassName(getResources().getString(R.string.class_package), getResources().getString(R.string.class_package_name));
					startActivity(intent);
					try{
					// After the editor is started, broadcasts "ringtone_custom" and saves the
					// current folder for the next launch; exceptions here are swallowed.
					Intent i = new Intent("ringtone_custom"); 
		            sendBroadcast(i);
					if(FilePath!=null){
						ToolUtil.writePrefValue(FileManager.this, "path", FilePath);
					}
					
					}catch(Exception e){
					}
				}else{
					
					// Any other file type shows a failure toast and goes back to the root.
					ToolUtil.showToast(FileManager.this, "打开失败");
					getFilesDir(rootPath);
				}
				
			}
			
		});
	}
		@Override 
		  public boolean onCreateOptionsMenu(Menu menu) { 
			    // Item ids are Menu.FIRST and Menu.FIRST + 1.
			    menu.add(1, Menu.FIRST, 1, "显示隐藏文件"); 
			    menu.add(2, Menu.FIRST + 1, 2, "返回根目录"); 
			    return super.onCreateOptionsMenu(menu); 
			  } 
			@Override
		  public boolean onPrepareOptionsMenu(Menu menu) { 
			
			// The first item's title follows the Hide preference each time the menu opens.
			if(ToolUtil.getPrefValues(this,"Hide").equals("Hide")){
    				menu.getItem(0).setTitle("显示隐藏文件");
			}else{
					menu.getItem(0).setTitle("不显示隐藏文件");
				 	}
			return true;
		  } 
			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				switch (item.getItemId()) { 
				case Menu.FIRST: 
					    // Toggles the Hide preference; getFilesDir reads it again for every file,
					    // so relisting the shown folder applies the new setting at once.
					    if(ToolUtil.getPrefValues(this, "Hide") !=""){
					    	ToolUtil.clearData("Hide", this);
					    	hiddenDotIndex = 999999;
					    }else{
					    	ToolUtil.writePrefValues(FileManager.this, "Hide", "Hide");
					    	hiddenDotIndex = 0;
					    }
					    if(text.getText().toString()!=null && text.getText().toString()!=""){
					    	getFilesDir(text.getText().toString());	
							}
							
					    
					    break;
				
				case Menu.FIRST + 1: 
					getFilesDir(rootPath);
				    break;
				}
				return super.onOptionsItemSelected(item); 
			
				
			}
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean invoke=false;
			  // Back saves the shown folder and closes the screen instead of going up a level; the
			  // key is reported as handled either way.
			  if(keyCode==KeyEvent.KEYCODE_BACK){ 
				  try{
					  if(FilePath!=null){
							ToolUtil.writePrefValue(FileManager.this, "path", FilePath);
							finish();
						}
				  }catch(Exception e){
					  
				  }catch(Error e){
					  
				  }
				  	invoke=true;
				}else{
					invoke = super.onKeyDown(keyCode, event);
				}
			  return invoke; 
			} 
			@Override
			public void onResume() {
				super.onResume();
				 
			}
			
			@Override
			public void onPause() {
				super.onPause(); 
				
			} 
}
