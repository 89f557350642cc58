/*
 * Lists the .amr recordings found in ToolUtil.audio_dir and lets the user open, play or
 * bulk-delete them. onCreate looks up the views, then initListView starts a LoadBindData task that
 * scans the directory off the UI thread. Back on the UI thread, the task appends the results to
 * mAllList and adds one icon-and-name row per recording to the adapter. Row taps and dialogs reach
 * this activity through mHandler messages: 8 opens the select dialog, 11 the play dialog, and 12
 * rescans the directory and rebuilds the rows.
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

/** 录音文件列表Class */
public class LocaFileListRecord extends Activity {

	private ListPageView mListView;
	private ImageView imageView;
	private MyApplication MyApp; // Application
	private IRingtoneService IRS; // 播放服务
	private TabHost mTabHost;
	RingtoneList mtRingtoneList;
	/**
	 * Backing rows for MyBaseAdapter; each row is a map keyed by the adapterItems strings.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	MyBaseAdapter mAdapter;
	LoadBindData mLoadBindTask;
	/**
	 * Key 0 carries the play icon resource and key 1 the file name; initListView pairs them with
	 * R.id.item_player and R.id.item_name in that order.
	 */
	String[] adapterItems = new String[] { "item_player", "item_name", };
	/**
	 * Recordings behind the rows; row positions from the list view are shifted down by one before
	 * they index into this list.
	 */
	List<RingtoneList> mAllList = new ArrayList<RingtoneList>();
	final int MAXCOUNT = 100000;
	int mPosition = 0;

	private boolean ProggressBarVisible = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.text);
		MobclickAgent.onError(getApplicationContext());
		// Runs before init, because init uses the imageView and mListView looked up here.
		findView();
		init();
	}
	public void findView() {
		MyApp = (MyApplication) getApplication();
		// The playback service is handed on to the select and play dialogs.
		IRS = MyApp.getmMusicService();
		imageView = (ImageView) findViewById(R.id.imageView);
		mListView = (ListPageView) findViewById(R.id.listview);
		mTabHost = MyApp.getTabHost();
		LinearLayout linearLayoutimage = (LinearLayout) findViewById(R.id.linearLayoutimage);
		// Header height follows screen height, in pixels: 1000 gives 100, and 1280 or more gives
		// 155. At 854 or less the layout's own height is kept.
		if (ToolUtil.getHeight(this) > 854 && ToolUtil.getHeight(this) < 1280) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 100);
			linearLayoutimage.setLayoutParams(lp);

		}
		if (ToolUtil.getHeight(this) >= 1280) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 155);
			linearLayoutimage.setLayoutParams(lp);

		}

	}

	public void init() {
		imageView
				.setImageDrawable(getResources().getDrawable(R.drawable.fenlei16));
		mListView.setOnItemClickListener(onitem);
		mListView.setOnItemLongClickListener(onitemlong);
		imageView.setOnClickListener(mOnClick);
		initListView();
	}

	/*
	 * 返回一个数据
	 */
	public RingtoneList mRingtoneList(int pos) {
		// Any index outside mAllList, such as -1 from the first row, gets a fresh empty
		// RingtoneList, so callers never receive null; the result is also kept in mtRingtoneList.
		mtRingtoneList = new RingtoneList();
		if (mAllList.size() > 0 && pos >= 0 && pos < mAllList.size()) {
			mtRingtoneList = mAllList.get(pos);
		}
		return mtRingtoneList;
	}

	/** 初始化列表 */
	private void initListView() {
		// Rows appear only after maps are added through setup and notifyDataSetChanged is called.
		mAdapter = new MyBaseAdapter(this, mHandler, listItem,
				R.layout.localfilelistview, adapterItems, new int[] {
						R.id.item_player, R.id.item_name }, Constant.BGCOLORS);
		mListView.setAdapter(mAdapter);
		// The task's command is the directory path; its scan result reaches mAllList in
		// onProgressUpdate.
		mLoadBindTask = new LoadBindData(ToolUtil.audio_dir);
		mLoadBindTask.execute();
	}

	/** Button Click */
	private View.OnClickListener mOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			}
		}
	};

	/** Handler Message */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by onitem; arg1 is the mAllList index, and the dialog gets that index along
			// with the item, the handler and the service.
			case 8:
				SelectDialog sd = new SelectDialog(LocaFileListRecord.this,
						mHandler, mRingtoneList(msg.arg1), IRS, msg.arg1, true,
						false);
				sd.show();
				break;
			case 11:
				// Bounds check before playing: -1 gives the first-track toast, an index equal to
				// the size gives the last-track toast, and no dialog opens in either case.
				if (msg.arg1 < 0) {
					ToolUtil.showToast(LocaFileListRecord.this, "第一首");
					return;
				}
				if (msg.arg1 >= mAllList.size()) {
					ToolUtil.showToast(LocaFileListRecord.this, "最后一首");
					return;
				}

				PlayDialog pds = new PlayDialog(LocaFileListRecord.this,
						mHandler, mRingtoneList(msg.arg1), IRS, msg.arg1, true);
				pds.show();
				break;
			// This rereads the recordings directory. mAllList is replaced by what the scan finds,
			// which may be nothing; the adapter rows are rebuilt either way.
			case 12:
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
				// getFilesDir never returns null, so at worst mList is empty.
				List<RingtoneList> mList = getFilesDir(ToolUtil.audio_dir);
				mAllList.clear();
				if (mList != null && mList.size() > 0) {
					for (int i = 0; i < mList.size(); i++) {
						mAllList.add(mList.get(i));
					}
				} else {
					ToolUtil.showToast(getApplicationContext(), "暂未发现录音");
				}
				setup(mList);
				break;
			}
		}

	};
	
	public AdapterView.OnItemClickListener onitem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parant, View v, int position,
				long id) {
			// A non-null RecordActivity.mr blocks the dialog; the user is sent to tab "tab1"
			// instead.
			if (RecordActivity.mr!= null) {
				ToolUtil.showToast(getApplicationContext(), "正在录音,请稍候操作!");
				mTabHost.setCurrentTabByTag("tab1");
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = 8;
				// Row 1 maps to mAllList index 0; row 0 gives -1, which mRingtoneList answers with
				// an empty item.
				msg.arg1 = position - 1;
				mHandler.sendMessage(msg);
			}
		}
	};

	/*
	 * 删除全部录音
	 */
	public AdapterView.OnItemLongClickListener onitemlong = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {

			// The dialog gets the list itself together with mHandler, plus the label string.
			AllDeleFileDialog alld = new AllDeleFileDialog(
					LocaFileListRecord.this, mAllList, mHandler, "录音");
			alld.show();
			// Consumed, so the list does not follow it with the ordinary item click.
			return true;
		}
	};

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

	/**
	 * 异步加载
	 * 
	 */
	public class LoadBindData extends AsyncTask<String, Integer, String> {
		private String command;
		private boolean isInit = true;
		List<RingtoneList> mList;

		public LoadBindData(String command) {
			this.command = command;
		}

		@Override
		protected void onPreExecute() {
			// isInit starts true, so rows are cleared and dividers hidden until case 6 of
			// onProgressUpdate sets the divider height back to 1.
			if (isInit) {
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
				mListView.setDividerHeight(0);
			}
			mListView.setProggressBarVisible(ProggressBarVisible);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// Reset to true so the next load shows the progress bar again.
			ProggressBarVisible = true;
			mListView.onRefreshComplete();
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				// Cancellation is checked once, before the scan; code 5 only hides the progress
				// bar.
				if (isCancelled()) {
					publishProgress(5);
				} else {
					// Runs on the worker thread; the mList field is read later on the UI thread in
					// onProgressUpdate case 6.
					mList = downloadSongList(command);
					publishProgress(6);
				}
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				// A connect timeout publishes code 2; any other failure, including runtime errors
				// during the scan, publishes code 3.
				publishProgress(2);
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(3);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Each handled code hides the progress bar; codes 1 to 3 also show an error toast.
			switch (values[0]) {
			case 1:
				mListView.setProggressBarVisible(false);
				ToolUtil.showToast(getApplicationContext(), "程序出错,请重试");
				break;
			case 2:
				mListView.setProggressBarVisible(false);
				ToolUtil.showToast(getApplicationContext(), "网络繁忙，请重试");
				break;
			case 3:
				mListView.setProggressBarVisible(false);
				ToolUtil.showToast(getApplicationContext(), "网络错误，请重试");
				break;
			case 5:
				mListView.setProggressBarVisible(false);
				break;
			case 6:
				if (isCancelled()) {
					mListView.setProggressBarVisible(false);
					return;
				} else {
					// Entries are appended without clearing mAllList first; an empty or null
					// result shows a no-recordings toast.
					if (mList != null && mList.size() > 0) {
						for (int i = 0; i < mList.size(); i++) {
							mAllList.add(mList.get(i));
						}
					} else {
						ToolUtil.showToast(getApplicationContext(), "暂未发现录音");
					}
					// Row count before the new rows are added; the selection lands on the last of
					// those old rows, so 0 rows gives 0 and 5 rows gives 4.
					int total = mAdapter.getCount();
					setup(mList);
					mAdapter.notifyDataSetChanged();
					mListView.setProggressBarVisible(false);
					mListView.setDividerHeight(1);
					if (total > 0) {
						total = total - 1;
					}
					mListView.setSelection(total);
					break;
				}
			}
		}
	}

	private List<RingtoneList> downloadSongList(String command)
			throws ConnectTimeoutException, Exception, HttpHostConnectException {
		// Delegates to getFilesDir; the throws clause lets doInBackground sort failures into
		// progress codes.
		return getFilesDir(command);
	}

	private void setup(List<RingtoneList> list) {
		// A null list adds nothing. Each entry becomes one row, with its name parsed by
		// Html.fromHtml, so markup characters in a file name are interpreted.
		if (list != null) {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(adapterItems[0], R.drawable.play); // Icon
				map.put(adapterItems[1], Html.fromHtml(list.get(i).getName())); // 文件名
				mAdapter.add(map);
			}
		}
	}

	public List<RingtoneList> getFilesDir(String filePath) {
		List<RingtoneList> mlis = new ArrayList<RingtoneList>();
		File file = new File(filePath);
		// listFiles yields null when the path is not a readable directory, and that case returns
		// an empty list.
		File[] listFile = file.listFiles();
		if (listFile == null) {
			return mlis;
		}
		for (File f : listFile) {
			// Only paths ending in ".amr" are kept, matched case-sensitively; order follows
			// listFiles.
			if (f.getAbsolutePath().endsWith(".amr")) {
				RingtoneList mRingtoneList = new RingtoneList();
				// Every entry gets id "1". The name drops the four-character suffix, so "memo.amr"
				// becomes "memo", and the url holds the absolute path.
				mRingtoneList.setId("1");
				mRingtoneList.setName(f.getName().substring(0,
						f.getName().length() - 4));
				mRingtoneList.setUrl(f.getAbsolutePath());
				mlis.add(mRingtoneList);
			}
		}
		return mlis;
	}

}
