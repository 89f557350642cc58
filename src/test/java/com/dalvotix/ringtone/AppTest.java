/*
 * Base for the app tests. Before each test it wipes the card and server folders, recreates them,
 * points the host at the data folder and resets static state; after each test it stops any
 * playback. Tests write fixture files with write and mp3, and drive the app with run.
 */
package com.dalvotix.ringtone;

import com.dalvotix.host.HostApplication;
import com.dalvotix.host.Start;
import com.dalvotix.ringtone.activity.HomeActivity;
import com.dalvotix.ringtone.activity.RecordActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as its user meets it: started through the host's start, with an empty card and an empty
 * server data folder, driven by the start's commands.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Files placed here are what the host serves to the app.
	 */
	public static final File DATA = new File(System.getProperty("java.io.tmpdir"), "ringtone-data");
	/**
	 * Where the tests look for both the app's downloads and its recordings.
	 */
	public static final File AUDIO = new File(HostApplication.CARD, "5sing/audio");
	public final Start app = new Start();

	@Before
	public void emptyCardAndServer() throws IOException {
		delete(HostApplication.CARD);
		delete(DATA);
		AUDIO.mkdirs();
		DATA.mkdirs();
		Start.serve(DATA);
		// Static fields keep their values between tests in one JVM, so the recorder and the
		// exit-key state are reset by hand, the private one through reflection.
		RecordActivity.mr = null;
		ReflectionHelpers.setStaticField(HomeActivity.class, "exitKeyState", 0);
	}

	/** A sound left playing would go on reporting its position into the next test's screens. */
	@After
	public void stopPlaying() throws Exception {
		if (((MyApplication) RuntimeEnvironment.getApplication()).getmMusicService() != null) {
			((MyApplication) RuntimeEnvironment.getApplication()).getmMusicService().PlayStop();
		}
	}

	static void delete(File f) {
		// Null for a plain file or a missing path, which ends the recursion; the results of delete
		// are ignored.
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}

	public static File write(File file, byte[] bytes) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return file;
	}

	/** MPEG-1 layer III frames at 128 kbit/s, 44.1 kHz (417 bytes, 26.1 ms each); frame i holds the byte i. */
	public static byte[] mp3(int frames) {
		// Example: mp3(2) is 834 bytes, and frame 1 starts at 417 with bytes 421 to 833 holding 1,
		// while byte 3 of each frame stays 0.
		byte[] data = new byte[frames * 417];
		for (int i = 0; i < frames; i++) {
			data[i * 417] = (byte) 0xff;
			data[i * 417 + 1] = (byte) 0xfb;
			data[i * 417 + 2] = (byte) 0x90;
			java.util.Arrays.fill(data, i * 417 + 4, (i + 1) * 417, (byte) i);
		}
		return data;
	}

	/** Launches the app and runs the commands; the screen after the last one. */
	public String run(String... commands) {
		// Every call launches the app again before its commands.
		app.launch();
		for (String command : commands) {
			app.run(command);
		}
		return app.screen();
	}
}
