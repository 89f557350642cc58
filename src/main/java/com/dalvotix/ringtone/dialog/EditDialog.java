/*
 * Works on one MediaStore audio row, read from a cursor that the caller has already positioned on
 * it, and shows that row's title. The Edit button broadcasts "ringtone_custom", stores the row
 * position in ringtone_custom.pos, and starts an editor activity for the file path; the result
 * comes back to the caller's activity under ringtone_custom.REQUEST_CODE_EDIT. The Delete button
 * removes the file and then its MediaStore row. The cursor is read on every click, so it must stay
 * open and on the same row while the dialog is shown.
 */
package com.dalvotix.ringtone.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.activity.ringtone_custom;

import java.io.File;

public class EditDialog extends Dialog {

	private Button editdialog_edit,editdialog_delete;
	private TextView editdialog_title;
	private Activity activity;
	/**
	 * Owned by the caller. This class only reads from it and never moves or closes it.
	 */
	private Cursor c;
	private int type;
	
	public EditDialog(Activity acti,Cursor c,int theme,int type) {
		super(acti, theme);
		activity=acti;
		this.c=c;
		this.type=type;
		init();
	}

	public void init(){
		setContentView(R.layout.editdialog);
		editdialog_edit=(Button) findViewById(R.id.editdialog_edit);
		editdialog_delete=(Button) findViewById(R.id.editdialog_delete);
		editdialog_title=(TextView) findViewById(R.id.editdialog_title);
		editdialog_edit.setOnClickListener(onclick);
		editdialog_delete.setOnClickListener(onclick);
		// getColumnIndexOrThrow throws IllegalArgumentException if the query did not include
		// TITLE.
		editdialog_title.setText(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
	}
	
	 private View.OnClickListener onclick=new View.OnClickListener() {
		
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.editdialog_edit:
				startRingdroidEditor();
				break;
			case R.id.editdialog_delete:
				confirmDelete();
				break;
			}
		}
	};
	
	private void startRingdroidEditor(){
		   // The broadcast goes out before the editor is started, even if starting it then fails.
		   Intent i=new Intent("ringtone_custom");
		   activity.sendBroadcast(i);
	        int dataIndex = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
	        String filename = c.getString(dataIndex);
	        // The position is kept in a static field so ringtone_custom can find the row again
	        // when the edit result returns.
	        ringtone_custom.pos=c.getPosition();
	        try {
	            Intent intent = new Intent(
	                    Intent.ACTION_EDIT,
	                    Uri.parse(filename));
	            intent.putExtra("was_get_content_intent", ringtone_custom.mWasGetContentIntent);
	            // The target component's package and class names come from string resources rather
	            // than from intent resolution.
	            intent.setClassName(activity.getResources().getString(R.string.class_package), activity.getResources().getString(R.string.class_package_name));
	            activity.startActivityForResult(intent, ringtone_custom.REQUEST_CODE_EDIT);
	            dismiss();
	        } catch (Exception e) {
	            // On failure the dialog stays open and only a log line is written.
	            Log.e("Ringdroid", "Couldn't start editor");
	        }
	}
	
	private void confirmDelete() {
        CharSequence title;
        String artist = c.getString(
                c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        CharSequence ringdroidArtist = activity.getResources().getText(R.string.artist_name);
        // String.equals returns true only when the resource text is itself a String with the same
        // characters.
        if (artist.equals(ringdroidArtist)) {
            title = activity.getResources().getText(R.string.confirm_delete_ringdroid);
        } else {
            title = activity.getResources().getText(R.string.confirm_delete_non_ringdroid);
        }
        CharSequence message;
        // The first flag that is set wins, in the order ringtone, alarm, notification, music; a
        // row flagged as both ringtone and music gets delete_ringtone.
        if (c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)) != 0) {
            message = activity.getResources().getText(R.string.delete_ringtone);
        } else if (c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)) != 0) {
            message = activity.getResources().getText(R.string.delete_alarm);
        } else if (c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0) {
            message = activity.getResources().getText(R.string.delete_notification);
        } else if (c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC)) != 0) {
            message = activity.getResources().getText(R.string.delete_music);
        } else {
            message = activity.getResources().getText(R.string.delete_audio);
        }
        onDelete();
    }
	
	private void onDelete() {
        int dataIndex = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        String filename = c.getString(dataIndex);
        // The caller's query must expose a column named after the quoted content URI. The internal
        // URI is tried first, then the external one.
        int uriIndex = c.getColumnIndex("\""+MediaStore.Audio.Media.INTERNAL_CONTENT_URI+"\"");
        
        // If we haven't found it yet, it's in external storage.
        if (uriIndex == -1) {
            uriIndex = c.getColumnIndex("\""+MediaStore.Audio.Media.EXTERNAL_CONTENT_URI+"\"");
        }
        // When neither column exists, nothing is deleted and only the failure alert is shown.
        if (uriIndex == -1) {
        	showFinalAlert(activity.getResources().getText(R.string.delete_failed));
        } else {
            File f = new File(filename);
            // A failed file delete shows the alert, but the MediaStore row is still removed below.
            if (!f.delete()) {
            	showFinalAlert(activity.getResources().getText(R.string.delete_failed));
            }

            String itemUri = c.getString(uriIndex) + "/" +
            	c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

            activity.getContentResolver().delete(
                    Uri.parse(itemUri), null, null);
            dismiss();
        }
    }
	
	private void showFinalAlert(CharSequence message) {
        new AlertDialog.Builder(activity)
            .setTitle(activity.getResources().getText(R.string.alert_title_failure))
            .setMessage(message)
            .setPositiveButton(
                    R.string.alert_ok_button,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(
                            DialogInterface dialog,
                            int whichButton){
                            // The alert cannot be cancelled, so OK is the only way out, and it
                            // also dismisses this EditDialog.
                            dismiss();
                        }
                    })
            .setCancelable(false)
            .show();
    }
}
