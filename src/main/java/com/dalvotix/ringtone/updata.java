/*
 * Holds the four text values of a published update, each set and read through its own accessor
 * pair. Nothing here parses or checks them, and each getter returns null until its setter has run.
 */
package com.dalvotix.ringtone;

/**
 * The update document: the published version and where its APK is.
 */
public class updata {
	private String versionCode;
	private String versionName;
	private String versionInfo;
	private String downloadUrl;

	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getVersionInfo() {
		return versionInfo;
	}
	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
