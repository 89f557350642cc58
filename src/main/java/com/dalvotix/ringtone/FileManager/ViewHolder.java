/*
 * Holds one list row's text view and image view in package-visible fields.
 */
package com.dalvotix.ringtone.FileManager;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	TextView text;
	ImageView img;
	

}
