/*
 * Part of the stand-in for the system's content providers (see MediaProvider, ContactsProvider):
 * one SQLite table behind content URIs whose last segment, when a number, is the row's _id. Like
 * the system's, it tells the cursors it hands out when their rows change.
 */
package com.dalvotix.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TableProvider extends ContentProvider {
	private final SQLiteDatabase db;
	private final String table;

	protected TableProvider(String table, String columns) {
		this.table = table;
		// The table lives in an in-memory database, so its rows last only as long as this provider
		// object, unlike the system providers, whose rows are kept on disk.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
	}

	/** Columns and values that every row reached through uri has, beside its _id. */
	protected ContentValues scope(Uri uri) {
		return new ContentValues();
	}

	/** Rows are changed through a copy of values, which subclasses may complete. */
	protected void complete(ContentValues values) {
	}

	protected static Long rowId(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && last.matches("\\d+") ? Long.valueOf(last) : null;
	}

	private String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
		StringBuilder where = new StringBuilder("1");
		ContentValues scope = scope(uri);
		for (String column : scope.keySet()) {
			where.append(" AND ").append(column).append("=?");
			args.add(scope.getAsString(column));
		}
		if (rowId(uri) != null) {
			where.append(" AND _id=?");
			args.add(String.valueOf(rowId(uri)));
		}
		if (selection != null) {
			where.append(" AND (").append(selection).append(")");
			if (selectionArgs != null) {
				args.addAll(Arrays.asList(selectionArgs));
			}
		}
		return where.toString();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> args = new ArrayList<String>();
		String where = where(uri, selection, selectionArgs, args);
		Cursor c = db.query(table, projection, where, args.toArray(new String[0]), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/** Tells the cursors handed out for uri, or for what contains it, that its rows changed. */
	private void changed(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.putAll(scope(uri));
		complete(row);
		Uri inserted = ContentUris.withAppendedId(uri, db.insert(table, null, row));
		changed(uri);
		return inserted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		String where = where(uri, selection, selectionArgs, args);
		ContentValues row = new ContentValues(values);
		complete(row);
		int count = db.update(table, row, where, args.toArray(new String[0]));
		changed(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		int count = db.delete(table, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
		changed(uri);
		return count;
	}
}
