/*
 * Backs a file browser list where each row is a name inside one folder. The row's icon is chosen
 * by asking the file system whether folder/name is a directory. Rows reuse their inflated views
 * through a holder stored in the view's tag.
 */
package com.dalvotix.ringtone.FileManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.ringtone.R;

import java.io.File;
import java.util.List;

/**
 * One row per name in folder, with a folder or an audio icon.
 */
public class MyAdapter extends BaseAdapter {
	/**
	 * Set once in the constructor; every row is inflated from it.
	 */
	private LayoutInflater inflater;
	/**
	 * Bare names relative to folder, not full paths.
	 */
	private List<String> items;
	private String folder;

	public MyAdapter(Context context, List<String> items, String folder) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.folder = folder;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position stands in as the id, since the names carry no id of their own.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already has its holder in its tag, so the child views are looked up only
		// once for each inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = items.get(position);
		holder.text.setText(name);
		// This checks the disk each time a row is bound. A name that no longer exists counts as a
		// file and gets the music icon.
		holder.img.setImageResource(new File(folder, name).isDirectory() ? R.drawable.folder : R.drawable.music);
		return convertView;
	}
}
