/*
 * Lists the device's contacts with each one's custom ringtone title, and lets a tap set that
 * ringtone. The LoadBindData task loads the contact cursor and showContact binds it, with a view
 * binder that looks up ringtone titles. A tap posts a message to mHandler, which moves the cursor
 * to the tapped row. If the launching intent carried a ringtone URI, assignRingtoneToContact
 * writes it at once; otherwise doPickRingtone opens the system picker and onActivityResult writes
 * the choice, finding the contact through contactId and displayName read before the picker opened.
 * When ads are enabled, a poller pads the list by the banner's height.
 */
package com.dalvotix.ringtone.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;


import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.ToolUtil;
import com.dalvotix.ringtone.widget.ListPageView;
import com.dalvotix.ringtone.widget.MyAdView;
import com.umeng.analytics.MobclickAgent;

public class ContactActivity extends Activity{
	private SimpleCursorAdapter mAdapter;
	private ImageView imageView;
	private boolean mShowAll;
	AdView adView ;
	LoadBindData mLoadBindTask;
	private ListPageView mListView;
	LinearLayout AdViewlinearLayout,linearLayoutimage;
	/**
	 * Ringtone URI of the row being bound, carried from the row_ringtone view to the
	 * row_display_ringtone_name view of the same row.
	 */
	String rowRingtone;
	/**
	 * Read from the tapped row before the picker opens and used again in onActivityResult.
	 */
	String contactId,displayName;
	/**
	 * Ringtone to assign: taken from the launching intent, or briefly the picker's result; null
	 * means a tap opens the picker.
	 */
	private Uri mRingtoneUri;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.text);
		MobclickAgent.onError(getApplicationContext());
		findView();
		mShowAll = false;
	}
	
	public void findView(){
		// A data URI here is never cleared in this mode, so every tap assigns the same ringtone
		// directly.
		mRingtoneUri = getIntent().getData();
		mListView = (ListPageView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(onitem);
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setImageResource(R.drawable.contact);
        initListView();
        linearLayoutimage = (LinearLayout) findViewById(R.id.linearLayoutimage);
		// When ToolUtil.getHeight exceeds 854, the image bar gets a fixed height of 100.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 100);
		if(ToolUtil.getHeight(ContactActivity.this)>854){
			linearLayoutimage.setLayoutParams(lp);
		}
	    AdViewlinearLayout = (LinearLayout) findViewById(R.id.AdViewlinearLayout);
	    // The banner is created only when ToolUtil.Advertising returns false.
	    if (!ToolUtil.Advertising(getApplicationContext())) {
		     adView = new MyAdView(this);
			AdViewlinearLayout.addView(adView);
			adView.loadAd(new AdRequest());
			adView.setAdListener(new AdListener() {
				
				@Override
				public void onReceiveAd(Ad arg0) {
					MobclickAgent.onEvent(ContactActivity.this, "Advertising_display");
					// A loaded ad starts the height poller 200 ms later.
					mHandler.postDelayed(runnable, 200);
				}
				
				@Override
				public void onPresentScreen(Ad arg0) {
					
					
				}
				
				@Override
				public void onLeaveApplication(Ad arg0) {
					MobclickAgent.onEvent(ContactActivity.this, "Ad_Click");
					
				}
				
				@Override
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
					// Without an ad the list gets no bottom padding and any pending poll is
					// cancelled.
					mListView.setPadding(0, 0, 0, 0);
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
			if (AdViewlinearLayout.getHeight()>0) {
				mListView.setPadding(0, 0, 0, AdViewlinearLayout.getHeight());
				mHandler.removeCallbacks(runnable);
			}else {
				// Not laid out yet, so it tries again in 200 ms; onDestroy removes any pending
				// run.
				mHandler.postDelayed(runnable, 200);
			}
			
		}
	};
	/**
	 * Tap messages (what == 1, arg1 the tapped contact's row in the cursor) are handled on the main
	 * thread. They assign directly or open the picker, depending on whether a ringtone URI was given.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Both paths read _ID and DISPLAY_NAME from the cursor's current row, so the
					// cursor must be positioned first.
					mAdapter.getCursor().moveToPosition(msg.arg1);
					if (mRingtoneUri == null) {
						doPickRingtone();
					} else {
						assignRingtoneToContact();
					}
					break;
			}
		}
	};
	/**
	 * Queries contacts off the main thread and reports through progress codes on the main thread:
	 * 6 binds the cursor, while 3 (like 1 and 2) shows a failure toast.
	 */
	public class LoadBindData extends AsyncTask<String, Integer, String> {
		Cursor cursor;
		@Override
		protected void onPreExecute(){
			mListView.setProggressBarVisible(true);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(String... params) {
			try{
               // An empty filter returns every contact.
               cursor = createCursor("");
               publishProgress(6);
			}catch(Exception ex){
				ex.printStackTrace();
				publishProgress(3);
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... errorCode){
			switch(errorCode[0]){
			case 1:
				mListView.setProggressBarVisible(false);
				ToolUtil.showToast(getApplicationContext(), "获取失败");
				break;
			case 2:
				mListView.setProggressBarVisible(false);
				ToolUtil.showToast(getApplicationContext(), "获取失败");
				break;
			case 3:
				mListView.setProggressBarVisible(false);
				ToolUtil.showToast(getApplicationContext(), "获取失败");
				break;
			case 5:
				mListView.setProggressBarVisible(false);
				break;
			case 6:
				// A cancelled task only hides the progress bar.
				if(!isCancelled()){
					showContact(cursor);
					mListView.setProggressBarVisible(false);
				}else{
					mListView.setProggressBarVisible(false);
				}
		    break;
			}
		}
	}
	/**
	 * Starts with an empty adapter while the task loads; showContact replaces it with one over the
	 * loaded cursor.
	 */
	private void initListView() {
		mAdapter = new SimpleCursorAdapter(this, R.layout.contact_row, null,
				new String[] {
			ContactsContract.Contacts.CUSTOM_RINGTONE, 
			Contacts.PeopleColumns.DISPLAY_NAME,
			Contacts.PeopleColumns.DISPLAY_NAME},
			new int[] { R.id.row_ringtone,R.id.row_display_name,R.id.row_display_ringtone_name }
		);
		mListView.setAdapter(mAdapter);
		mListView.setSelection(1);
		mLoadBindTask = new LoadBindData();
		mLoadBindTask.execute();
	}
	private void setText(TextView tv, String cursor) {
		tv.setText(cursor);
	}
	/**
	 * Returns the TITLE of the first row at uri in title_key order, or 默认 when the query gives
	 * null or no rows; the cursor is closed even if reading the column throws.
	 */
	public String getRingtoneTitle(Context context, String uri){
			ContentResolver res = context.getContentResolver();
			Cursor c = res.query(Uri.parse(uri), null, null, null, "title_key");
			 String id="默认";
			  try {
			  if (c != null && c.getCount()>0)
			    {
				  c.moveToFirst();
				  id = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));	
			    }
			  } finally {
				  if (c != null) c.close();
			  }
			  return id;
	}
	
	private boolean isEclairOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}
	/**
	 * API 5 and later use the ContactsContract contacts URI, older releases the legacy People URI;
	 * callers append the contact id to either one.
	 */
	private Uri getContactContentUri() {
		return isEclairOrLater() ?
				ContactsContract.Contacts.CONTENT_URI:
				Contacts.People.CONTENT_URI;
	}
	/**
	 * Writes mRingtoneUri as the current row's custom ringtone, then toasts the ringtone title
	 * together with the contact's name.
	 */
	private void assignRingtoneToContact() {
		Cursor c = mAdapter.getCursor();
		int dataIndex = c.getColumnIndexOrThrow(ContactsContract.Data._ID);
		contactId = c.getString(dataIndex);
		dataIndex = c.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME);
		displayName = c.getString(dataIndex);
		// Set the contact's ringtone
		Uri uri = Uri.withAppendedPath(getContactContentUri(), contactId);
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, mRingtoneUri.toString());
		getContentResolver().update(uri, values, null, null);
		
		String message = new StringBuilder(String.valueOf(getRingtoneTitle(getApplicationContext(),mRingtoneUri.toString()))).append(",成功分配到：").append(displayName).toString();
		
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		ToolUtil.onCreateMediaScanner(this, null);
	}

	/**
	 * A non-empty filter matches names containing it, e.g. "an" becomes LIKE '%an%'; null or empty
	 * matches all. Starred contacts come first, then the most contacted, the most recent, and
	 * finally names in ascending order.
	 */
	private Cursor createCursor(String filter) {
		String selection = null;
		String[] selectionArgs = null;
		if (filter != null && filter.length() > 0) {
			selection = "(DISPLAY_NAME LIKE ?)";
			selectionArgs = new String[] { "%" + filter + "%" };
		}
		Cursor cursor = managedQuery(
			getContactContentUri(),
			new String[] {
				Contacts.People._ID,
					ContactsContract.Contacts.CUSTOM_RINGTONE,
					Contacts.PeopleColumns.DISPLAY_NAME,
					Contacts.PeopleColumns.LAST_TIME_CONTACTED,
					Contacts.People.STARRED,
					Contacts.PeopleColumns.TIMES_CONTACTED
			},
			selection,
			selectionArgs,
			"STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC, DISPLAY_NAME ASC");
		Log.i("Ringdroid", cursor.getCount() + " contacts");
		return cursor;
	}

	/**
	 * Opens the system ringtone picker for the current row with request code 10, which
	 * onActivityResult matches.
	 */
	private void doPickRingtone() {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		// Show only ringtones
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_RINGTONE);

		Cursor c = mAdapter.getCursor();
		int dataIndex = c.getColumnIndexOrThrow(ContactsContract.Data._ID);
		contactId = c.getString(dataIndex);
		dataIndex = c.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME);
		displayName = c.getString(dataIndex);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,"为\"" + displayName + "\"设置来电铃声");
		// Allow user to pick 'Default'
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,true);
		// Don't show 'Silent'
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,false);
		// Current selected ringtone
		dataIndex = c.getColumnIndexOrThrow(ContactsContract.Contacts.CUSTOM_RINGTONE);
		// Preselects the contact's current ringtone, or the phone's default ringtone when the
		// contact has none.
		String name = c.getColumnName(dataIndex);
		String value = c.getString(dataIndex);
		if(name.equals("custom_ringtone")){
			if(value!=null && value.length()>0){
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
						Uri.parse(value));
			}else{
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
						RingtoneManager.getActualDefaultRingtoneUri(this,
								RingtoneManager.TYPE_RINGTONE));
			}
		}

		startActivityForResult(intent, 10);
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A cancelled pick changes nothing; mRingtoneUri stays null, so the next tap opens the
    	// picker again.
    	if (resultCode != RESULT_OK || data==null) {
    		return;
    	}
    	switch(requestCode) { 
    	case 10: 
    		mRingtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (mRingtoneUri != null){
            	// Picking "Default" returns the settings alias. It is resolved to the actual
            	// default ringtone URI, so the contact stores a concrete sound and the toast can
            	// look up its title. With no default set, the contact's ringtone is cleared, so it
            	// follows the phone's default, and the toast says 默认.
            	if (mRingtoneUri.equals(Settings.System.DEFAULT_RINGTONE_URI)) {
					mRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
				}
            	// contactId is the one saved by doPickRingtone for the row that opened the picker.
            	Uri uri = Uri.withAppendedPath(getContactContentUri(), contactId);
    			ContentValues values = new ContentValues();
    			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, mRingtoneUri == null ? null : mRingtoneUri.toString());
    			getContentResolver().update(uri, values, null, null);
    			
    			String message = new StringBuilder(mRingtoneUri == null ? "默认" : getRingtoneTitle(getApplicationContext(),mRingtoneUri.toString())).append(",成功分配到：").append(displayName).toString();
    			
    			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    		}
    		// The pick was for this contact alone: the next tap opens the picker again.
    		mRingtoneUri = null;
    		break; 
    	default: 
    		break;
    	} 

    }    
	/**
	 * List positions are one ahead of cursor rows: tapping position 3 moves the cursor to row 2.
	 */
	public AdapterView.OnItemClickListener onitem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			msg.arg1 = position - 1;
			mHandler.sendMessage(msg);
		}
	};
	public void showContact(Cursor cursor){
		// The from and to arrays pair by position: the ringtone column feeds row_ringtone, and the
		// name column feeds both name views.
		mAdapter = new SimpleCursorAdapter(this, R.layout.contact_row, cursor,
				new String[] {
			ContactsContract.Contacts.CUSTOM_RINGTONE, 
			Contacts.PeopleColumns.DISPLAY_NAME,
			Contacts.PeopleColumns.DISPLAY_NAME},
			new int[] { R.id.row_ringtone,R.id.row_display_name,R.id.row_display_ringtone_name }
		);
		mListView.setAdapter(mAdapter);
		 mListView.setProggressBarVisible(false);
		 // Views are bound in the order of the to array, so row_ringtone records rowRingtone
		 // before row_display_ringtone_name reads it for the same row.
		 mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
	              public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
	                  int viewId = view.getId();
	                  final String column_name = cursor.getColumnName(columnIndex);
	                  String value = cursor.getString(columnIndex);
	                  if(viewId==R.id.row_ringtone){
	                	  // Remember the row's ringtone so the ringtone-name view bound next can show its title
	                	  if(value!=null&& value.length()>0){
	                		  rowRingtone = value;
	                		  view.setVisibility(View.VISIBLE);
	                	  }else{
	                		  rowRingtone = null;
	                		  view.setVisibility(View.INVISIBLE);
	                	  }
	                	  return true;
	                  }else if(viewId == R.id.row_display_ringtone_name){	                	                	 		  
	                	  if (rowRingtone != null && rowRingtone.length() > 0) {
		                	    // If the title lookup fails, the text stays 默认.
		                	    String title ="默认";
		                		try {
		                			title = getRingtoneTitle(ContactActivity.this, rowRingtone);
		                		} catch (Exception e) {
		                			
		                		}
		  						setText(((TextView) view), title);
		                      }else{
		                    	  setText(((TextView) view), "默认");
		                      }
	                	  return true;
	                  }
	                  // Other views, here row_display_name, fall back to the adapter's own
	                  // binding, which sets the name text.
	                  return false;
	              }
	          });
		 	mListView.setSelection(1);
		mHandler.postDelayed(new Runnable(){
			public void run(){
				
			}
		},1);
	}
	@Override
	public void onResume() {
		// Analytics session tracking, paired with the call in onPause.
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
		// Frees the banner and stops the poller so it cannot run after the views are gone.
		if (adView != null) {
			adView.destroy();
		}
		mHandler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
