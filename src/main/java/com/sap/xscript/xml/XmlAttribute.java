/*
 * Holds one XML attribute as plain mutable fields: full name, local name, prefix, namespace URI
 * and value. The withName and withQName factories take the name apart through XmlName and fill the
 * three name fields. They leave the namespace URI null until setNamespaceURI is called. toString
 * renders the attribute as name='value', escaping only the value.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.StringFunction;

public class XmlAttribute {

	@SuppressWarnings("unused")
	private String prefix_;

	@SuppressWarnings("unused")
	private String namespaceURI_;

	/**
	 * Fluent setter that sets the value and returns the same instance, so
	 * withName("a").andValue("x") prints as a='x'.
	 */
	public XmlAttribute andValue(String value) {
		this.setValue(value);
		return this;
	}

	public String getLocalName()
	{
		return localName_;
	}

	public String getName()
	{
		return name_;
	}

	public String getNamespaceURI()
	{
		return namespaceURI_;
	}

	public String getPrefix()
	{
		return prefix_;
	}

	public String getValue()
	{
		return value_;
	}

	/**
	 * True for any non-null prefix, including an empty one.
	 */
	public boolean hasPrefix()
	{
		return getPrefix() != null;
	}

	public void setLocalName(String value)
	{
		localName_ = value;
	}

	public void setName(String value)
	{
		name_ = value;
	}

	public void setNamespaceURI(String value)
	{
		namespaceURI_ = value;
	}

	public void setPrefix(String value)
	{
		prefix_ = value;
	}

	public void setValue(String value)
	{
		value_ = value;
	}

	@Override
	public String toString()
	{
		return CharBuffer.join4(this.getName(), "='", StringFunction.xmlEscape(this.getValue()), "'");
	}

	public static XmlAttribute withName(String name)
	{
		return XmlAttribute.withQName(com.sap.xscript.xml.XmlName.parse(name));
	}

	public static XmlAttribute withQName(XmlName qname_)
	{
		return XmlAttribute.newWithNames(qname_.getLocalName(), qname_.getPrefix(), qname_.getFullName());
	}

	private static XmlAttribute newWithNames(String localName_, String prefix_, String name_)
	{
		XmlAttribute instance = new XmlAttribute();
		instance.setLocalName(localName_);
		instance.setPrefix(prefix_);
		instance.setName(name_);
		return instance;
	}
	/**
	 * The name and value fields start as empty strings, so a bare instance prints as ='' rather
	 * than failing on null.
	 */
	private String name_ = "";

	private String localName_ = "";

	private String value_ = "";

}
