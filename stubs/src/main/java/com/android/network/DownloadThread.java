/*
 * Stand-in for com.android.network, an outside download library: the switch that every running
 * download watches. A download stops when isdown turns false; each new download turns it on.
 */
package com.android.network;

public class DownloadThread {
	public static volatile boolean isdown = true;
}
