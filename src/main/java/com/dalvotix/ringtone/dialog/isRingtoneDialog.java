/*
 * Lets the user choose how to use one audio URI as a ringtone. It reuses the download-prompt
 * layout and relabels its two buttons. The first button makes mUri the device's default phone
 * ringtone through RingtoneManager and shows a toast. The second opens ContactActivity with
 * ACTION_EDIT on mUri. Either choice closes the dialog.
 */
package com.dalvotix.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.ToolUtil;

//信息提示窗口
public class isRingtoneDialog  extends Dialog{

	Context context;
	Button down_off;
	Button down_on;
	TextView down_name;
	Uri mUri;
	String name;
	public isRingtoneDialog(Context mContext,Uri mUri,String name) {
		super(mContext, R.style.dialog);
		this.context=mContext;
		this.mUri=mUri;
		this.name=name;
		findView();
		init();	
	}
	public void findView() {
		setContentView(R.layout.isdown);
		// Touching outside closes the dialog without running either action.
		setCanceledOnTouchOutside(true);
		down_name=(TextView)findViewById(R.id.down_name);
		down_on=(Button) findViewById(R.id.down_on);
		down_off=(Button) findViewById(R.id.down_off);
	}
	public void init() {
		down_off.setOnClickListener(mOnClickListener);
		down_on.setOnClickListener(mOnClickListener);
		down_name.setText("铃声:"+name);
		// Only the labels change. The listener still switches on the layout's down_on and down_off
		// ids.
		down_on.setText("设为默认");
		down_off.setText("指定联系人");
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.down_on:
				RingtoneManager
				.setActualDefaultRingtoneUri(
						context,
						RingtoneManager.TYPE_RINGTONE,
						mUri);
				ToolUtil.showToast(context, name+":成功设为手机铃声");
			break;
			case R.id.down_off:
				Intent intents = new Intent(Intent.ACTION_EDIT, mUri);
				intents.putExtra("was_get_content_intent", true);
				// The package comes from a string resource, but the activity class name is fixed
				// here.
				intents.setClassName(
				context.getResources()
				.getString(R.string.class_package),
				"com.dalvotix.ringtone.activity.ContactActivity"); 
				context.startActivity(intents);
			break;
			}
			// Runs after both cases, so the dialog closes whether the ringtone was set or the
			// contact screen was opened.
			dismiss();
		}
	};

}
