/*
 * Stand-in for the Umeng exchange SDK (com.umeng.xp): fills the recommendations list, which stays
 * empty here as there are no recommended apps.
 */
package com.umeng.xp.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.controller.XpListenersCenter;

public class ExchangeViewManager {
	public ExchangeViewManager(Context context, ExchangeDataService service) {
	}

	public void addView(ViewGroup container, ListView listView, XpListenersCenter.AdapterListener listener) {
	}
}
