/*
 * Extends ListView to page its rows by listening to its own scrolling and comparing the data rows
 * with the pages asked for so far. When a new page is due it calls the listener and then blocks
 * itself until the owner reports that page loaded. Callers set the page size and listener, fill
 * the adapter, and call onRefreshComplete after each page arrives.
 */
package com.dalvotix.ringtone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalvotix.ringtone.R;

/**
 * A paged list: one header row, so data rows start at position 1, and a footer with a progress
 * bar. When the user reaches the last row, the last page came back full and the listener can load
 * data, it asks for the next page once, and again only after onRefreshComplete.
 */
public class ListPageView extends ListView implements AbsListView.OnScrollListener {
	private View footer;
	private IOnPageLoadListener listener;
	private int pageSize = 16;
	/**
	 * Pages requested so far, the first one counted as already loaded; raised before each request.
	 */
	private int pageIndex = 1;
	/**
	 * Set when a page is asked for; every scroll is ignored until onRefreshComplete clears it.
	 */
	private boolean loading;

	public ListPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		addHeaderView(inflater.inflate(R.layout.head, this, false), null, false);
		footer = inflater.inflate(R.layout.footer, this, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setOnPageLoadListener(IOnPageLoadListener listener) {
		this.listener = listener;
	}

	public void setProggressBarVisible(boolean visible) {
		footer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void onRefreshComplete() {
		loading = false;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Data rows only, without header and footer; with six rows the total is 8.
		int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		// Example with pageSize 3: two rows after page 1 are short (2 < 3), so nothing is asked;
		// three rows fill page 1, so page 2 is asked; then six rows (2 × 3) are needed before page
		// 3.
		if (listener == null || loading || rows <= 0 || firstVisibleItem + visibleItemCount < totalItemCount
				|| rows < pageIndex * pageSize || !listener.canLoadData()) {
			return;
		}
		loading = true;
		pageIndex++;
		listener.onPageChanging(pageSize, pageIndex);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
