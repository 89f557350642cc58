/*
 * Drives the recorder screen and the recorded and downloaded lists through screen commands,
 * finding a new recording by its timestamped name in the card's audio folder. A shadow
 * MediaRecorder whose start throws covers the case of a microphone that cannot be opened.
 */
package com.dalvotix.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.dalvotix.host.HostApplication;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;

/** Recording, the recorded and downloaded lists. */
public class RecordTest extends AppTest {
	private File recording() {
		File[] files = AUDIO.listFiles((dir, name) -> name.matches("5SING_\\d{8}_\\d{6}\\.amr"));
		// Exactly one match is required; none or several give null.
		return files.length == 1 ? files[0] : null;
	}

	@Test
	public void aRecordingCanBeSetAsTheAlarm() throws Exception {
		// ib16 opens the recorder, and Button011 starts a recording whose file exists at once.
		run("tap ib16", "tap Button011");
		File recording = recording();
		assertNotNull(recording);
		app.run("tap Button033");
		String screen = app.screen();
		assertTrue(screen, screen.contains("Button MyALARM \"设为闹钟铃声\""));
		// After Button033 the recording is playing and the alarm button is offered.
		assertTrue(((MyApplication) RuntimeEnvironment.getApplication()).getmMusicService().isPlaying());
		app.run("tap MyALARM");
		assertTrue(app.screen().contains("toast: " + recording.getName() + ":成功设置为闹钟铃声"));
		// The alarm setting holds a media content URI, and that row's DATA column must be the
		// recording's path.
		String alarm = Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ALARM_ALERT);
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(alarm), null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(recording.getAbsolutePath(), c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
		}
	}

	@Test
	public void backWhileRecordingAsksThenDropsTheRecording() throws Exception {
		// Back during a recording asks for confirmation, while the file already exists.
		String screen = run("tap ib16", "tap Button011", "back");
		assertTrue(screen, screen.contains("Button tab_yes"));
		assertNotNull(recording());
		app.run("tap tab_yes");
		assertTrue(app.screen().contains("== HomeActivity"));
		// Confirming removes the unfinished file.
		assertEquals(null, recording());
	}

	@Test
	public void noSpaceOrNoCardMeansNoRecording() throws Exception {
		// Zero free and available blocks on the card fail the space check first.
		ShadowStatFs.registerStats(HostApplication.CARD, HostApplication.CARD_BLOCKS, 0, 0);
		assertTrue(run("tap ib16", "tap Button011").contains("toast: SD卡可用空间不足,无法录音"));
		// A removed card then fails the card check, which has its own message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		app.run("tap Button011");
		assertTrue(app.screen().contains("toast: SD卡不可用,无法录音"));
		// Neither case leaves a file.
		assertEquals(null, recording());
	}

	/** A microphone that another app holds: the recorder does not start. */
	@Implements(MediaRecorder.class)
	public static class BusyMicrophone extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void start() {
			// Thrown from start, matching how MediaRecorder.start reports a failure with
			// IllegalStateException.
			throw new IllegalStateException("start failed: the microphone is busy");
		}
	}

	@Test
	@Config(shadows = BusyMicrophone.class)
	public void aRecorderThatCannotStartLeavesTheScreenIdle() throws Exception {
		String screen = run("tap ib16", "tap Button011");
		// The failed start gives a toast and no file, and with nothing recorded the alarm button
		// is absent.
		assertTrue(screen, screen.contains("toast: 录音失败"));
		assertEquals(null, recording());
		app.run("tap Button033");
		assertFalse(app.screen().contains("MyALARM"));
	}

	@Test
	public void recordingsAndDownloadsHaveTheirOwnLists() throws Exception {
		write(new File(AUDIO, "r1.amr"), new byte[10]);
		write(new File(AUDIO, "r2.amr"), new byte[10]);
		write(new File(AUDIO, "m1.mp3"), mp3(3));
		write(new File(AUDIO, "m2.mp3"), mp3(3));
		String screen = run("menu 290");
		// The record list shows only .amr files, named without their extension.
		assertTrue(screen, screen.contains("item_name \"r1\"") && screen.contains("item_name \"r2\""));
		assertFalse(screen, screen.contains("item_name \"m1\""));
		app.run("item 2");
		assertTrue(app.screen().contains("ImageView item_record (删除) <delete>"));
		app.run("tap item_record");
		// Deleting from the row leaves one of the two recordings.
		assertEquals(1, AUDIO.list((dir, name) -> name.endsWith(".amr")).length);
		// icon 3 switches to the downloads list, which shows only .mp3 files and uses a different
		// delete image.
		app.run("tap icon 3");
		screen = app.screen();
		assertTrue(screen, screen.contains("item_name \"m1\"") && screen.contains("item_name \"m2\""));
		assertFalse(screen, screen.contains("item_name \"r1\""));
		app.run("item 1");
		assertTrue(app.screen().contains("ImageView item_record (删除) <delete_file>"));
	}

	@Test
	public void aListTapWhileRecordingGoesBackToTheRecorder() throws Exception {
		write(new File(AUDIO, "m1.mp3"), mp3(3));
		// While recording, icon 3 and a row tap return to the recorder with a toast instead of
		// opening the player.
		String screen = run("tap ib16", "tap Button011", "tap icon 3", "item 1");
		assertTrue(screen, screen.contains("toast: 正在录音,请稍候操作!"));
		assertTrue(screen, screen.contains("Button011"));
		assertFalse(screen, screen.contains("item_player"));
	}
}
