/*
 * Checks the home screen's menu actions, the help page and the two-press exit by launching through
 * AppTest.run and matching text in the rendered screen dump. The exit test then waits for the
 * usage line the app writes into the server data folder.
 */
package com.dalvotix.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dalvotix.host.HostApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Start, help, share, recommendations, feedback, exit and usage report. */
public class HomeTest extends AppTest {
	@Test
	public void startShowsTheGridAndBindsThePlayer() throws Exception {
		String screen = run();
		for (int i = 1; i <= 16; i++) {
			// The trailing space makes the id end there, so each of ib01 to ib16 must appear on
			// its own.
			assertTrue(screen, screen.contains(String.format("ib%02d ", i)));
		}
		assertTrue(screen.contains("ibhelp (帮助)"));
		// Launching alone is enough for the application to hold the bound service.
		assertNotNull(((MyApplication) RuntimeEnvironment.getApplication()).getmMusicService());
	}

	@Test
	public void helpLoadsTheBundledPage() throws Exception {
		String screen = run("tap ibhelp");
		assertTrue(screen, screen.contains("== help"));
		assertTrue(screen, screen.contains("[file:///android_asset/help.html]"));
		assertTrue(run("back").contains("== HomeActivity"));
	}

	@Test
	public void shareOffersTheShareMessage() throws Exception {
		String screen = run("menu 291");
		assertTrue(screen, screen.contains("intent: action=android.intent.action.CHOOSER"));
		assertTrue(screen, screen.contains("android.intent.extra.TEXT=" + RuntimeEnvironment.getApplication().getString(R.string.Share_Mess)));
	}

	@Test
	public void recommendationsNeedANetwork() throws Exception {
		// A Wi-Fi-only device has no mobile network info.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// With no mobile network info the screen still opens, so another connection type counts.
		assertTrue(run("menu 292").contains("== MoreAppUMeng"));
		app.run("back");
		((HostApplication) RuntimeEnvironment.getApplication()).setNetwork(false);
		app.run("menu 292");
		String screen = app.screen();
		assertTrue(screen, screen.contains("toast: 未发现可用网络,请检查网络设置"));
		assertTrue(screen, screen.contains("== HomeActivity"));
	}

	@Test
	public void feedbackReachesTheFeedbackService() throws Exception {
		assertTrue(run("menu 293").contains("toast: 反馈服务不可用"));
	}

	@Test
	public void oneBackWarnsAndTwoExitWithAUsageReport() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		// Read before launching; the report's st field must equal it.
		String started = ToolUtil.getPrefValue(context, ToolUtil.STARTTIME);
		String screen = run("back");
		assertTrue(screen, screen.contains("toast: 再按一次退出程序"));
		assertTrue(screen, screen.contains("== HomeActivity"));
		app.run("back");
		assertTrue(app.screen().contains("== the app has closed"));
		File log = new File(DATA, "log.txt");
		// The report may be written after the screen closes, so the file is polled for up to 100 ×
		// 50 ms, five seconds.
		for (int i = 0; i < 100 && !log.exists(); i++) {
			Thread.sleep(50);
		}
		List<String> lines = Files.readAllLines(log.toPath());
		// Exactly one report for one exit.
		assertEquals(1, lines.size());
		String deviceId = "860000000000001";
		assertTrue(lines.get(0), lines.get(0).startsWith("st=" + started + "\tuserName=" + deviceId + "\tet="));
		// The d field holds the device id passed through DESPlus.encrypt, followed by the fixed
		// fields in this order.
		assertTrue(lines.get(0), lines.get(0).contains("\td=" + new DESPlus().encrypt(deviceId) + "\tfrom=other\tos=android\tp=ringtone"));
		assertFalse(started.isEmpty());
	}
}
