/*
 * Shows one ringtone download and its progress. The constructor runs init, which checks for
 * storage and free space and then starts a worker thread that builds a FileDownloader into
 * audio_dir/cache. The worker reports byte counts as what == 1 messages to mProgressHandler, which
 * runs on the UI thread and updates the bar. When the bar reaches its max, the handler finishes
 * the file. The volatile loader and dismissed fields are shared between the UI thread and the
 * worker so that a dismissal can pause the download at any point.
 */
package com.dalvotix.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.android.network.DownloadProgressListener;
import com.android.network.FileDownloader;
import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.RingtoneList;
import com.dalvotix.ringtone.ToolUtil;
import com.dalvotix.service.IRingtoneService;

import java.io.File;

/**
 * Downloads one ringtone into the cache folder and shows its progress. When complete, it moves the
 * file to audio_dir as <name>.mp3 and sends what == 13 with arg1 = pos to the owner.
 */
public class DownFileDialog extends Dialog {

	ProgressBar down_file_ProgressBar;
	TextView down_file_message,down_file_pro;
	Context context;
	private RingtoneList mRingtoneList;
	volatile FileDownloader loader;
	/**
	 * Set by the dismiss listener on the UI thread and read by the worker right after it creates
	 * loader. Volatile makes the write visible across threads.
	 */
	private volatile boolean dismissed;
	private IRingtoneService IRS;
	Handler mHandler;
	int pos;

	private Handler mProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by the worker's catch block when creating the downloader or downloading throws.
			case -1:
				down_file_pro.setText("下载失败");
				ToolUtil.showToast(context, "下载失败");
				break;
			case 1:
				down_file_ProgressBar.setProgress(msg.getData().getInt("size"));
				// Bytes are shown as whole KB by integer division, e.g. progress 51200 of max
				// 204800 shows "50KB/200KB".
				down_file_pro.setText((down_file_ProgressBar.getProgress() / 1024)
						+ "KB" + "/" + down_file_ProgressBar.getMax() / 1024 + "KB");
				// Completion is detected only when progress exactly equals max, which the worker
				// sets to the file size.
				if (down_file_ProgressBar.getProgress() == down_file_ProgressBar.getMax()) {
					File f=new File(ToolUtil.audio_dir+"cache/"+ mRingtoneList.getName()+".mp3");
					File fs=new File(ToolUtil.audio_dir+mRingtoneList.getName()+".mp3");
					// The result of renameTo is not checked. The owner is told with what == 13 and
					// arg1 = pos either way.
					f.renameTo(fs);
					DownFileDialog.this.cancel();
					Message msgs=mHandler.obtainMessage();
					msgs.what=13;
					msgs.arg1=pos;
					mHandler.sendMessage(msgs);
					// Drops progress messages still queued after completion so the bar is not
					// updated again.
					mProgressHandler.removeMessages(msg.what);
				}
				break;
			}

		}
	};
	
	 /** The owner shows the dialog right after constructing it, so a cancel in init waits until then. */
	 private Runnable cancelOnceShown = new Runnable() {
		public void run() {
			cancel();
		}
	};

	 /**
	  * Any dismissal, including a touch outside, pauses the download. If loader is not created
	  * yet, the worker pauses it as soon as it is.
	  */
	 private android.content.DialogInterface.OnDismissListener dismissListener=new android.content.DialogInterface.OnDismissListener() {
		
		public void onDismiss(DialogInterface dialog) {
				dismissed = true;
				try{
					// If loader is still null, the NullPointerException is caught and printed, and
					// the worker's dismissed check pauses the downloader once it exists.
					loader.PauseDown();
				}catch(Exception ex){
					ex.printStackTrace();
				}
		}
	}; 

	public DownFileDialog(Context context, Handler mHandler,
			RingtoneList mRingtoneList, IRingtoneService IRS,int pos) {
		super(context, R.style.dialog);
		this.mRingtoneList = mRingtoneList;
		this.IRS = IRS;
		this.context = context;
		this.mHandler = mHandler;
		this.pos=pos;
		findView();
		init();
	}

	public void findView() {
		setContentView(R.layout.down_file_dialog);
		// A touch outside the dialog cancels it, which triggers the dismiss listener and pauses
		// the download.
		this.setCanceledOnTouchOutside(true);
		down_file_message=(TextView) findViewById(R.id.down_file_message);
		down_file_pro=(TextView) findViewById(R.id.down_file_pro);
		down_file_ProgressBar=(ProgressBar) findViewById(R.id.down_file_ProgressBar);
	}

	@SuppressWarnings("deprecation")
	public void init() {
		// A placeholder max of 100 is used until the worker sets the real file size.
		down_file_ProgressBar.setMax(100);
		down_file_ProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_mini));
		down_file_ProgressBar.setPadding(28, 0, 28, 0);
		this.setOnDismissListener(dismissListener);
		down_file_message.setText(mRingtoneList.getName());
		File f=new File(ToolUtil.audio_dir+"/cache");
	    f.mkdirs();
		if (!ToolUtil.isExistSdcard()) {
			ToolUtil.showToast(context, context.getResources().getString(R.string.SD_Not));
			mProgressHandler.post(cancelOnceShown);
		}else if(ToolUtil.getAvailableBlocks() < 10){
			ToolUtil.showToast(context, context.getResources().getString(R.string.SD_Not_Size));
			mProgressHandler.post(cancelOnceShown);
		}else{
			download(mRingtoneList.getUrl(), f);
		}
		
	}

	private void download(final String path, final File savedir) {
		new Thread(new Runnable() {
			public void run() {
				try {
					loader = new FileDownloader(context, path, savedir, 3,mRingtoneList.getName()+".mp3");
					// Covers a dismissal that happened while the downloader was still being
					// created, before loader was assigned.
					if (dismissed) {
						loader.PauseDown();
					}
					// Max is set to the file size so the handler's progress == max check marks the
					// end of the download.
					down_file_ProgressBar.setMax(loader.getFileSize());
					loader.download(new DownloadProgressListener() {
						public void onDownloadSize(int size) {
							Message msg = mProgressHandler.obtainMessage();
							msg.what = 1;
							msg.getData().putInt("size", size);
							mProgressHandler.sendMessage(msg);
						}

						// what == 2 has no case in mProgressHandler, so file-size messages are ignored.
						@Override
						public void FileSize(int size) {
							Message msg = mProgressHandler.obtainMessage();
							msg.what = 2;
							msg.getData().putInt("filesize", size);
							mProgressHandler.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// obtainMessage(-1) routes the failure to the "下载失败" case of mProgressHandler.
					mProgressHandler.obtainMessage(-1).sendToTarget();
				}
			}
		}).start();
	}

}
