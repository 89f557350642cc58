/*
 * Adapter over a caller-owned list of maps, one map per row. It fills a given row layout by
 * pairing each key in from with the view id at the same index in to, and routes download taps to
 * the given Handler.
 */
package com.dalvotix.ringtone.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.ringtone.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds each row's values to its views by key: an Integer to an ImageView's image, anything else
 * to a TextView's text. Rows take the colours in turn. A tap on a row's item_down sends what == 9
 * with arg1 = the row's index and obj = that view.
 */
public class MyBaseAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Handler mHandler;
	/**
	 * The caller's list itself; add and clear change it, and the list view sees the change only
	 * once the adapter is notified.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private int resource;
	private String[] from;
	/**
	 * Must be at least as long as from, because to[i] is read for every key.
	 */
	private int[] to;
	/**
	 * Needs at least one colour, since the row index is taken modulo its length.
	 */
	private int[] colors;

	public MyBaseAdapter(Context context, Handler mHandler, ArrayList<HashMap<String, Object>> data,
			int resource, String[] from, int[] to, int[] colors) {
		this.inflater = LayoutInflater.from(context);
		this.mHandler = mHandler;
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.colors = colors;
	}

	public void add(HashMap<String, Object> map) {
		data.add(map);
	}

	public void clear() {
		data.clear();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, so every view it holds is set again below.
		View row = convertView != null ? convertView : inflater.inflate(resource, parent, false);
		// With two colours the rows alternate: row 3 takes colors[3 % 2], the second one.
		row.setBackgroundColor(colors[position % colors.length]);
		HashMap<String, Object> map = data.get(position);
		for (int i = 0; i < from.length; i++) {
			View v = row.findViewById(to[i]);
			Object value = map.get(from[i]);
			// A key missing from the map reaches a TextView as the text "null", through
			// String.valueOf.
			if (v instanceof ImageView && value instanceof Integer) {
				((ImageView) v).setImageResource((Integer) value);
			} else if (v instanceof TextView) {
				((TextView) v).setText(value instanceof CharSequence ? (CharSequence) value : String.valueOf(value));
			}
			// Set on every bind, so a recycled row reports its current position and not the one it
			// was first made for.
			if (to[i] == R.id.item_down) {
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						mHandler.obtainMessage(9, position, 0, view).sendToTarget();
					}
				});
			}
		}
		return row;
	}
}
