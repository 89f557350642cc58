/*
 * Builds an AlertDialog that offers an update described by an updata object. Confirming checks, in
 * order, the HomeActivity.upda flag, that an SD card exists and that there are enough free blocks.
 * Only when all three pass does it ask the ringtone service to download the package.
 */
package com.dalvotix.ringtone.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.RemoteException;

import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.ToolUtil;
import com.dalvotix.ringtone.activity.HomeActivity;
import com.dalvotix.ringtone.updata;
import com.dalvotix.service.IRingtoneService;

//自动更新窗口
public class UpgradeDialog extends Dialog {
	updata up;
	IRingtoneService IRS;
	Context context;

	public UpgradeDialog(Context mContext, updata up, IRingtoneService IRS) {
		super(mContext, R.style.dialog);
		this.IRS = IRS;
		this.context = mContext;
		this.up = up;
	}

	/**
	 * Returns a new AlertDialog on every call. The surrounding Dialog never sets its own content
	 * view.
	 */
	public AlertDialog createAlert() {
		return new AlertDialog.Builder(context)
				.setTitle("升级提示")
				.setMessage(up.getVersionInfo())
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The alert is cancelled before the checks run, so any toast
								// appears after it has closed.
								dialog.cancel();
								try {
									if (!HomeActivity.upda) {
										ToolUtil.showToast(context, "正在更新..");
									} else if (!ToolUtil.isExistSdcard()) {
										ToolUtil.showToast(context, context
												.getResources().getString(R.string.no_sdcard));
									} else {
										// Fewer than 5 units from ToolUtil.getAvailableBlocks()
										// stops the download.
										if (ToolUtil.getAvailableBlocks() < 5) {
											ToolUtil.showToast(context, "SD卡空间不足");
										} else {
											// The file name is versionName plus ".apk", so version
											// name "2.1" gives "2.1.apk".
											IRS.DownApk(up.getDownloadUrl(),
													up.getVersionName() + ".apk",
													up.getVersionInfo());

										}
									}
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create();
	}
	public void findView() {
	}
	public void init() {
		
	}

}
