/*
 * Plain holder of an entry's id, name and url, with no checks on any of them. PlayDialog passes
 * the url to the service and uses the name plus ".mp3" as the saved file's name.
 */
package com.dalvotix.ringtone;

/**
 * One ringtone entry: an online list row or a file on the card.
 */
public class RingtoneList {
	private String id;
	private String name;
	private String url;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
