/*
 * Shows the .mp3 files found in one directory as a list and sends taps on to playback and ringtone
 * dialogs. On creation it takes the music service and tab host from the application, sizes the
 * header image, and starts LoadBindData. That task scans the directory off the UI thread, then
 * fills mAllList and the adapter on the UI thread through progress codes. mAllList and the adapter
 * rows are kept in the same order, and a tapped row position minus one indexes mAllList. Dialogs
 * report back through mHandler: code 8 opens SelectDialog, 11 opens PlayDialog, and 12 rescans the
 * directory and rebuilds the list.
 */
package com.dalvotix.ringtone.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;


import com.dalvotix.ringtone.Constant;
import com.dalvotix.ringtone.MyApplication;
import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.RingtoneList;
import com.dalvotix.ringtone.ToolUtil;
import com.dalvotix.ringtone.dialog.AllDeleFileDialog;
import com.dalvotix.ringtone.dialog.PlayDialog;
import com.dalvotix.ringtone.dialog.SelectDialog;
import com.dalvotix.ringtone.widget.ListPageView;
import com.dalvotix.ringtone.widget.MyBaseAdapter;
import com.dalvotix.service.IRingtoneService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Lists the .mp3 files under ToolUtil.audio_dir. A tap opens SelectDialog for that file, and a
 * long press opens AllDeleFileDialog over mAllList.
 */
public  class LocaFileListMusic extends Activity {
	private MyApplication MyApp;
	/**
	 * Backing rows for mAdapter; setup appends one map per file, in the same order as mAllList.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	MyBaseAdapter mAdapter;
	LoadBindData mLoadBindTask; 
	// 音乐播放Service接口
	private IRingtoneService IRS;
	String[] adapterItems = { "item_player", "item_name" };
	private ImageView imageView;
	RingtoneList mtRingtoneList;
	/**
	 * Entries behind the rows; mRingtoneList and the dialogs index into it, so it must stay
	 * aligned with the adapter rows.
	 */
	List<RingtoneList> mAllList = new ArrayList<RingtoneList>();
	private ListPageView mListView;
	private TabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, because Android rejects window features
		// requested after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.text);
		MobclickAgent.onError(getApplicationContext());
		findView();
		init();
	}
	public void findView(){
		MyApp = (MyApplication) getApplication();
		IRS = MyApp.getmMusicService();
		imageView = (ImageView) this.findViewById(R.id.imageView);
		mListView = (ListPageView) findViewById(R.id.listview);
		mTabHost = MyApp.getTabHost();
		LinearLayout linearLayoutimage = (LinearLayout) findViewById(R.id.linearLayoutimage);
		// For screen heights from 854 to 1279 the image strip is 100 px high; from 1280 up it is
		// 155 px.
		if (ToolUtil.getHeight(this) >= 854 && ToolUtil.getHeight(this) < 1280) {
			 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 100);
			linearLayoutimage.setLayoutParams(lp);
		}
		if (ToolUtil.getHeight(this) >= 1280) {
			 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 155);
			linearLayoutimage.setLayoutParams(lp);
		}
	}
	public void init() {
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.down));
		mListView.setOnItemClickListener(onitem);
		mListView.setOnItemLongClickListener(onitemlong);
		imageView.setOnClickListener(mOnClick);
		initListView();
	}

	// 取指定位置的铃声
	public RingtoneList mRingtoneList(int pos) {
		// An empty list or an out-of-range pos gives a fresh empty RingtoneList rather than null;
		// for example pos -1, from a tap on row 0, returns that empty entry. The result is also
		// kept in mtRingtoneList.
		mtRingtoneList = new RingtoneList();
		if (mAllList.size() > 0) {
			if (pos >= 0 && pos < mAllList.size()) {
				mtRingtoneList = mAllList.get(pos);
			}
		}
		return mtRingtoneList;
	}

	private void initListView() {
		mAdapter = new MyBaseAdapter(this, mHandler, listItem,
				R.layout.localfilelistview, adapterItems, new int[] {
						R.id.item_player, R.id.item_name }, Constant.BGCOLORS);
		mListView.setAdapter(mAdapter);
		// Without an SD card only the toast is shown and no scan runs, so the list stays empty.
		if (!ToolUtil.isExistSdcard()) {
			ToolUtil.showToast(getApplicationContext(), getResources().getString(R.string.no_sdcard));
		} else {
			mListView.setPageSize(mPageSize);
			// The command is the directory path to scan, not a network request.
			mLoadBindTask = new LoadBindData(ToolUtil.audio_dir);
			mLoadBindTask.execute();
		}
	}

	/**
	 * 绑定ListView的适配器
	 */
	public class LoadBindData extends AsyncTask<String, Integer, String> {
		List<RingtoneList> mList;
		private String command;
		/**
		 * Nothing here sets isInit to false, so each run starts by emptying the adapter.
		 */
		private boolean isInit = true;
		public LoadBindData(String command) {
			this.command = command;
		}

		@Override
		protected void onPreExecute() {
			// 是否需要清空适配器
			if (isInit) {
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
				mListView.setDividerHeight(0);
			}
			mListView.setProggressBarVisible(ProggressBarVisible);
			super.onPreExecute();
		}

		protected void onPostExecute(String result) {
			ProggressBarVisible = true;// 设置进度条显示的值
			mListView.onRefreshComplete();// 恢复初始状态
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				if (isCancelled()) {
					publishProgress(5);
				} else {
					// Runs off the UI thread and only fills mList; mAllList and the adapter are
					// changed later in onProgressUpdate on the UI thread. Codes: 6 success, 5
					// cancelled, 2 timeout, 3 any other exception.
					mList = downloadSongList(command);
						publishProgress(6);
				}
			} catch (ConnectTimeoutException ex) {
				ex.printStackTrace();
				publishProgress(2);// 网络繁忙
			} catch (Exception ex) {
				ex.printStackTrace();
				publishProgress(3);// 网络错误
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... errorCode) {
			switch (errorCode[0]) {
			// 程序错误
			case 1:
				mListView.setProggressBarVisible(false);
				ToolUtil.showToast(getApplicationContext(), "程序出错,请重试");
				break;
			// 网络繁忙
			case 2:
				mListView.setProggressBarVisible(false);
				ToolUtil.showToast(getApplicationContext(), "网络繁忙，请重试");
				break;
			// 网络错误
			case 3:
				mListView.setProggressBarVisible(false);
				ToolUtil.showToast(getApplicationContext(), "网络错误，请重试");
				break;
			// 取消任务
			case 5:
				mListView.setProggressBarVisible(false);
				break;
			case 6:
				// A cancel that arrives after the scan has finished still discards its result
				// here.
				if (isCancelled()) {
					mListView.setProggressBarVisible(false);
				} else {
					if (mList != null && mList.size() > 0) {
						// 为ListView加入数据
						for(int i=0;i<mList.size();i++){
							// Appends rather than replaces, unlike handler code 12, which clears
							// mAllList first.
							mAllList.add(mList.get(i));
							}
					} else {
						ToolUtil.showToast(getApplicationContext(), "暂未下载铃声");
					}
					// Counted before setup appends, so the selection lands on the last row that
					// existed before this load: with 5 old rows it selects 4, with 0 it selects 0.
					int total = mAdapter.getCount();
					setup(mList);
					mAdapter.notifyDataSetChanged();
					mListView.setProggressBarVisible(false);// 取消进度条
					mListView.setDividerHeight(1);
					if (total>0) {
						total--;
					}
					mListView.setSelection(total);
				}
				break;
			default:
				break;
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Opens SelectDialog for mAllList index arg1; an out-of-range index still opens it,
			// with the empty entry from mRingtoneList.
			case 8:
				// 播放 设置铃声
				SelectDialog sd = new SelectDialog(LocaFileListMusic.this,
						mHandler, mRingtoneList(msg.arg1), IRS, msg.arg1, true,true);
				sd.show();
				break;
			case 12:
				// Rows are cleared first so that setup does not append onto the old ones.
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
				// Reloads the directory on the UI thread. mAllList is replaced by what is found,
				// which may be nothing.
				List<RingtoneList> mList = getFilesDir(ToolUtil.audio_dir);
				mAllList.clear();
				if (mList != null && mList.size() > 0) {
					for(int i=0;i<mList.size();i++){
					mAllList.add(mList.get(i));
					}
				} else {
					ToolUtil.showToast(getApplicationContext(), "暂未发现录音");
				}
				setup(mList);
				break;
			case 11:
				// 播放指定位置的铃声
				if (msg.arg1 < 0) {
					ToolUtil.showToast(LocaFileListMusic.this, "第一首");
				} else if (msg.arg1 >= mAllList.size()) {
					ToolUtil.showToast(LocaFileListMusic.this, "最后一首");
				} else {
					PlayDialog pds = new PlayDialog(LocaFileListMusic.this,
							mHandler, mRingtoneList(msg.arg1), IRS, msg.arg1,
							true);
					pds.show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(this);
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
	public void onDestroy() {
		super.onDestroy();

	}

	private List<RingtoneList> downloadSongList(String command)
			throws ConnectTimeoutException, Exception, HttpHostConnectException {
			// Only reads local files; the declared exceptions let the catches in doInBackground
			// handle any failure.
			return getFilesDir(command);
	}

	// 为ListView加入数据
	private void setup(List<RingtoneList> list) {
		if (list != null) {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Icon resource id under item_player and the name parsed as HTML under item_name,
				// matching the view ids given to MyBaseAdapter.
				map.put(adapterItems[0], R.drawable.play);
				map.put(adapterItems[1], Html.fromHtml(list.get(i).getName()));
				mAdapter.add(map);
			}
		}
	}

	public List<RingtoneList> getFilesDir(String filePath) {
		List<RingtoneList> mlis = new ArrayList<RingtoneList>();
		File file = new File(filePath);
		// File.listFiles returns null when the path is not a directory or cannot be read; an empty
		// list is returned then.
		File[] listFile = file.listFiles();
		if (listFile != null) {
			RingtoneList mRingtoneList = null;
			for (File f : listFile) {
				// Case-sensitive match on the extension; a file named a.MP3 is skipped.
				if (f.getAbsolutePath().endsWith(".mp3")) {
					mRingtoneList = new RingtoneList();
					mRingtoneList.setId("1");
					// Drops the four-character .mp3 suffix, so song.mp3 becomes song. The order
					// follows listFiles, which is unspecified.
					mRingtoneList.setName(f.getName().substring(0, f.getName().length() - 4));
					mRingtoneList.setUrl(f.getAbsolutePath());
					mlis.add(mRingtoneList);
				}
			}
		} else {
			return mlis;
		}
		return mlis;
	}

	int mPageIndex = 1;
	int mPageSize = 16;
	/**
	 * Passed to the list in onPreExecute; onPostExecute sets it back to true for the next load.
	 */
	private boolean ProggressBarVisible = true;
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {

			default:
				break;
			}
		}
	};
	final int MAXCOUNT = 100000;

	int mPosition = 0;
	public AdapterView.OnItemClickListener onitem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// While RecordActivity.mr is set, taps are refused and the user is switched to the tab
			// tagged tab1.
			if (RecordActivity.mr!=null) {
				ToolUtil.showToast(getApplicationContext(), "正在录音,请稍候操作!");
				mTabHost.setCurrentTabByTag("tab1");
			}else{
				Message msg = mHandler.obtainMessage();
				msg.what = 8;
				// The position is shifted by one, so row 1 maps to mAllList index 0.
				msg.arg1 = arg2-1;
			    mHandler.sendMessage(msg);	
				}
		}
	};
	public AdapterView.OnItemLongClickListener onitemlong = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Gets mAllList itself and mHandler, so the dialog works on the same entries and can
			// send messages back to this activity.
			AllDeleFileDialog alld = new AllDeleFileDialog(
					LocaFileListMusic.this, mAllList, mHandler, "铃声");
			alld.show();
			// Consumed, so the list does not follow it with the ordinary item click.
			return true;
		}
	};
}
