package com.sap.smp.client.supportability.e2e.btxmodel;

import com.sap.smp.client.supportability.e2e.BTXSerializationException;

/**
 * Screenshot of a step, written as the text of a Screenshot element; the value is required at serialize time.
 */
public class Screenshot {

	protected String value;

	public Screenshot(String value) {
		this.value = value;
	}

	public String serialize(String indent) throws BTXSerializationException {
		// A null value fails here rather than writing an empty element.
		if (this.value == null) {
			throw new BTXSerializationException("Serialization failed for Screenshot. Value is missing.", null);
		}
		// The indent goes before the start tag only, so the element stays on one line.
		StringBuilder result = new StringBuilder(indent).append("<Screenshot>");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Escapes only &, < and >, enough for element text; quotes are left as they are.
			switch (c) {
			case '&': result.append("&amp;"); break;
			case '<': result.append("&lt;"); break;
			case '>': result.append("&gt;"); break;
			default: result.append(c);
			}
		}
		return result.append("</Screenshot>").toString();
	}
}
