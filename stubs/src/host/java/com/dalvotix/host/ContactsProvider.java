/*
 * Stand-in for the system's contacts provider (authority "com.android.contacts"): the table
 * content://com.android.contacts/contacts in SQLite, with the columns the app reads and writes.
 */
package com.dalvotix.host;

import android.net.Uri;

public class ContactsProvider extends TableProvider {
	public ContactsProvider() {
		// The real contacts table has many more columns than these.
		super("contacts", "display_name TEXT, custom_ringtone TEXT, starred INTEGER DEFAULT 0,"
				+ " times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0");
	}

	@Override
	public String getType(Uri uri) {
		return rowId(uri) == null ? "vnd.android.cursor.dir/contact" : "vnd.android.cursor.item/contact";
	}
}
