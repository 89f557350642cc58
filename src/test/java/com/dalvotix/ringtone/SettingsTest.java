/*
 * Checks deleting all downloads and the update path. publish writes an update document and an APK
 * into the server folder. The tests then follow the offer dialog through the service's download to
 * either the installer intent or the failure toast.
 */
package com.dalvotix.ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalvotix.host.HostApplication;
import com.dalvotix.ringtone.activity.HomeActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Settings, the update check and the APK download. */
public class SettingsTest extends AppTest {
	private void publish(int versionCode) throws Exception {
		write(new File(DATA, "client/android/Ringtone_updata.xml"), ("<update><versionCode>" + versionCode
				+ "</versionCode><versionName>1.1</versionName><versionInfo>新版本</versionInfo>"
				+ "<downloadUrl>http://m.5sing.com/apk/ringtone-1.1.apk</downloadUrl></update>").getBytes(StandardCharsets.UTF_8));
		// Seven frames of the mp3 fixture serve as the APK bytes, compared whole after the
		// download.
		write(new File(DATA, "apk/ringtone-1.1.apk"), mp3(7));
	}

	@Test
	public void deleteAllRemovesTheDownloadsOnly() throws Exception {
		write(new File(AUDIO, "a1.mp3"), mp3(1));
		write(new File(AUDIO, "a2.mp3"), mp3(1));
		write(new File(AUDIO, "r1.amr"), new byte[1]);
		String screen = run("menu 289", "back", "tap ib02", "menu 290");
		assertTrue(screen, screen.contains("== ringtone_set"));
		assertTrue(screen, screen.contains("\"删除所有已下载铃声\""));
		app.run("item 2");
		assertTrue(app.screen().contains("\"删除所有已下载铃声？\""));
		app.run("tap button1");
		assertFalse(new File(AUDIO, "a1.mp3").exists());
		assertFalse(new File(AUDIO, "a2.mp3").exists());
		// Recordings survive; only the downloaded files go.
		assertTrue(new File(AUDIO, "r1.amr").exists());
		assertFalse(app.screen().contains("正在删除"));
		// With the folder gone, the same command must still finish without a lingering progress
		// message.
		delete(AUDIO);
		app.run("item 2");
		app.run("tap button1");
		screen = app.screen();
		assertFalse("a missing folder has nothing to delete: " + screen, screen.contains("正在删除"));
	}

	@Test
	public void aNewVersionAtStartIsOfferedDownloadedAndInstalled() throws Exception {
		publish(2);
		// start_code set to true makes launching check for an update.
		RuntimeEnvironment.getApplication().getSharedPreferences("start_code", Context.MODE_PRIVATE).edit()
				.putBoolean("start_code", true).commit();
		String screen = run();
		assertTrue(screen, screen.contains("\"新版本\""));
		app.run("tap button1");
		screen = app.screen();
		// Saved on the card as 1.1.apk, matching the published versionName, then opened with the
		// package installer type.
		assertTrue(screen, screen.contains("intent: action=android.intent.action.VIEW type=application/vnd.android.package-archive data=file://"
				+ HostApplication.CARD.getPath() + "/5sing/1.1.apk"));
		assertTrue(screen, screen.contains("toast: 下载完毕,请安装新版本"));
		assertArrayEquals(mp3(7), Files.readAllBytes(new File(HostApplication.CARD, "5sing/1.1.apk").toPath()));
		// upda is true again once the download ends.
		assertTrue(HomeActivity.upda);
	}

	@Test
	public void theSameVersionOffersNothingAndAFailedDownloadSaysSo() throws Exception {
		publish(1);
		String screen = run("tap ib02", "menu 290", "item 4");
		// Version code 1 is not offered, while 2 and 3 are.
		assertFalse(screen, screen.contains("\"新版本\""));
		publish(3);
		// With the APK gone the download fails, so no installer intent is sent, and upda is still
		// restored.
		new File(DATA, "apk/ringtone-1.1.apk").delete();
		app.run("item 4");
		app.run("tap button1");
		screen = app.screen();
		assertTrue(screen, screen.contains("toast: 更新下载失败"));
		assertFalse(screen, screen.contains("intent: "));
		assertTrue(HomeActivity.upda);
	}
}
