/*
 * Asks whether to delete every file in a list of entries and, on confirmation, deletes each file
 * at the path given by its getUrl. The Yes button locks the dialog against cancel and replaces the
 * prompt text, then runs DeleteTask. DeleteTask does nothing in the background; its onPostExecute
 * deletes the files, sends what == 12 to the owner's handler, and closes the dialog. The No button
 * just cancels.
 */
package com.dalvotix.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.RingtoneList;

import java.io.File;
import java.util.List;

public class AllDeleFileDialog extends Dialog {

	TextView delete_file;
	Button delete_file_yes,delete_file_no;
	List<RingtoneList> mAllList;
	Context context;
	Handler mHandler;
	String type;
	
	public AllDeleFileDialog(Context context, List<RingtoneList> mAllList,Handler mHandler,String type) {
		super(context, R.style.dialog);
		this.mAllList=mAllList;
		this.mHandler=mHandler;
		this.type=type;
		findView();
		init();
	}

	public void findView() {
		setContentView(R.layout.alldeletefiledialog);
		delete_file_yes=(Button) findViewById(R.id.delete_file_yes);
		delete_file_no=(Button) findViewById(R.id.delete_file_no);
		delete_file=(TextView) findViewById(R.id.delete_file);
	}

	public void init() {
		// The prompt reads "删除全部" followed by the type string passed in by the caller.
		delete_file.setText("删除全部"+type+"？");
		delete_file_yes.setOnClickListener(mOnclick);
		delete_file_no.setOnClickListener(mOnclick);
	}
	
	private View.OnClickListener mOnclick=new View.OnClickListener() {
		
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete_file_yes:
				// Making the dialog non-cancelable keeps Back or an outside touch from closing it
				// while files are being removed.
				AllDeleFileDialog.this.setCancelable(false);
				delete_file.setText("正在删除,请稍候...");
				DeleteTask task=new DeleteTask(mAllList);
				task.execute();
				break;
			case R.id.delete_file_no:
				AllDeleFileDialog.this.cancel();
				break;
			}
		}
	};
	
	public class DeleteTask extends AsyncTask<String, Integer, String> {
		List<RingtoneList> mList;
		public DeleteTask(List<RingtoneList> mList) {
			this.mList=mList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// No background work is done, so onPostExecute follows at once and does the deletions
			// on the UI thread.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Each getUrl value is treated as a local file path, and a failed delete is ignored.
			// An empty list deletes nothing but still sends the message.
			for(int i=0;i<mList.size();i++){
				String name=mList.get(i).getUrl();
				File file=new File(name);
				file.delete();
			}
			Message msg=mHandler.obtainMessage();
			msg.what=12;
			mHandler.sendMessage(msg);
			// The owner is notified before the dialog closes.
			AllDeleFileDialog.this.cancel();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... errorCode) {
		}
	}

}
