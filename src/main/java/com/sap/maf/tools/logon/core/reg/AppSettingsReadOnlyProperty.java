package com.sap.maf.tools.logon.core.reg;

/**
 * Helper class to wrap each property of any type from the Application Settings
 * dictionary. One may wish to simply look at the value of the setting without
 * setting it.
 */


@Deprecated
public class AppSettingsReadOnlyProperty extends AppSettingsMetaProperty {

	private static final long serialVersionUID = 7173122856815619516L;

	protected Object value;

	/**
	 * Creates the property with the given value.
	 */
	AppSettingsReadOnlyProperty(Object value) {
		this.value = value;
	}

	/**
	 * The getter method for the current value.
	 * 
	 * @return the Object representing the current value of the property.
	 */
	public Object getValue() {
		return this.value;
	}

	/**
	 * Exports the contents of the property in XML for future use and/or
	 * parsing.
	 * 
	 * @return a string containing all nodes for the specified property in XML
	 */
	String toXML() {

		// The value is XML escaped, so characters like "<" or "&" do not break the XML. A null
		// value is written as the text "null".
		StringBuilder entry = new StringBuilder();

		entry.append("<d:");
		entry.append(this.getName());
		entry.append(" m:type=\"");
		entry.append(this.getTypeName());
		entry.append("\">");
		entry.append(String.valueOf(this.getValue()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		entry.append("</d:");
		entry.append(this.getName());
		entry.append(">\n");

		return entry.toString();
	}
}
