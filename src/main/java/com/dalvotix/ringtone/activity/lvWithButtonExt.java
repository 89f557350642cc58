/*
 * Shows one category of ringtones as a paged list, fetching each page over HTTP as XML, parsing it
 * with SAX and appending the rows to a shared adapter. onCreate must call findView before init,
 * because findView builds mHandler and the adapter created in initListView is handed that handler.
 * LoadBindData fetches a page on a background thread and reports back through publishProgress
 * codes; code 6 appends the page to mAllList and to the adapter rows. Dialogs and the adapter post
 * message codes 8 to 15 to mHandler, where arg1 is an index into mAllList. The activity then opens
 * the matching play, select or download dialog, or rebuilds the rows.
 */
package com.dalvotix.ringtone.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.andy.android.HttpUtils;

import com.android.network.DownloadThread;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dalvotix.ringtone.Constant;
import com.dalvotix.ringtone.MyApplication;
import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.RingtoneList;
import com.dalvotix.ringtone.ToolUtil;
import com.dalvotix.ringtone.XmlHandler;
import com.dalvotix.ringtone.dialog.DownFileDialog;
import com.dalvotix.ringtone.dialog.PlayDialog;
import com.dalvotix.ringtone.dialog.SelectDialog;
import com.dalvotix.ringtone.dialog.isDownDialog;
import com.dalvotix.ringtone.widget.IOnPageLoadListener;
import com.dalvotix.ringtone.widget.ListPageView;
import com.dalvotix.ringtone.widget.MyAdView;
import com.dalvotix.ringtone.widget.MyBaseAdapter;
import com.dalvotix.service.IRingtoneService;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class lvWithButtonExt extends MyActivity implements IOnPageLoadListener{
	private ListPageView mListView;
	private IRingtoneService IRS;
	private MyApplication MyApp;
	RingtoneList mtRingtoneList;
	private Handler mHandler;
	private Runnable runnable;
	private ImageView imageView;
	private String categoryId;
	AdView adView;
	private String Iname;
	MyBaseAdapter mAdapter;
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	LoadBindData mLoadBindTask;
	String[] adapterItems = new String[] {"item_player", "item_name", "item_down"};
	/**
	 * Holds every page loaded so far, in display order; rows are rebuilt from it and message
	 * positions index into it.
	 */
	List<RingtoneList> mAllList = new ArrayList<RingtoneList>();
	/**
	 * Upper bound on adapter rows checked by canLoadData before another page is requested.
	 */
	final int MAXCOUNT = 100000;
	int mPosition = 0;
	/**
	 * The first request asks for page 1; later page indexes come from ListPageView through
	 * onPageChanging.
	 */
	int mPageIndex = 1;
	int mPageSize = 16;
	/**
	 * Copied into the list's progress bar at the start of each load and set back to true after
	 * each load.
	 */
	private boolean ProggressBarVisible = true;
	LinearLayout linearLayoutimage,AdViewlinearLayout;
	SelectDialog sd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.text);
		
		MobclickAgent.onError(this.getApplicationContext());
		findView();
		init();
		
	}
	public void findView() {
		categoryId = getIntent().getStringExtra("name");
		Iname = getIntent().getStringExtra("Iname");
		MyApp = (MyApplication) getApplication();
		IRS = MyApp.getmMusicService();
		imageView = (ImageView)this.findViewById(R.id.imageView);
		mListView = (ListPageView) this.findViewById(R.id.listview);
		linearLayoutimage=(LinearLayout)findViewById(R.id.linearLayoutimage);
		// Header height follows screen height: 1000 gives 100, 1280 or more gives 155, exactly 320
		// gives 35, and any other height keeps the layout's own value.
		if (ToolUtil.getHeight(this)>854&&ToolUtil.getHeight(this)<1280) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,100); 
			linearLayoutimage.setLayoutParams(lp);
		}
		if (ToolUtil.getHeight(this)>=1280) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,155); 
			linearLayoutimage.setLayoutParams(lp);
		}
		if (ToolUtil.getHeight(this)==320) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,35); 
			linearLayoutimage.setLayoutParams(lp);
		}
		// Iname must be a numeric string, since inits passes it to Integer.parseInt.
		inits();
		AdViewlinearLayout=(LinearLayout)findViewById(R.id.AdViewlinearLayout);
		// The ad banner is only added when ToolUtil.Advertising returns false.
		if (!ToolUtil.Advertising(getApplicationContext())) {
			adView = new MyAdView(this);
			AdViewlinearLayout.addView(adView);
	        AdRequest request = new AdRequest();
	    	adView.loadAd(request);
	    	adView.setAdListener(new AdListener() {
				
				@Override
				public void onReceiveAd(Ad arg0) {
					// The banner may not be laid out yet, so runnable polls every 200 ms until the
					// container has a height and then pads the list by that height.
					mHandler.postDelayed(runnable, 200);
					MobclickAgent.onEvent(lvWithButtonExt.this, "Advertising_display");
				}
				
				@Override
				public void onPresentScreen(Ad arg0) {}
				
				@Override
				public void onLeaveApplication(Ad arg0) {
					MobclickAgent.onEvent(lvWithButtonExt.this, "Ad_Click");
				}
				
				@Override
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
					// With no ad, the bottom padding is removed and the pending poll is cancelled.
					mListView.setPadding(0, 0, 0, 0);
					mHandler.removeCallbacks(runnable);
				}
				
				@Override
				public void onDismissScreen(Ad arg0) {}
			});
		}

	
		// Every message carries the row index in arg1 and is dispatched on what; cases 12 and 15
		// only rebuild the rows.
		mHandler = new Handler(){
	    	public void handleMessage(Message msg){
	    		switch(msg.what){
	    		case 10:
	    					DownFileDialog dfd = new DownFileDialog(lvWithButtonExt.this, mHandler, mRingtoneList(msg.arg1), IRS, msg.arg1);
	    					dfd.show();
	    					break;
	    			case 8://播放
	    				try{
	    					// Tapping the row that is already playing reopens PlayDialog on the
	    					// stored list and position with false; any other row starts playback
	    					// of that row with true.
	    					if (IRS.isPlaying()&&MyApplication.getPos()==msg.arg1) {
	    						PlayDialog pdsd =new PlayDialog(lvWithButtonExt.this, mHandler, MyApplication.getmRingtoneList(), IRS, MyApplication.getPos(), false);
	    						pdsd.show();
	    					}else{
	    					PlayDialog pdsd =new PlayDialog(lvWithButtonExt.this, mHandler, mRingtoneList(msg.arg1), IRS, msg.arg1, true);
			    			pdsd.show();
	    					}
	    				}catch(Exception e){}
			    		break;
	    		case 9://判断文件是否存在
					// A local mp3 file named after the ringtone selects SelectDialog; otherwise
					// isDownDialog offers the download.
					String filename = mRingtoneList(msg.arg1).getName()+".mp3";
					if(ToolUtil.isFiles(filename)){	
						SelectDialog sd =new SelectDialog(lvWithButtonExt.this, mHandler, mRingtoneList(msg.arg1), IRS, msg.arg1,true,true);
						sd.show();
					}else{
						isDownDialog mIsdown = new isDownDialog(lvWithButtonExt.this,mHandler,mRingtoneList(msg.arg1),IRS,msg.arg1);
						mIsdown.show();
					}
	    			break;
	    		case 11://上一首 下一首
	    			// Indexes below 0 or at or past mAllList.size() only show a toast, so
	    			// previous/next never leaves the loaded list.
	    			if(msg.arg1<0){
						 ToolUtil.showToast(lvWithButtonExt.this, "第一首");
					 }	else if(msg.arg1>=mAllList.size()){
						 ToolUtil.showToast(lvWithButtonExt.this, "最后一首");
					 }else{
						 PlayDialog pds =new PlayDialog(lvWithButtonExt.this, mHandler, mRingtoneList(msg.arg1), IRS, msg.arg1, true);
						 pds.show();
					 }
		    			break;	
		    	case 12:
		    		// Clearing and re-adding every row refreshes the download icon that setup
		    		// picks from the file check.
		    		mAdapter.clear();
					mAdapter.notifyDataSetChanged();
					setup(mAllList);
		    		break;
		    	case 13://下载完毕
		    		ToolUtil.showToast(getApplicationContext(), "下载完毕");
		    		mAdapter.clear();
					mAdapter.notifyDataSetChanged();
					setup(mAllList);
					// After a download the rows are rebuilt so the new file's icon changes, then
					// SelectDialog opens for the same row.
					sd =new SelectDialog(lvWithButtonExt.this, mHandler, mRingtoneList(msg.arg1), IRS, msg.arg1, true, true);
					if (sd != null && !sd.isShowing())
						sd.show();
		    		break;	
		    	case 15:
		    		mAdapter.clear();
					mAdapter.notifyDataSetChanged();
					setup(mAllList);
		    		break;	
	    		}
	    	}
	    };
	    runnable = new Runnable(){
            public void run() {
                // Reposts itself every 200 ms until the ad container reports a height greater than
                // zero.
                if((AdViewlinearLayout.getHeight()>0)){
                	mListView.setPadding(0, 0, 0, AdViewlinearLayout.getHeight());
                	mHandler.removeCallbacks(runnable);
                }else{
                	mHandler.postDelayed(runnable, 200);
                }
                    
            }
        };
	}
	public void init(){
		mListView.setOnItemClickListener(onitem);
		initListView();
	}
	public AdapterView.OnItemClickListener onitem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			Message msg = mHandler.obtainMessage();
			msg.what = 8;
			// Subtracting one maps the clicked view position onto mAllList, so view position 1
			// becomes entry 0.
			msg.arg1 = arg2 - 1;
			mHandler.sendMessage(msg);
		}
	};
	private void initListView() {
		mAdapter = new MyBaseAdapter(this, mHandler, listItem, R.layout.lvitem,
				adapterItems, new int[] { R.id.item_player, R.id.item_name,R.id.item_down }, Constant.BGCOLORS);
		mListView.setOnPageLoadListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setPageSize(mPageSize);
		// The category id from the intent is passed as the request command.
		mLoadBindTask = new LoadBindData(categoryId, mPageIndex, mPageSize);
		mLoadBindTask.execute(new String[] {});
	}
	/**
	 * Falls back to an empty RingtoneList when mAllList is empty or pos is greater than its size;
	 * the result is also kept in mtRingtoneList.
	 */
	public RingtoneList  mRingtoneList(int pos) {
		mtRingtoneList = new RingtoneList() ;
		if(mAllList.size()>0&&pos<=mAllList.size()){
			mtRingtoneList = mAllList.get(pos);
		}
		return mtRingtoneList;
	}

	public void inits(){
		// Values 1 to 15 pick the header drawable; any other number leaves the image unchanged.
		switch (Integer.parseInt(Iname)) {
		case 1:
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.fenlei01));
			break;
		case 2:
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.fenlei02));

			break;
		case 3:
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.fenlei03));

			break;
		case 4:
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.fenlei044));

			break;
		case 5:
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.fenlei05));

			break;
		case 6:
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.fenlei06));

			break;
		case 7:
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.fenlei07));

			break;
		case 8:
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.fenlei08));

			break;
		case 9:
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.fenlei09));

			break;
		case 10:
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.fenlei10));
			break;
		case 11:
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.fenlei11));
			break;
		case 12:
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.fenlei12));
			break;
		case 13:
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.fenlei13));
			break;
		case 14:
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.fenlei14));
			break;
		case 15:
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.fenlei15));
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rows are rebuilt on every resume so download icons reflect files saved while the
		// activity was hidden.
		if (mAllList!=null) {
			if(null!=mAdapter){
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
				setup(mAllList);
			}
		}
		MobclickAgent.onResume(this);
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
		// Destroys the ad and removes any pending poll so nothing runs against the finished
		// activity.
		if (adView != null) {
			adView.destroy();
		}
		mHandler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * Loads one page for one command, index and size; results reach the UI only through
	 * onProgressUpdate.
	 */
	public class LoadBindData extends AsyncTask<String, Integer, String> {

		private boolean isInit;
		private String songType;
		private int pageSize;
		private int pageIndex;
		List<RingtoneList> mList;
		private String command;

		public LoadBindData(String command, int pageIndex, int pageSize) {
			this.pageSize = pageSize;
			this.pageIndex = pageIndex;
			this.command = command;
		}

		protected void onPreExecute() {
			if (isInit) {
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();				
				mListView.setDividerHeight(0);
			}
			// Shows or hides the list's progress bar before the request runs.
			mListView.setProggressBarVisible(ProggressBarVisible);

			super.onPreExecute();
		}

		protected void onPostExecute(String result) {
			ProggressBarVisible = true;
			// Tells the list the load has ended, whatever the outcome, so it can request the next
			// page.
			mListView.onRefreshComplete();
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// A task cancelled before it starts only hides the progress bar through code 5.
				if (isCancelled()) {
					publishProgress(5);
				} else {
					// The network request and parse run off the main thread; the result is kept in
					// mList and handed to the UI thread through code 6.
					mList = downloadSongList(command, pageIndex, pageSize);
					publishProgress(6);
				}
			} catch (ConnectTimeoutException ex) {
				ex.printStackTrace();
				publishProgress(2);
			} catch (Exception ex) {
				ex.printStackTrace();
				publishProgress(3);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... code) {

			switch (code[0].intValue()) {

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
			case 6: // 正常完成
				// Cancellation is checked again because cancel can arrive after code 6 was
				// published.
				if (isCancelled()) {
					mListView.setProggressBarVisible(false);
				} else {
					if (mList != null && mList.size() > 0) {
						for (int i = 0; i < mList.size(); i++) {
							mAllList.add(mList.get(i));
						}
					}
					// The row count is read before appending so the list scrolls to the last old
					// row; with 16 rows already shown the selection becomes 15.
					int total = mAdapter.getCount();
					setup(mList);
					mAdapter.notifyDataSetChanged();
					mListView.setProggressBarVisible(false);
					mListView.setDividerHeight(1);
					if (total > 0)
						total -= 1;
					mListView.setSelection(total);
				}
				break;
			}
		}
	}

	@Override
	public boolean canLoadData() {
		// Paging continues until the adapter holds MAXCOUNT rows.
		return mAdapter.getCount() < MAXCOUNT;
	}
	
	@Override
	public void onPageChanging(int pageSize, int pageIndex) {
		// Any unfinished load is cancelled first, so only the newest page request delivers rows.
		if (mLoadBindTask != null
				&& mLoadBindTask.getStatus() != AsyncTask.Status.FINISHED) {
			mLoadBindTask.cancel(true);
		}
		mLoadBindTask = new LoadBindData(categoryId, pageIndex, pageSize);
		mLoadBindTask.execute(new String[] {  });
	}

	/**
	 * Appends one row per ringtone; a null list adds nothing and existing rows are kept.
	 */
	private void setup(List<RingtoneList> list) {

		if (list != null) {
			int total = mAdapter.getCount();
			int len = list.size();
			for (int i = 0; i < len; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(adapterItems[0], R.drawable.play);
				map.put(adapterItems[1],
						Html.fromHtml(list.get(i).getName()));
				String filename = list.get(i).getName()+".mp3";
				// The third column shows ls when the mp3 already exists locally and pause
				// otherwise.
				if(ToolUtil.isFiles(filename)){
					map.put(adapterItems[2], R.drawable.ls);
				}else{
					map.put(adapterItems[2], R.drawable.pause);
				}
				mAdapter.add(map);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops playback and clears DownloadThread.isdown before finishing; if the service
		// throws, the error is printed and the activity still finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				IRS.PlayStop();
				DownloadThread.isdown = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			return true;
		} else {
			return  super.onKeyDown(keyCode, event);
		}
	}

	private List<RingtoneList> downloadSongList(String command, int pageIndex,
			int pageSize) throws ConnectTimeoutException, Exception,
			HttpHostConnectException {

		List<RingtoneList> data = null;
		// The page URL is built from the command with page size and index as strings.
		String body = HttpUtils.getHttp(ToolUtil.listUrl(command,
				Integer.toString(pageSize), Integer.toString(pageIndex)));

		if (body != null) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader reader = sp.getXMLReader();
			XmlHandler myHandler = new XmlHandler();
			reader.setContentHandler(myHandler);
			// Every ampersand in the body is escaped before parsing.
			String s = body.replace("&", "&amp;");
			ByteArrayInputStream stream = new ByteArrayInputStream(s.getBytes());
			InputSource input = new InputSource(stream);
			input.setEncoding("UTF-8");
			reader.parse(input);
			// The parsed list is read from the static XmlHandler.fileArray, not from the handler
			// instance.
			data = XmlHandler.fileArray;
			stream.close();
		}

		// Returns null when the HTTP body is null, and code 6 then appends nothing.
		return data;
	}
}
