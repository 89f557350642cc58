/*
 * The start: runs the app's launcher activity under Robolectric, the host here, with the device
 * of HostApplication and the server stand-in on a data folder, prints the screen as text and takes
 * commands from standard input:
 *   show | tap <id> [n] | item <n> | long <n> | scroll | menu <itemId> | type <id> <text> | back | quit
 * It also stands in for the system's ringtone picker: while that is open, item <n> picks its row n
 * and back cancels.
 * Usage: java ... -Dringtone.card=<card folder> com.dalvotix.host.Start <data folder> [<contacts file>]
 * (the device's contacts, a name a line)
 */
package com.dalvotix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) throws Exception {
		serve(new File(args[0]));
		if (args.length > 1) {
			System.setProperty("ringtone.contacts", args[1]);
		}
		for (Failure f : new JUnitCore().run(Start.class).getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(0);
	}

	private static HttpServer server;

	/** Starts the server stand-in on data once for this process; stopServing stops it. */
	public static void serve(File data) throws IOException {
		if (server == null) {
			server = Server.start(data);
		}
	}

	public static void stopServing() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The activities shown, the top last, with the intent and request code each was started with. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private final List<Intent> requests = new ArrayList<>();
	/** The system's ringtone picker while it is open: the request, the rows' titles and URIs. */
	private ShadowActivity.IntentForResult picking;
	private final List<String> pickerTitles = new ArrayList<>();
	private final List<Uri> pickerUris = new ArrayList<>();
	private Set<Thread> hostThreads;
	private final StringBuilder out = new StringBuilder();
	private int toastsShown;

	@Test
	public void run() throws Exception {
		if (System.getProperty("ringtone.contacts") != null) {
			for (String name : Files.readAllLines(Paths.get(System.getProperty("ringtone.contacts")), StandardCharsets.UTF_8)) {
				ContentValues contact = new ContentValues();
				contact.put("display_name", name);
				RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.android.contacts/contacts"), contact);
			}
		}
		launch();
		System.out.print(screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while (!stack.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit")) {
			System.out.println("> " + line);
			run(line);
			System.out.print(screen());
		}
	}

	/** Starts the launcher activity and waits until the app is idle. */
	public void launch() {
		hostThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		open(pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()), -1);
		settle();
	}

	/** Runs one command and waits until the app is idle. */
	public void run(String line) {
		try {
			command(line.trim().split(" ", 3));
		} catch (RuntimeException e) {
			out.append("! ").append(e).append('\n');
		}
		settle();
	}

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private void command(String[] c) {
		if (picking != null && !c[0].equals("show")) {
			pickerCommand(c);
			return;
		}
		switch (c[0]) {
		case "show":
			break;
		case "tap": {
			// a touch reaches the nearest view that takes clicks
			View v = view(c[1], c.length > 2 ? Integer.parseInt(c[2]) : 1);
			while (!v.isClickable() && v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			v.performClick();
			break;
		}
		case "type":
			((TextView) view(c[1], 1)).setText(c.length > 2 ? c[2] : "");
			break;
		case "item":
		case "long": {
			AdapterView<?> list = list();
			int n = Integer.parseInt(c[1]);
			View row = list.getChildAt(n - list.getFirstVisiblePosition());
			if (c[0].equals("item")) {
				list.performItemClick(row, n, list.getItemIdAtPosition(n));
			} else if (!list.getOnItemLongClickListener().onItemLongClick(list, row, n, list.getItemIdAtPosition(n))) {
				// As on a device, a long press that the list does not consume ends in a click.
				list.performItemClick(row, n, list.getItemIdAtPosition(n));
			}
			break;
		}
		case "scroll": {
			AdapterView<?> list = list();
			int last = list.getCount() - 1;
			while (last > 0 && !((android.widget.ListAdapter) list.getAdapter()).isEnabled(last)) {
				last--;
			}
			list.setSelection(last);
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			break;
		}
		case "menu":
			shadowOf(top()).clickMenuItem(Integer.parseInt(c[1]));
			break;
		case "back":
			if (dialog() != null) {
				dialog().onBackPressed();
			} else {
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			break;
		default:
			out.append("! commands: show, tap <id> [n], item <n>, long <n>, scroll, menu <itemId>, type <id> <text>, back, quit\n");
		}
	}

	/** The picker's rows: 默认, then the media provider's ringtones by title. */
	private void pick(ShadowActivity.IntentForResult started) {
		// EXTRA_RINGTONE_EXISTING_URI is never read, so no row starts selected, unlike the
		// system's picker, which marks the current choice.
		picking = started;
		pickerTitles.clear();
		pickerUris.clear();
		// The default row is always shown and there is never a silent row, whereas the system's
		// picker shows each unless EXTRA_RINGTONE_SHOW_DEFAULT or EXTRA_RINGTONE_SHOW_SILENT is
		// false; EXTRA_RINGTONE_DEFAULT_URI is ignored as well.
		pickerTitles.add("默认");
		pickerUris.add(Settings.System.DEFAULT_RINGTONE_URI);
		// Internal rows all come before external ones, each volume sorted by title_key on its own,
		// while the system's picker merges both into one order. EXTRA_RINGTONE_TYPE is ignored:
		// only is_ringtone rows are listed, even when notification or alarm sounds are asked for.
		for (Uri volume : new Uri[] { MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI }) {
			try (Cursor c = top().getContentResolver().query(volume, new String[] { "_id", "title" }, "is_ringtone=?", new String[] { "1" }, "title_key")) {
				while (c.moveToNext()) {
					pickerTitles.add(c.getString(1));
					pickerUris.add(ContentUris.withAppendedId(volume, c.getLong(0)));
				}
			}
		}
		stack.get(stack.size() - 1).pause().stop();
	}

	/** item <n> answers the picked row's URI, back answers a cancel. */
	private void pickerCommand(String[] c) {
		Intent picked = null;
		if (c[0].equals("item")) {
			picked = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, pickerUris.get(Integer.parseInt(c[1])));
		} else if (!c[0].equals("back")) {
			out.append("! the ringtone picker takes item <n> or back\n");
			return;
		}
		// The result reaches onActivityResult before the activity restarts and resumes; on a
		// device it arrives after onStart, just before onResume.
		shadowOf(top()).receiveResult(picking.intent, picked != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, picked);
		picking = null;
		stack.get(stack.size() - 1).restart().resume();
	}

	/** The roots shown: the top dialog's window, else the top activity's. */
	private View root() {
		return dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	private View view(String idName, int nth) {
		List<View> found = new ArrayList<>();
		collect(root(), v -> v.getId() != View.NO_ID && idName.equals(name(v)), found);
		if (found.size() < nth) {
			throw new IllegalArgumentException("no view " + idName + (nth > 1 ? " #" + nth : "") + " shown");
		}
		return found.get(nth - 1);
	}

	private AdapterView<?> list() {
		List<View> found = new ArrayList<>();
		collect(root(), v -> v instanceof AdapterView, found);
		if (found.isEmpty()) {
			throw new IllegalArgumentException("no list shown");
		}
		return (AdapterView<?>) found.get(0);
	}

	private static void collect(View v, java.util.function.Predicate<View> wanted, List<View> found) {
		if (!v.isShown()) {
			return;
		}
		if (wanted.test(v)) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), wanted, found);
			}
		}
	}

	private static String name(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Opens the activities the app started and closes the finished ones, until nothing changes. */
	private boolean follow() {
		boolean changed = false;
		ShadowActivity.IntentForResult started;
		while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			if (RingtoneManager.ACTION_RINGTONE_PICKER.equals(started.intent.getAction())) {
				pick(started);
			} else if (!open(started.intent, started.requestCode)) {
				out.append("intent: ").append(describe(started.intent)).append('\n');
			}
			changed = true;
		}
		while (!stack.isEmpty() && top().isFinishing()) {
			ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
			int requestCode = requestCodes.remove(requestCodes.size() - 1);
			Intent request = requests.remove(requests.size() - 1);
			done.pause().stop().destroy();
			if (!stack.isEmpty()) {
				if (requestCode >= 0) {
					// As for the picker, the result is delivered before restart and resume, not
					// just before onResume as on a device.
					shadowOf(top()).receiveResult(request, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
				}
				stack.get(stack.size() - 1).restart().resume();
			}
			changed = true;
		}
		return changed;
	}

	/** Starts intent if an activity of the app answers it. */
	@SuppressWarnings("unchecked")
	private boolean open(Intent intent, int requestCode) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Only the app's own activities open; any other intent is printed, not run, where a device
		// would start the other app's activity.
		if (info == null || !pkg.equals(info.activityInfo.packageName)) {
			return false;
		}
		ActivityInfo a = info.activityInfo;
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(a.targetActivity != null ? a.targetActivity : a.name);
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			requestCodes.add(requestCode);
			requests.add(intent);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private static String describe(Intent intent) {
		StringBuilder s = new StringBuilder("action=" + intent.getAction());
		if (intent.getType() != null) {
			s.append(" type=").append(intent.getType());
		}
		if (intent.getData() != null) {
			s.append(" data=").append(intent.getData());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : new java.util.TreeSet<>(extras.keySet())) {
				Object value = extras.get(key);
				s.append(" ").append(key).append("=").append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
			}
		}
		return s.toString();
	}

	/** What happened since the last call (intents, errors), the screen, then the toasts shown since. */
	public String screen() {
		if (stack.isEmpty()) {
			out.append("== the app has closed\n");
		} else if (picking != null) {
			out.append("== ringtone picker \"").append(picking.intent.getStringExtra(RingtoneManager.EXTRA_RINGTONE_TITLE)).append("\"\n");
			for (int i = 0; i < pickerTitles.size(); i++) {
				out.append("row ").append(i).append(": ").append(pickerTitles.get(i)).append('\n');
			}
		} else {
			out.append("== ").append(top().getClass().getSimpleName()).append('\n');
			dump(top().getWindow().getDecorView(), "", out);
			if (dialog() != null) {
				out.append("-- dialog\n");
				dump(dialog().getWindow().getDecorView(), "", out);
			}
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsShown < toasts.size(); toastsShown++) {
			out.append("toast: ").append((String) ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text")).append('\n');
		}
		String screen = out.toString();
		out.setLength(0);
		return screen;
	}

	private static void dump(View v, String indent, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		StringBuilder line = new StringBuilder();
		if (v.getId() != View.NO_ID && name(v) != null) {
			line.append(name(v)).append(' ');
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			line.append('"').append(((TextView) v).getText()).append("\" ");
		}
		if (v instanceof ImageView && v.getContentDescription() != null) {
			line.append('(').append(v.getContentDescription()).append(") ");
		}
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() > 0) {
			line.append("<").append(v.getResources().getResourceEntryName(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId())).append("> ");
		}
		if (v instanceof Checkable) {
			line.append(((Checkable) v).isChecked() ? "[checked] " : "[unchecked] ");
		}
		if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate()) {
			line.append("[").append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax()).append("] ");
		}
		if (!v.isEnabled()) {
			line.append("[disabled] ");
		}
		if (v instanceof WebView) {
			line.append("[").append(((WebView) v).getUrl()).append("] ");
		}
		if (v instanceof AbsListView) {
			AbsListView list = (AbsListView) v;
			line.append("[rows ").append(list.getFirstVisiblePosition()).append('-').append(list.getLastVisiblePosition())
					.append(" of ").append(list.getCount()).append("] ");
		}
		if (line.length() > 0) {
			out.append(indent).append(v.getClass().getSimpleName()).append(' ').append(line.toString().trim()).append('\n');
			indent += "  ";
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (v instanceof AdapterView) {
					out.append(indent).append("row ").append(((AdapterView<?>) v).getFirstVisiblePosition() + i).append(":\n");
				}
				dump(g.getChildAt(i), indent, out);
			}
		}
	}

	/** Runs the main looper, on a clock that keeps pace with real time, until the app is idle. */
	public void settle() {
		long last = System.nanoTime(), deadline = last + 60_000_000_000L;
		int quiet = 0;
		while (quiet < 3 && System.nanoTime() < deadline) {
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				// An interrupt only ends the pause early.
			}
			long now = System.nanoTime();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
			last = now;
			boolean busy = follow() || busyThread();
			quiet = busy ? 0 : quiet + 1;
		}
	}

	/** A thread of the app's that is running, not sleeping or waiting. */
	private boolean busyThread() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!hostThreads.contains(t) && !t.getName().equals("server") && t != Thread.currentThread()
					&& (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)) {
				return true;
			}
		}
		return false;
	}
}
