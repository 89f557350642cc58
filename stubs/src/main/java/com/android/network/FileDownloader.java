/*
 * Stand-in for com.android.network, an outside download library: a real HTTP download in one
 * stream (the thread count is not honoured).
 */
package com.android.network;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
	private HttpURLConnection conn;
	private File saveFile;
	private int fileSize;
	private volatile boolean paused;

	/** Connects and learns the size; a status other than 200 or an unknown size is an IOException. */
	public FileDownloader(Context context, String url, File saveDir, int threadCount, String fileName)
			throws IOException {
		conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(6000);
		conn.setReadTimeout(10000);
		if (conn.getResponseCode() != 200 || conn.getContentLength() < 0) {
			conn.disconnect();
			throw new IOException("cannot download " + url + ": HTTP " + conn.getResponseCode());
		}
		fileSize = conn.getContentLength();
		saveFile = new File(saveDir, fileName);
	}

	public int getFileSize() {
		return fileSize;
	}

	/** Writes the body to saveDir/fileName; returns the bytes written, short of the size if stopped. */
	public int download(DownloadProgressListener listener) throws IOException {
		DownloadThread.isdown = true;
		listener.FileSize(fileSize);
		int done = 0;
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(saveFile);
		try {
			byte[] buf = new byte[8192];
			int n;
			while (!paused && DownloadThread.isdown && (n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				listener.onDownloadSize(done);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		if (done < fileSize && !paused && DownloadThread.isdown) {
			throw new IOException("connection closed after " + done + " of " + fileSize + " bytes");
		}
		return done;
	}

	public void PauseDown() {
		paused = true;
	}
}
