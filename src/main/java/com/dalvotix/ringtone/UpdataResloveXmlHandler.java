/*
 * SAX callbacks that turn each update element into an updata entry and collect the entries in a
 * static list. startDocument makes the list new, so each parse replaces the previous result for
 * every reader. Text is gathered per element and handed to the current entry's setters when the
 * child element closes.
 */
package com.dalvotix.ringtone;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the update document, &lt;update&gt;&lt;versionCode/&gt;&lt;versionName/&gt;&lt;versionInfo/&gt;&lt;downloadUrl/&gt;&lt;/update&gt;,
 * into the static fileArray.
 */
public class UpdataResloveXmlHandler extends DefaultHandler {
	public static List<updata> fileArray;
	private updata item;
	/**
	 * Cleared at every start tag and filled by characters, which may arrive in several pieces. At
	 * an end tag it holds the text of the innermost element just closed.
	 */
	private StringBuilder text = new StringBuilder();

	@Override
	public void startDocument() {
		fileArray = new ArrayList<updata>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if ("update".equals(qName)) {
			item = new updata();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Child elements seen outside an update element are ignored, because no entry is open to
		// receive them.
		if (item == null) {
			return;
		}
		String value = text.toString().trim();
		if ("versionCode".equals(qName)) {
			item.setVersionCode(value);
		} else if ("versionName".equals(qName)) {
			item.setVersionName(value);
		} else if ("versionInfo".equals(qName)) {
			item.setVersionInfo(value);
		} else if ("downloadUrl".equals(qName)) {
			item.setDownloadUrl(value);
		} else if ("update".equals(qName)) {
			// The entry is added only when its update element closes. An unclosed last update is
			// never added.
			fileArray.add(item);
			item = null;
		}
	}
}
