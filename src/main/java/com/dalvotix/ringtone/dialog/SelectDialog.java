/*
 * Shows an action menu for one audio entry at list position pos, with buttons for play, edit,
 * delete, the isRingtoneDialog chooser and two ToolUtil actions. The constructor inflates the
 * layout, then attaches one shared listener to every button and picks the extension. On each click
 * the listener builds the entry's file from ToolUtil.audio_dir, the entry name and the extension,
 * runs the action for the tapped view and then dismisses the menu. A deletion is reported to the
 * caller's Handler as message 12, with pos in arg1.
 */
package com.dalvotix.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.dalvotix.ringtone.MyApplication;
import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.RingtoneList;
import com.dalvotix.ringtone.ToolUtil;
import com.dalvotix.service.IRingtoneService;

import java.io.File;

public class SelectDialog  extends Dialog{

	private RingtoneList mRingtoneList;
	private IRingtoneService IRS;
	Context context;
	Uri mUri;
	Handler mHandler;
	/**
	 * List position of the entry. It is sent back in msg.arg1 and compared with
	 * MyApplication.getPos() to decide how PlayDialog opens.
	 */
	int pos;
	ImageView item_phone, item_player, item_edit, item_message, item_clock;
	ImageView item_record;
	boolean deletable,isMp3;
	/**
	 * Set only in init(), so it holds ".mp3" or ".amr" before any click can read it.
	 */
	String type;

	public SelectDialog(Context mContext, Handler mHandler, RingtoneList mRingtoneList,
			IRingtoneService IRS, int pos,boolean deletable,boolean isMp3) {
		super(mContext, R.style.dialog);
		this.mRingtoneList = mRingtoneList;
		this.IRS = IRS;
		this.context = mContext;
		this.mHandler = mHandler;
		this.pos = pos;
		this.deletable=deletable;
		this.isMp3=isMp3;
		// Order matters here: init() calls setOnClickListener on the views that findView() looks
		// up, so swapping these calls would dereference null views.
		findView();
		init();

	}

	public void findView() {
		setContentView(R.layout.selectdialog);
		item_edit = (ImageView) findViewById(R.id.item_edit);
		item_player = (ImageView) findViewById(R.id.item_player);
		item_record = (ImageView) findViewById(R.id.item_record);
		item_phone = (ImageView) findViewById(R.id.item_phone);
		item_message = (ImageView) findViewById(R.id.item_message);
		item_clock = (ImageView) findViewById(R.id.item_clock);
	}

	public void init() {
		item_edit.setOnClickListener(mOnClickListener);
		item_player.setOnClickListener(mOnClickListener);
		item_record.setOnClickListener(mOnClickListener);
		item_phone.setOnClickListener(mOnClickListener);
		item_message.setOnClickListener(mOnClickListener);
		item_clock.setOnClickListener(mOnClickListener);
		// isMp3 picks the file extension for every action, ".mp3" when true and ".amr"
		// otherwise.
		if(isMp3){
			item_record.setImageResource(R.drawable.delete_file);
			type=".mp3";
		}else{
			item_record.setImageResource(R.drawable.delete);
			type=".amr";
		}	
		// With deletable false the delete button is hidden, so the item_record case cannot fire.
		if(!deletable){
			item_record.setVisibility(View.GONE);
		}
	}
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The path is rebuilt on each click, e.g. name "a" with isMp3 true gives audio_dir
			// + "a.mp3".
			File file=new File(ToolUtil.audio_dir+mRingtoneList.getName()+type);
			// mUri comes from ToolUtil.getUri and is only used by the item_phone case. The edit
			// case parses the raw path instead.
			mUri = ToolUtil.getUri(file, context);
			switch (v.getId()) {
			case R.id.item_player:
				try {
					// If the service is playing and the playing position equals this entry's pos,
					// PlayDialog gets false; otherwise it gets true. Any exception from the
					// service call means no PlayDialog is shown, but the menu still closes below.
					if (IRS.isPlaying() && MyApplication.getPos() == pos) {
						PlayDialog ps = new PlayDialog(context, mHandler,
								mRingtoneList, IRS, pos, false);
						ps.show();
					} else {
						PlayDialog ps = new PlayDialog(context, mHandler,
								mRingtoneList, IRS, pos, true);
						ps.show();
					}
				} catch (Exception e) {

				}
				break;
			case R.id.item_edit:
			// The target activity is named by two string resources, one for the package and one
			// for the class, so the edit screen can change without touching this code.
			Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(ToolUtil.audio_dir+mRingtoneList.getName()+type));
			intent.putExtra("was_get_content_intent", true);
			intent.setClassName(context.getResources()
			.getString(R.string.class_package), context
			.getResources().getString(R.string.class_package_name));
			context.startActivity(intent);
				break;
			case R.id.item_record:
				// The check uses the bare name plus extension, while the file being deleted
				// carries the audio_dir prefix. Message 12 is sent only when ToolUtil.isFiles
				// returns true.
				if(ToolUtil.isFiles(mRingtoneList.getName() + type)){
					file.delete();
					Message msg = mHandler.obtainMessage();
					msg.what = 12;
					msg.arg1 = pos;
					mHandler.sendMessage(msg);
				}
				break;
			case R.id.item_phone:
				isRingtoneDialog ird = new isRingtoneDialog(context, mUri,mRingtoneList.getName());
				ird.show();
				break;
			case R.id.item_message:
				ToolUtil.ALARMMyRingtone(file,
						mRingtoneList.getName(), context);
				break;
			case R.id.item_clock:
				ToolUtil.setMyALARM(file,
						mRingtoneList.getName(), context);
				break;
			}
			// This runs after every case, including ids the switch does not handle.
			SelectDialog.this.dismiss();
		}
	};
}
