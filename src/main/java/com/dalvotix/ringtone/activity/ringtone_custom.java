/*
 * Fills a cursor adapter with the device's audio from the internal and external tables, merged
 * into one list and queried again whenever the search text changes. A tap hands EditDialog the
 * shared cursor moved to that row and refreshes the list when the dialog closes. An accepted edit
 * result is handed back to the caller when this screen was opened with GET_CONTENT; otherwise it
 * only refreshes the list.
 */
package com.dalvotix.ringtone.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.dalvotix.ringtone.FileManager.FileManager;
import com.dalvotix.ringtone.R;
import com.dalvotix.ringtone.dialog.EditDialog;

/**
 * The import screen: the device's audio, internal and external, narrowed by the search box. A tap
 * opens EditDialog on that row; the menu opens the folder browser.
 */
public class ringtone_custom extends Activity {
	public static int pos;
	/**
	 * Set anew on every create from the starting intent's action.
	 */
	public static boolean mWasGetContentIntent;
	public static final int REQUEST_CODE_EDIT = 1;
	private SimpleCursorAdapter mAdapter;
	private EditText mFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringtone_custom);
		// Only an intent whose action is GET_CONTENT makes this true; any other start leaves it
		// false.
		mWasGetContentIntent = Intent.ACTION_GET_CONTENT.equals(getIntent().getAction());
		mFilter = (EditText) findViewById(R.id.search_filter);
		mFilter.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Every change to the text runs two new queries.
			public void afterTextChanged(Editable s) {
				refresh();
			}
		});
		ListView list = (ListView) findViewById(R.id.list);
		mAdapter = new SimpleCursorAdapter(this, R.layout.media_select_row, null,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM },
				new int[] { R.id.row_title, R.id.row_artist, R.id.row_album });
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor c = mAdapter.getCursor();
				// EditDialog gets the adapter's own cursor, already moved to the tapped row. A
				// refresh replaces that cursor.
				c.moveToPosition(position);
				EditDialog dialog = new EditDialog(ringtone_custom.this, c, R.style.dialog, 0);
				// The list is queried again when the dialog closes, so whatever the dialog changed
				// appears.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						refresh();
					}
				});
				dialog.show();
			}
		});
		refresh();
	}

	/** Lists internal then external audio whose title, artist or album holds the search text. */
	private void refresh() {
		String filter = mFilter.getText().toString();
		String selection = null;
		String[] args = null;
		if (filter.length() > 0) {
			selection = "(title LIKE ? OR artist LIKE ? OR album LIKE ?)";
			// The text is wrapped for a substring match: "ab" becomes "%ab%". A % or _ in the
			// typed text also acts as a wildcard.
			String like = "%" + filter + "%";
			args = new String[] { like, like, like };
		}
		// changeCursor closes the cursor it replaces. Internal rows always come before external
		// ones.
		mAdapter.changeCursor(new MergeCursor(new Cursor[] {
				query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, selection, args),
				query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection, args) }));
	}

	/** Each row also carries its table's URI, in the column named by that URI in quotes. */
	private Cursor query(Uri table, String selection, String[] args) {
		// The last column is the table URI as a quoted string, so each merged row carries its
		// source table. Rows are sorted by TITLE_KEY within each table only, not across the merged
		// list.
		return getContentResolver().query(table, new String[] {
				MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.IS_RINGTONE,
				MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION,
				MediaStore.Audio.Media.IS_MUSIC, "\"" + table + "\"" },
				selection, args, MediaStore.Audio.Media.TITLE_KEY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for REQUEST_CODE_EDIT is handled; any other result is ignored.
		if (requestCode != REQUEST_CODE_EDIT || resultCode != RESULT_OK) {
			return;
		}
		if (mWasGetContentIntent) {
			// The edit result's data is passed to whoever asked for content, unchanged.
			setResult(RESULT_OK, data);
			finish();
		} else {
			refresh();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// There is one item, and any item selected opens the folder browser.
		menu.add(0, 1, 0, "浏览文件夹");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, FileManager.class));
		return true;
	}
}
