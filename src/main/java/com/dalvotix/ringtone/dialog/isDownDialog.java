/*
 * Asks the user whether to download the entry at list position pos. Confirming closes the dialog
 * and sends message 10 with arg1 set to pos to the caller's Handler, so the caller does the
 * download. Declining, or touching outside the dialog, only closes it.
 */
package com.dalvotix.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.RingtoneList;
import com.dalvotix.service.IRingtoneService;

public class isDownDialog  extends Dialog{

	private RingtoneList mRingtoneList;
	private IRingtoneService IRS;
	Context context;
	Handler mHandler;
	int pos;
	Button down_off;
	Button down_on;
	TextView down_name;
	public isDownDialog(Context mContext,Handler mHandler,RingtoneList mRingtoneList,IRingtoneService IRS,int pos) {
		super(mContext, R.style.dialog);
		this.mRingtoneList=mRingtoneList;
		this.IRS=IRS;
		this.context=mContext;
		this.mHandler=mHandler;
		this.pos=pos;
		// findView() must run before init(), because init() uses the buttons and text view that
		// findView() looks up.
		findView();
		init();
			
	}
	public void findView() {
		setContentView(R.layout.isdown);
		setCanceledOnTouchOutside(true);
		down_name=(TextView)findViewById(R.id.down_name);
		down_on=(Button) findViewById(R.id.down_on);
		down_off=(Button) findViewById(R.id.down_off);
	}
	public void init() {
		down_off.setOnClickListener(mOnClickListener);
		down_on.setOnClickListener(mOnClickListener);
		// The prompt text is built once, from the entry name at construction time.
		down_name.setText("是否下载:"+mRingtoneList.getName()+"?");
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.down_on:
				// The dialog is cancelled first, so it is already closing when the Handler gets
				// the message.
				cancel();
				Message msg = mHandler.obtainMessage();
				msg.what = 10;
				msg.arg1 = pos;
				mHandler.sendMessage(msg);
			break;
			case R.id.down_off:
				cancel();
			break;
			}
		}
	};


}
