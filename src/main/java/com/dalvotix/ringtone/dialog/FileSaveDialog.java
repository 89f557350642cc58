/*
 * Lets the user name a file before it is saved. The name field is prefilled and the cursor placed
 * at its end. Save fills the caller's Message with the edited text and Make_ringtone.mNewFileKind,
 * sends it to its target, and closes the dialog. Cancel only closes the dialog and sends nothing.
 */
package com.dalvotix.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.activity.Make_ringtone;

public class FileSaveDialog extends Dialog {
	/**
	 * Values compared with the static Make_ringtone.mNewFileKind to choose the default suffix.
	 */
	public static final int FILE_KIND_RINGTONE = 1;
	public static final int FILE_KIND_NOTIFICATION = 2;

	private EditText mFilename;
	private int mPreviousSelection;
	/**
	 * Supplied by the caller. Its target handler gets the name in obj and the kind in arg1.
	 */
	private Message mResponse;
	private Context con;
	private String suffix;

	public FileSaveDialog(Context context, Resources resources,
			String originalName, Message response,int theme) {
		
		super(context, theme);
		con = context;
		setContentView(R.layout.file_save);
		// The suffix follows the static kind at construction: FILE_KIND_RINGTONE gives "铃声", any
		// other value gives "短信". It is appended to originalName, with the cursor placed at the end.
		if (Make_ringtone.mNewFileKind == FILE_KIND_RINGTONE) {
			suffix = "铃声";
		} else {
			suffix = "短信";
		}
		mFilename = (EditText) findViewById(R.id.filename);
		mPreviousSelection = FILE_KIND_RINGTONE;
		mFilename.setText(originalName + suffix);
		mFilename.setSelection(mFilename.length());
		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(saveListener);
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(cancelListener);
		mResponse = response;
	}

	private android.view.View.OnClickListener saveListener = new View.OnClickListener() {
		public void onClick(View view) {
			// obj holds the EditText's Editable rather than a String, so the receiver must call
			// toString on it.
			mResponse.obj = mFilename.getText();
			// The kind is read again at click time, so it reflects the static value at that
			// moment, not the one used to pick the suffix.
			mResponse.arg1 = Make_ringtone.mNewFileKind;
			mResponse.sendToTarget();
			dismiss();
		}
	};

	private android.view.View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View view) {
			dismiss();
		}
	};

	
}
