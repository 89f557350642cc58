/*
 * Exercises the online category list, paging, playback, the downloads player and ringtone
 * downloading. Fixtures are served from the data folder, and results are read from the screen
 * dump, the bound service and the card's audio folder. The paging test builds a ListPageView on
 * its own with a counting listener and traces its rule step by step.
 */
package com.dalvotix.ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ArrayAdapter;

import com.dalvotix.host.Start;
import com.dalvotix.ringtone.widget.IOnPageLoadListener;
import com.dalvotix.ringtone.widget.ListPageView;
import com.dalvotix.service.IRingtoneService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The paged online lists, playing, downloading. */
public class OnlineListTest extends AppTest {
	/** list/6, the category of ib01: ring01..ring18, "R&B 歌" and "zz<x>". */
	private void category() throws Exception {
		for (int i = 1; i <= 18; i++) {
			// ring01 holds 11 frames and ring18 holds 28, so each file's bytes identify it.
			write(new File(DATA, String.format("list/6/ring%02d.mp3", i)), mp3(10 + i));
		}
		// Names with &, a space, non-Latin letters and angle brackets must reach the screen
		// unchanged.
		write(new File(DATA, "list/6/R&B 歌.mp3"), mp3(5));
		write(new File(DATA, "list/6/zz<x>.mp3"), mp3(5));
	}

	@Test
	public void categoryShowsSixteenRowsThenTheRestAtTheEnd() throws Exception {
		category();
		String screen = run("tap ib01");
		assertTrue(screen, screen.contains("ImageView imageView <fenlei01>"));
		// 16 data rows plus header and footer make 18 list positions: one full page of the 20
		// files.
		assertTrue(screen, screen.contains("[rows 1-9 of 18]"));
		assertTrue(screen, screen.contains("item_name \"R&B 歌\""));
		app.run("scroll");
		screen = app.screen();
		// The full first page allows page 2; its four rows bring the total to 20 plus 2, which is
		// 22.
		assertTrue(screen, screen.contains(" of 22]"));
		assertTrue(screen, screen.contains("item_name \"zz<x>\""));
		app.run("scroll");
		// 20 rows are fewer than 2 × 16, so a further scroll asks for nothing.
		assertTrue(app.screen().contains(" of 22]"));
	}

	@Test
	public void aListWithNoServerShowsTheNetworkError() throws Exception {
		// Restored in finally, even when the assertion fails.
		Start.stopServing();
		try {
			String screen = run("tap ib01");
			assertTrue(screen, screen.contains("toast: 网络错误，请重试"));
		} finally {
			Start.serve(DATA);
		}
	}

	/** The paging rule: the next page only after a full page, once until the refresh completes. */
	@Test
	public void nextPageOnlyAfterAFullPageAndOnceUntilRefreshed() {
		// Page size 3 keeps the trace short; the header and footer add 2 to every total.
		ListPageView list = new ListPageView(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
		final List<Integer> asked = new ArrayList<Integer>();
		list.setPageSize(3);
		list.setOnPageLoadListener(new IOnPageLoadListener() {
			public boolean canLoadData() {
				return true;
			}

			public void onPageChanging(int pageSize, int pageIndex) {
				asked.add(pageIndex);
			}
		});
		ArrayAdapter<String> rows = new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1);
		list.setAdapter(rows);
		rows.addAll("a", "b");
		// Four positions hold two rows, fewer than 1 × 3, so the first page was the last.
		list.onScroll(list, 0, 4, 4);
		assertTrue("a short first page is the last", asked.isEmpty());
		rows.add("c");
		// Three rows fill page 1, so page 2 is asked; the repeated scroll is blocked because
		// loading is still set.
		list.onScroll(list, 0, 5, 5);
		list.onScroll(list, 0, 5, 5);
		assertEquals("[2]", asked.toString());
		// Not at the end, since 0 + 2 < 5.
		list.onScroll(list, 0, 2, 5);
		list.onRefreshComplete();
		rows.addAll("d", "e", "f");
		// Six rows meet 2 × 3, so page 3 is asked.
		list.onScroll(list, 0, 8, 8);
		assertEquals("[2, 3]", asked.toString());
		list.onRefreshComplete();
		list.onScroll(list, 0, 3, 8);
		assertEquals("not at the end", "[2, 3]", asked.toString());
	}

	@Test
	public void tappingARowPlaysItAndTappingItAgainShowsThePlayer() throws Exception {
		category();
		String screen = run("tap ib01", "item 2");
		IRingtoneService service = ((MyApplication) RuntimeEnvironment.getApplication()).getmMusicService();
		assertTrue(service.isPlaying());
		// List position 2 minus the header gives data index 1.
		assertEquals(1, MyApplication.getPos());
		assertTrue(screen, screen.contains("item_music_name \"ring01\""));
		// Download-while-listening is off by default, so playing saves nothing.
		assertFalse("边听边下 is off", new File(AUDIO, "ring01.mp3").exists());
		app.run("back");
		int position = service.getPosition();
		// Time passes during playback, so a restarted sound would report a smaller position than
		// before.
		Thread.sleep(300);
		app.run("item 2");
		assertTrue(app.screen().contains("item_music_name \"ring01\""));
		assertTrue("still the same playback", service.getPosition() > position);
	}

	private static String playing(String screen) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("item_music_name \"(.*)\"").matcher(screen);
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void theDownloadsPlayInTurnUntilTheLast() throws Exception {
		write(new File(AUDIO, "a1.mp3"), mp3(20));
		write(new File(AUDIO, "a2.mp3"), mp3(30));
		String screen = run("menu 289", "item 1", "tap item_player");
		IRingtoneService service = ((MyApplication) RuntimeEnvironment.getApplication()).getmMusicService();
		String first = playing(screen);
		assertTrue(screen, screen.contains("item_Duration \"00:30\""));
		assertTrue(service.isPlaying());
		app.run("tap item_play_down");
		String second = playing(app.screen());
		assertEquals(1, MyApplication.getPos());
		// The list order is not fixed here, so the two names are compared as a set.
		assertEquals("[a1, a2]", new java.util.TreeSet<String>(java.util.Arrays.asList(first, second)).toString());
		app.run("tap item_play_down");
		// Moving past the last row gives a toast instead of playing anything.
		assertTrue(app.screen().contains("toast: 最后一首"));
		app.run("item 2");
		app.run("tap item_player");
		assertEquals(second, playing(app.screen()));
		app.run("tap item_play_stop");
		assertFalse(service.isPlaying());
		screen = app.screen();
		assertFalse("no spinner once stopped", screen.contains("item_play_progressbar"));
	}

	@Test
	public void withDownloadWhileListeningOnPlayingARowSavesIt() throws Exception {
		category();
		// menu 290 and item 0 turn on download-while-listening before the row is played.
		String screen = run("tap ib01", "menu 290", "item 0", "back", "item 2");
		// mp3(11) is ring01's content, so the saved file matches it byte for byte.
		assertArrayEquals(mp3(11), Files.readAllBytes(new File(AUDIO, "ring01.mp3").toPath()));
		// A saved row's download button then shows the ls image.
		assertTrue(screen, screen.contains("TextView item_name \"ring01\"\n    ImageButton item_down (下载) <ls>"));
	}

	@Test
	public void downloadSavesTheFileAndOpensTheActions() throws Exception {
		category();
		String screen = run("tap ib01", "tap item_down 2");
		assertTrue(screen, screen.contains("down_name \"是否下载:ring01?\""));
		app.run("tap down_on");
		screen = app.screen();
		assertTrue(screen, screen.contains("toast: 下载完毕"));
		assertTrue(screen, screen.contains("ImageView item_phone (来电)"));
		assertArrayEquals(mp3(11), Files.readAllBytes(new File(AUDIO, "ring01.mp3").toPath()));
		app.run("back");
		screen = app.screen();
		assertTrue(screen, screen.contains("TextView item_name \"ring01\"\n    ImageButton item_down (下载) <ls>"));
		app.run("tap item_down 2");
		assertTrue("a downloaded row opens the actions", app.screen().contains("ImageView item_phone (来电)"));
	}

	@Test
	public void aDownloadTheServerDoesNotHaveFails() throws Exception {
		category();
		run("tap ib01");
		// Removed after the list loads, so the row still shows but its file cannot be fetched.
		new File(DATA, "list/6/ring02.mp3").delete();
		app.run("tap item_down 3");
		app.run("tap down_on");
		String screen = app.screen();
		assertTrue(screen, screen.contains("down_file_pro \"下载失败\""));
		assertTrue(screen, screen.contains("toast: 下载失败"));
		// A failed download leaves no file behind.
		assertFalse(new File(AUDIO, "ring02.mp3").exists());
	}
}
