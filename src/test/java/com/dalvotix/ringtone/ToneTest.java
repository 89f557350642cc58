/*
 * Drives the app through text commands and checks what a downloaded ringtone's actions change
 * outside the app: the system settings for phone, message and alarm sounds, the copies under the
 * card, a contact's custom_ringtone column, and the files themselves. Each test writes mp3 files
 * into AUDIO, opens the first file's actions through actionsOfFirstDownload, taps an action, then
 * reads the screen text, the toasts, Settings.System and the contacts table. The title and
 * customRingtone helpers turn a stored value back into something comparable with a file name.
 */
package com.dalvotix.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Setting tones, giving a contact a ringtone, deleting. */
public class ToneTest extends AppTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private static final Uri CONTACTS = Uri.parse("content://com.android.contacts/contacts");

	/** Two downloaded ringtones, the list of downloads open on the first one's actions. */
	private String actionsOfFirstDownload() throws Exception {
		write(new File(AUDIO, "a1.mp3"), mp3(20));
		write(new File(AUDIO, "a2.mp3"), mp3(30));
		return run("menu 289", "item 1");
	}

	/**
	 * Each name becomes a row holding only display_name, so custom_ringtone starts null, which the
	 * tests assert for contacts they leave alone.
	 */
	private void contacts(String... names) {
		for (String name : names) {
			ContentValues row = new ContentValues();
			row.put("display_name", name);
			resolver.insert(CONTACTS, row);
		}
	}

	/** The title of the media entry a setting or a contact holds. */
	private String title(String uri) {
		// A setting or a contact holds a content URI of the media table; a missing row fails the
		// assertion with that URI as its message.
		try (Cursor c = resolver.query(Uri.parse(uri), null, null, null, null)) {
			assertTrue(uri, c.moveToFirst());
			return c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
		}
	}

	/**
	 * Finds the contact by display_name and returns its custom_ringtone column, null while nothing
	 * has been assigned.
	 */
	private String customRingtone(String name) {
		try (Cursor c = resolver.query(CONTACTS, null, "display_name=?", new String[] { name }, null)) {
			c.moveToFirst();
			return c.getString(c.getColumnIndexOrThrow("custom_ringtone"));
		}
	}

	@Test
	public void phoneMessageAndClockSetTheDefaults() throws Exception {
		actionsOfFirstDownload();
		app.run("tap item_phone");
		String screen = app.screen();
		assertTrue(screen, screen.contains("down_name \"铃声:a1\""));
		app.run("tap down_on");
		assertTrue(app.screen().contains("toast: a1:成功设为手机铃声"));
		String ringtone = Settings.System.getString(resolver, Settings.System.RINGTONE);
		// The setting holds a media content URI rather than a file path, so title() resolves it to
		// check that it names a1.
		assertTrue(ringtone, ringtone.startsWith("content://media/"));
		assertEquals("a1", title(ringtone));

		// Row 2's actions this time, to make a2 the message sound; row 1 again afterwards for the
		// alarm.
		app.run("item 2");
		app.run("tap item_message");
		assertTrue(app.screen().contains("toast: a2:成功设置为短信铃声"));
		assertEquals("a2", title(Settings.System.getString(resolver, Settings.System.NOTIFICATION_SOUND)));
		app.run("item 1");
		app.run("tap item_clock");
		assertTrue(app.screen().contains("toast: a1:成功设置为闹钟铃声"));
		assertEquals("a1", title(Settings.System.getString(resolver, Settings.System.ALARM_ALERT)));
		// Polls up to 100 times 50 ms, five seconds, because the copy into Alarms may appear only
		// after the command returns; the Notifications copy is checked after this same wait.
		for (int i = 0; i < 100 && !new File(HostApplication().getPath() + "/Alarms/a1.mp3").exists(); i++) {
			Thread.sleep(50);
		}
		assertTrue(new File(HostApplication(), "Notifications/a2.mp3").exists());
		assertTrue(new File(HostApplication(), "Alarms/a1.mp3").exists());
	}

	private static File HostApplication() {
		return com.dalvotix.host.HostApplication.CARD;
	}

	@Test
	public void aContactGetsTheRingtoneOfTheRowTapped() throws Exception {
		// Inserted as 张三, Alice, Bob, yet below row 2 of the contact list is Bob and row 3 is 张三,
		// so the rows do not follow insertion order.
		contacts("张三", "Alice", "Bob");
		actionsOfFirstDownload();
		app.run("tap item_phone");
		app.run("tap down_off");
		String screen = app.screen();
		assertTrue(screen, screen.contains("== ContactActivity"));
		// A contact without custom_ringtone shows 默认 in its row.
		assertTrue(screen, screen.contains("row_display_name \"Alice\"\n    TextView row_display_ringtone_name \"默认\""));
		app.run("item 2");
		screen = app.screen();
		assertTrue(screen, screen.contains("toast: a1,成功分配到：Bob"));
		assertTrue(screen, screen.contains("row_display_name \"Bob\"\n    TextView row_display_ringtone_name \"a1\""));
		// Only Bob's column changes; the other contacts stay null.
		assertEquals("a1", title(customRingtone("Bob")));
		assertEquals(null, customRingtone("Alice"));
		assertEquals(null, customRingtone("张三"));
		// Assigning a1 to 张三 afterwards leaves Bob's row showing a1, so one assignment does not
		// clear another.
		app.run("back");
		app.run("item 1");
		app.run("tap item_phone");
		app.run("tap down_off");
		app.run("item 3");
		screen = app.screen();
		assertTrue(screen, screen.contains("toast: a1,成功分配到：张三"));
		assertTrue(screen, screen.contains("row_display_name \"Bob\"\n    TextView row_display_ringtone_name \"a1\""));
	}

	@Test
	public void aContactPicksItsRingtoneInTheSystemPicker() throws Exception {
		contacts("Alice", "Bob");
		write(new File(AUDIO, "a1.mp3"), mp3(20));
		// The picker lists only media rows with is_ringtone set, so a1 appears there once down_on
		// has made it the phone ringtone.
		String screen = run("menu 289", "item 1", "tap item_phone", "tap down_on", "back", "tap ib01", "menu 294", "item 2");
		assertTrue(screen, screen.contains("== ringtone picker \"为\"Bob\"设置来电铃声\"\nrow 0: 默认\nrow 1: a1\n"));
		// Backing out of the picker cancels, and Bob still has no ringtone.
		app.run("back");
		assertEquals(null, customRingtone("Bob"));
		// Row 2 reopens Bob's picker and its row 1 picks a1.
		app.run("item 2");
		app.run("item 1");
		screen = app.screen();
		assertTrue(screen, screen.contains("toast: a1,成功分配到：Bob"));
		assertTrue(screen, screen.contains("row_display_name \"Bob\"\n    TextView row_display_ringtone_name \"a1\""));
		assertEquals(null, customRingtone("Alice"));
		app.run("item 1");
		screen = app.screen();
		assertTrue(screen, screen.contains("== ringtone picker \"为\"Alice\"设置来电铃声\""));
		// Row 0 answers the default ringtone URI, yet Alice's column ends up equal to the phone's
		// current ringtone setting value.
		app.run("item 0");
		assertEquals("默认 is the phone's ringtone", Settings.System.getString(resolver, Settings.System.RINGTONE), customRingtone("Alice"));
	}

	@Test
	public void deleteRemovesTheFileAndItsRow() throws Exception {
		actionsOfFirstDownload();
		// Row 1's delete removes a1 both from AUDIO and from the list, leaving a2 listed.
		app.run("tap item_record");
		String screen = app.screen();
		assertFalse(new File(AUDIO, "a1.mp3").exists());
		assertFalse(screen, screen.contains("item_name \"a1\""));
		assertTrue(screen, screen.contains("item_name \"a2\""));
	}

	@Test
	public void longPressDeletesEveryListedFile() throws Exception {
		actionsOfFirstDownload();
		app.run("back");
		// A long press on row 1, once confirmed with delete_file_yes, removes every listed file,
		// not just that row's.
		app.run("long 1");
		String screen = app.screen();
		assertTrue(screen, screen.contains("delete_file \"删除全部铃声？\""));
		app.run("tap delete_file_yes");
		screen = app.screen();
		assertFalse(new File(AUDIO, "a1.mp3").exists());
		assertFalse(new File(AUDIO, "a2.mp3").exists());
		assertFalse(screen, screen.contains("item_name"));
	}
}
