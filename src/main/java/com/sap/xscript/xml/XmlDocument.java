package com.sap.xscript.xml;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.data.CharStream;

public class XmlDocument {

	private XmlElement rootElement_;

	public void appendTo(CharBuffer xml) {
		// Level -1 selects compact output with no added white space.
		appendTo(xml, -1);
	}

	/**
	 * Creates XML representation of document.
	 * If no declaration is set, a default &lt;?xml?&gt; declaration will be generated.
	 * @param xml the character buffer to write XML to
	 * @param level the indent level of root element in XML. If less than zero, the XML will be compact (no added white space)
	 */
	public void appendTo(CharBuffer xml, int level)
	{
        // Indent goes before the declaration line, which always ends with a newline even in
        // compact mode.
        XmlElement.addIndent(xml, level);
		if (this.getDeclaration() != null) {
			xml.append(this.getDeclaration());
			xml.append("\n");
		} else {
			xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		}
		// Fails through the property check if no root element was set.
		this.getRootElement().appendTo(xml, level);
	}

	private String declaration_;

	public String getDeclaration()
	{
		return declaration_;
	}

	public XmlElement getRootElement()
	{
		// Throws via the property check instead of returning null when no root element is set.
		return CheckProperty.isDefined(this, "XmlDocument.rootElement", rootElement_);
	}

	/**
	 * Parses XML string into a document.
	 * @param xml the XML string
	 * @return the document
	 */
	public static XmlDocument parse(String xml)
	{
		// White space is not kept when parsing with this method.
		return XmlParser.parseDocument(CharStream.fromString(xml), /*withWhiteSpace=*/false);
	}

	/**
	 * Parses XML string into a document.
	 * @param xml the XML string
	 * @param withWhiteSpace passed on to the parser as the white-space flag
	 * @return the document
	 */
	public static XmlDocument parseMixed(String xml, boolean withWhiteSpace)
	{
		return XmlParser.parseDocument(CharStream.fromString(xml), withWhiteSpace);
	}

	public void resolveNamespaces()
	{
		getRootElement().resolveNamespaces();
	}

	public void setDeclaration(String value)
	{
		declaration_ = value;
	}

	public void setRootElement(XmlElement value)
	{
		rootElement_ = value;
	}

	/**
	 * Creates XML representation of document
	 * @return XML representation
	 */
	@Override
	public String toString()
	{
		CharBuffer buffer = new CharBuffer();
		this.appendTo(buffer);
		return buffer.toString();
	}
}
