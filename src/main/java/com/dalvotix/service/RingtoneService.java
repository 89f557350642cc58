/*
 * Bound service holding a single MediaPlayer behind the Stub. Each PlayStart releases the old
 * player, prepares a new one asynchronously and starts it when it is ready. A background loop
 * posts the report runnable to the handler every second. DownApk runs the update download on a new
 * thread that ends with a broadcast carrying the outcome text.
 */
package com.dalvotix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.android.network.DownloadProgressListener;
import com.android.network.FileDownloader;
import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.ToolUtil;
import com.dalvotix.ringtone.activity.HomeActivity;

import java.io.File;

/**
 * Plays one ringtone at a time and downloads app updates. While outthread is true a thread of
 * the service reports the playing position and length once a second with the PlaySize broadcast.
 */
public class RingtoneService extends Service {
	/**
	 * Static, so shared across instances; onCreate sets it true and the loop checks it once per
	 * pass.
	 */
	public static boolean outthread = true;
	private static final int NOTIFY_APK = 1;
	private MediaPlayer mPlayer;
	/**
	 * Created with the service, so posted runnables run on the thread that created it.
	 */
	private Handler mHandler = new Handler();

	/** Runs on the main thread, where the player lives. */
	private Runnable report = new Runnable() {
		public void run() {
			if (mPlayer != null && mPlayer.isPlaying()) {
				Intent it = new Intent(ToolUtil.PlaySize);
				it.putExtra("position", mPlayer.getCurrentPosition());
				it.putExtra("duration", mPlayer.getDuration());
				sendBroadcast(it);
			}
		}
	};

	private final IRingtoneService.Stub mBinder = new IRingtoneService.Stub() {
		public void PlayStart(String path) {
			// Only one player lives at a time; the previous one is released before the new one is
			// made.
			PlayStop();
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(path);
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						mp.start();
						// Sends a report at once, so listeners learn the length without waiting
						// for the next tick.
						report.run();
					}
				});
				// Returns at once; until the player is prepared, isPlaying is false and the
				// getters report 0.
				mPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				// A path that cannot be set leaves no player behind.
				mPlayer.release();
				mPlayer = null;
			}
		}

		public void PlayStop() {
			release();
		}

		public boolean isPlaying() {
			return mPlayer != null && mPlayer.isPlaying();
		}

		public int getPosition() {
			return mPlayer != null && mPlayer.isPlaying() ? mPlayer.getCurrentPosition() : 0;
		}

		public int getDuration() {
			return mPlayer != null && mPlayer.isPlaying() ? mPlayer.getDuration() : 0;
		}

		public void seekTo(int msec) {
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.seekTo(msec);
			}
		}

		public void DownApk(final String url, final String fileName, final String info) {
			// Cleared here and set true again at the end of downApk, whether the download worked
			// or failed.
			HomeActivity.upda = false;
			new Thread(new Runnable() {
				public void run() {
					downApk(url, fileName, info);
				}
			}).start();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		outthread = true;
		new Thread(new Runnable() {
			public void run() {
				while (outthread) {
					// Posting keeps the player reads on the handler's thread rather than on this
					// one.
					mHandler.post(report);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt ends the loop even while outthread stays true.
						return;
					}
				}
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/** Downloads into the card's 5sing folder with a progress notification, then opens the installer. */
	private void downApk(String url, String fileName, String info) {
		final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification.Builder nb = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon).setContentTitle(fileName).setContentText(info).setOngoing(true);
		String end;
		try {
			File dir = new File(ToolUtil.save_dir + ToolUtil.file_dir);
			dir.mkdirs();
			FileDownloader loader = new FileDownloader(this, url, dir, 1, fileName);
			// Read before downloading; it is both the progress maximum and the length the file
			// must reach.
			final int size = loader.getFileSize();
			loader.download(new DownloadProgressListener() {
				public void onDownloadSize(int done) {
					nm.notify(NOTIFY_APK, nb.setProgress(size, done, false).build());
				}

				public void FileSize(int fileSize) {
				}
			});
			File apk = new File(dir, fileName);
			// A shorter file means the transfer stopped early, so it goes to the failure path.
			if (apk.length() != size) {
				throw new Exception("download stopped");
			}
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// Needed to start an activity from a service context.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
			end = "下载完毕,请安装新版本";
		} catch (Exception e) {
			e.printStackTrace();
			end = "更新下载失败";
		}
		// Removed on both paths, so the ongoing notification never outlives the attempt.
		nm.cancel(NOTIFY_APK);
		HomeActivity.upda = true;
		// The outcome text travels under the same key as the action name.
		Intent it = new Intent(ToolUtil.EndStart);
		it.putExtra(ToolUtil.EndStart, end);
		sendBroadcast(it);
	}
}
