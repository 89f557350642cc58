/*
 * Stand-in for com.android.network, an outside download library: what a download reports.
 */
package com.android.network;

public interface DownloadProgressListener {
	/** The running total of bytes written. */
	void onDownloadSize(int size);

	/** The file's size in bytes. */
	void FileSize(int size);
}
