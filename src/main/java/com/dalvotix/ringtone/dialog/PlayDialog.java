/*
 * Binds one entry to the playback service through IRS. The constructor can start playback and
 * record it in MyApplication, and it may start a background download of the entry. After that the
 * view is driven by broadcasts named ToolUtil.PlaySize, which carry the position and duration. The
 * receiver is registered in init and unregistered on dismiss. Seek drags and the stop button call
 * the service directly. The up and down buttons hand control back to the owner's handler and close
 * this dialog.
 */
package com.dalvotix.ringtone.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.network.DownloadProgressListener;
import com.android.network.FileDownloader;
import com.dalvotix.ringtone.MyApplication;
import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.RingtoneList;
import com.dalvotix.ringtone.ToolUtil;
import com.dalvotix.service.IRingtoneService;

import java.io.File;

/**
 * Player for the entry at pos. With start true it plays the entry and makes it the one that
 * plays now (an online one is also saved when 边听边下 is on); with start false it only shows what
 * plays. Up and down send what == 11 with arg1 = pos - 1 / pos + 1 to the owner. Closing the
 * dialog leaves the sound playing.
 */
public class PlayDialog extends Dialog {
	private RingtoneList mRingtoneList;
	private IRingtoneService IRS;
	private Context context;
	private Handler mHandler;
	private int pos;
	private TextView item_music_name, item_PlayTime, item_Duration;
	private ProgressBar item_play_progressbar;
	private SeekBar item_play_seekBar;
	private ImageButton item_play_up, item_play_down, item_play_stop;

	/**
	 * The order matters: findView sets the content view that init binds, and both must run before
	 * showTime.
	 */
	public PlayDialog(Context context, Handler mHandler, RingtoneList mRingtoneList,
			IRingtoneService IRS, int pos, boolean start) {
		super(context, R.style.dialog);
		this.context = context;
		this.mHandler = mHandler;
		this.mRingtoneList = mRingtoneList;
		this.IRS = IRS;
		this.pos = pos;
		findView();
		init();
		if (start) {
			try {
				// setPlaying shares the try with PlayStart, so a remote failure leaves
				// MyApplication's record unchanged.
				IRS.PlayStart(mRingtoneList.getUrl());
				MyApplication.setPlaying(context, mHandler, mRingtoneList, pos);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// The download runs only when the play_down setting is on, the url is a network
			// address and no file named name + ".mp3" exists yet.
			if (ToolUtil.getSetting("play_down", context, "play_down", false) && URLUtil.isNetworkUrl(mRingtoneList.getUrl())
					&& !ToolUtil.isFiles(mRingtoneList.getName() + ".mp3")) {
				downloadWhilePlaying(mRingtoneList.getUrl(), mRingtoneList.getName() + ".mp3");
			}
		}
		try {
			// Shows the service's state at once, without waiting for the first broadcast.
			showTime(IRS.getPosition(), IRS.getDuration());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 边听边下: downloads the ringtone into the cache folder with no dialog, as the row's download
	 * does, moves it to audio_dir and sends what == 15 to the owner. A failure says nothing.
	 */
	private void downloadWhilePlaying(final String url, final String fileName) {
		// Skips silently without a card, or when ToolUtil.getAvailableBlocks() reports under 10.
		if (!ToolUtil.isExistSdcard() || ToolUtil.getAvailableBlocks() < 10) {
			return;
		}
		// The download blocks, so it runs on its own thread. The message it sends is handled on
		// the owner handler's thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					File cache = new File(ToolUtil.audio_dir + "cache");
					cache.mkdirs();
					FileDownloader loader = new FileDownloader(context, url, cache, 3, fileName);
					loader.download(new DownloadProgressListener() {
						public void onDownloadSize(int size) {
						}

						public void FileSize(int size) {
						}
					});
					File file = new File(cache, fileName);
					// The file is moved to audio_dir only if its length matches the size the
					// loader reports. If the size does not match or the rename fails, the file
					// stays in the cache and no message is sent.
					if (file.length() == loader.getFileSize() && file.renameTo(new File(ToolUtil.audio_dir + fileName))) {
						mHandler.sendEmptyMessage(15);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void findView() {
		setContentView(R.layout.playerdialog);
		item_music_name = (TextView) findViewById(R.id.item_music_name);
		item_play_progressbar = (ProgressBar) findViewById(R.id.item_play_progressbar);
		item_PlayTime = (TextView) findViewById(R.id.item_PlayTime);
		item_play_seekBar = (SeekBar) findViewById(R.id.item_play_seekBar);
		item_Duration = (TextView) findViewById(R.id.item_Duration);
		item_play_up = (ImageButton) findViewById(R.id.item_play_up);
		item_play_down = (ImageButton) findViewById(R.id.item_play_down);
		item_play_stop = (ImageButton) findViewById(R.id.item_play_stop);
	}

	public void init() {
		item_music_name.setText(mRingtoneList.getName());
		item_play_up.setOnClickListener(mOnClickListener);
		item_play_down.setOnClickListener(mOnClickListener);
		item_play_stop.setOnClickListener(mOnClickListener);
		item_play_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user seek. setProgress from showTime reports fromUser false,
				// so a broadcast never seeks back.
				if (fromUser) {
					try {
						IRS.seekTo(progress);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// Registered for as long as the dialog lives. Each broadcast refreshes the time display.
		context.registerReceiver(mReceiver, new IntentFilter(ToolUtil.PlaySize));
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				context.unregisterReceiver(mReceiver);
			}
		});
	}

	/** Shows the position and length in milliseconds; a length of 0 means not known yet. */
	private void showTime(int position, int duration) {
		// A duration of 0 means the service has no length yet, so the spinner shows while loading.
		item_play_progressbar.setVisibility(duration > 0 ? View.GONE : View.VISIBLE);
		item_play_seekBar.setMax(duration);
		item_play_seekBar.setProgress(position);
		item_PlayTime.setText(time(position));
		item_Duration.setText(time(duration));
	}

	private static String time(int msec) {
		// Milliseconds are shown as minutes and seconds: 83500 gives 83 s, shown as "01:23".
		int s = msec / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			showTime(intent.getIntExtra("position", 0), intent.getIntExtra("duration", 0));
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_play_stop:
				try {
					IRS.PlayStop();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Resets the display to zero. showTime(0, 0) makes the spinner visible, so the
				// next line hides it again.
				showTime(0, 0);
				item_play_progressbar.setVisibility(View.GONE);
				break;
			case R.id.item_play_up:
			case R.id.item_play_down:
				Message msg = mHandler.obtainMessage();
				msg.what = 11;
				// Only the position is computed here. Any range check is left to the owner's
				// handler.
				msg.arg1 = v.getId() == R.id.item_play_up ? pos - 1 : pos + 1;
				mHandler.sendMessage(msg);
				// The dialog closes right after sending, which also unregisters its receiver.
				dismiss();
				break;
			}
		}
	};
}
