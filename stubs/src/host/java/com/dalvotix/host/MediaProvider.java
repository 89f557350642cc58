/*
 * Stand-in for the system's media provider (authority "media") of the Android the app was written
 * for: the audio tables content://media/{external,internal}/audio/media in SQLite. At start it
 * lists the audio files already on the card, under the volume that Android gives their paths, as
 * the system's media scanner would have.
 */
package com.dalvotix.host;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class MediaProvider extends TableProvider {
	public MediaProvider() {
		super("audio", "volume TEXT, _data TEXT, title TEXT, title_key TEXT, mime_type TEXT, artist TEXT, album TEXT,"
				+ " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
				+ " is_music INTEGER DEFAULT 0");
	}

	@Override
	public boolean onCreate() {
		scan(Environment.getExternalStorageDirectory());
		return true;
	}

	private void scan(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName();
			int dot = name.lastIndexOf('.');
			// Only mp3, wav and amr are recognised; the system's scanner knows many more audio
			// types.
			String mime = dot < 0 ? null : mimeType(name.substring(dot + 1).toLowerCase(Locale.US));
			if (f.isDirectory()) {
				scan(f);
			} else if (mime != null) {
				ContentValues row = new ContentValues();
				row.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
				row.put(MediaStore.MediaColumns.TITLE, name.substring(0, dot));
				row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
				row.put(MediaStore.Audio.Media.ARTIST, "<unknown>");
				row.put(MediaStore.Audio.Media.ALBUM, f.getParentFile().getName());
				// Every file is marked as music, whatever its folder; the system's scanner leaves
				// files in ringtone, notification and alarm folders unmarked.
				row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
				insert(MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath()), row);
			}
		}
	}

	private static String mimeType(String extension) {
		switch (extension) {
		case "mp3":
			return "audio/mpeg";
		case "wav":
			return "audio/x-wav";
		case "amr":
			return "audio/amr";
		default:
			return null;
		}
	}

	@Override
	protected ContentValues scope(Uri uri) {
		ContentValues scope = new ContentValues();
		scope.put("volume", uri.getPathSegments().get(0));
		return scope;
	}

	@Override
	protected void complete(ContentValues values) {
		if (values.containsKey(MediaStore.MediaColumns.TITLE)) {
			// The key is just the lowercased title, where Android builds title_key with
			// MediaStore.Audio.keyFor.
			values.put(MediaStore.Audio.Media.TITLE_KEY, values.getAsString(MediaStore.MediaColumns.TITLE).toLowerCase(Locale.ROOT));
		}
	}

	@Override
	public String getType(Uri uri) {
		if (rowId(uri) == null) {
			return "vnd.android.cursor.dir/audio";
		}
		Cursor c = query(uri, new String[] { MediaStore.MediaColumns.MIME_TYPE }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
		} finally {
			c.close();
		}
	}
}
