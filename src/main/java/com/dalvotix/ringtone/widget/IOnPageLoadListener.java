/*
 * Callback pair a paged list uses to ask whether more may load and to request the next page.
 */
package com.dalvotix.ringtone.widget;

/**
 * Told by ListPageView when the user reaches the end of a list whose last page came back full.
 */
public interface IOnPageLoadListener {
	boolean canLoadData();

	/**
	 * pageIndex is the page wanted, counted from 1, so the first request carries 2.
	 */
	void onPageChanging(int pageSize, int pageIndex);
}
