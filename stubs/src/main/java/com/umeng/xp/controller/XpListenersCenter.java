/*
 * Stand-in for the Umeng exchange SDK (com.umeng.xp): the callbacks of its list.
 */
package com.umeng.xp.controller;

import android.view.View;

public class XpListenersCenter {
	public enum FitType {
		OPEN, DOWNLOAD, BROWSE, PHONE, NEW
	}

	public interface AdapterListener {
		void onFitType(View itemview, FitType fitType);
	}
}
