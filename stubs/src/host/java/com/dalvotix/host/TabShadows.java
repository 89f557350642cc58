/*
 * Stand-in for the part of the Android framework that runs a TabActivity, which Robolectric
 * replaces with fakes that show no tab content: TabActivity, TabHost and its TabSpec run as written, and
 * LocalActivityManager creates and resumes each tab's activity once, hands its window to the
 * TabHost, and destroys it with the TabActivity.
 */
package com.dalvotix.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

public class TabShadows {
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// A later call with the same id returns the first activity's window whatever the
			// intent, unlike Android's LocalActivityManager, which destroys and restarts the
			// activity when the new intent differs.
			ActivityController<? extends Activity> controller = activities.get(id);
			if (controller == null) {
				String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
				controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent)
						.create().start().postCreate(null).resume();
				activities.put(id, controller);
			}
			return controller.get().getWindow();
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> controller : activities.values()) {
				controller.pause().stop().destroy();
			}
			activities.clear();
		}
	}
}
