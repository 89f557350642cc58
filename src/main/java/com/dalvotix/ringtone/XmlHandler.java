/*
 * SAX callbacks that build one RingtoneList for each ringtone element and collect them in a static
 * list. startDocument replaces that list, so the most recent parse is what every reader sees.
 * Element text is buffered and given to the open entry's id, name or url when the child element
 * ends.
 */
package com.dalvotix.ringtone;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads one ringtone list document, &lt;ringtones&gt;&lt;ringtone&gt;&lt;id/&gt;&lt;name/&gt;&lt;url/&gt;&lt;/ringtone&gt;...,
 * into the static fileArray.
 */
public class XmlHandler extends DefaultHandler {
	public static List<RingtoneList> fileArray;
	private RingtoneList item;
	private StringBuilder text = new StringBuilder();

	@Override
	public void startDocument() {
		fileArray = new ArrayList<RingtoneList>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The buffer restarts at each tag, so by an end tag it holds only that element's text,
		// even when characters delivers it in pieces.
		text.setLength(0);
		if ("ringtone".equals(qName)) {
			item = new RingtoneList();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Elements outside a ringtone element are ignored.
		if (item == null) {
			return;
		}
		String value = text.toString().trim();
		if ("id".equals(qName)) {
			item.setId(value);
		} else if ("name".equals(qName)) {
			item.setName(value);
		} else if ("url".equals(qName)) {
			item.setUrl(value);
		} else if ("ringtone".equals(qName)) {
			// An entry counts only once its closing tag is reached. Its fields stay null if their
			// elements were missing.
			fileArray.add(item);
			item = null;
		}
	}
}
