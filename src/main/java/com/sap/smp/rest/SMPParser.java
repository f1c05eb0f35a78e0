package com.sap.smp.rest;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the properties of an Atom entry sent by the server.
 * 
 * Deprecated: This class is deprecated.
 */
@Deprecated
class SMPParser {

	/**
	 * Puts each child of the entry's m:properties into the map: its qualified name, such as
	 * "d:ApplicationConnectionId", to its text ("" for an empty or null property). A child with
	 * child elements of its own (a collection) gets the text directly inside it.
	 * 
	 * @param xml the Atom entry
	 * @param map the map to fill
	 */
	void parseXmlFile(String xml, HashMap<String, String> map) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			// without namespace processing the names keep their prefixes, as the callers read them
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(xml));
			// Stays -1 until m:properties is found. Parser depths start at 1 for the root, so a
			// found depth is always positive.
			int propertiesDepth = -1;
			String name = null;
			StringBuilder text = new StringBuilder();
			// After m:properties closes, the depth goes back to -1, so a later m:properties block
			// is read the same way.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					if (propertiesDepth < 0 && "m:properties".equals(parser.getName())) {
						propertiesDepth = parser.getDepth();
					} else if (propertiesDepth > 0 && parser.getDepth() == propertiesDepth + 1) {
						name = parser.getName();
						text.setLength(0);
					}
				} else if (event == XmlPullParser.TEXT && name != null && parser.getDepth() == propertiesDepth + 1) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_TAG && propertiesDepth > 0) {
					if (parser.getDepth() == propertiesDepth + 1) {
						// An empty or self-closing property has no TEXT event, so it maps to "". A
						// duplicate name overwrites the earlier value.
						map.put(name, text.toString());
						name = null;
					} else if (parser.getDepth() == propertiesDepth) {
						propertiesDepth = -1;
					}
				}
			}
		} catch (XmlPullParserException e) {
			// On a parse error the map keeps the properties read before it.
			Log.e("SMP_REST", "Failed to parse the response", e);
		} catch (IOException e) {
			Log.e("SMP_REST", "Failed to read the response", e);
		}
	}
}
