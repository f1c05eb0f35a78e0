/*
 * A comment node whose only state is its text. toString wraps that text in comment markers with
 * one space on each side, and getType reports 1 for this node kind.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CharBuffer;

public class XmlComment extends XmlNode {

	@SuppressWarnings("unused")
	private String text_ = "";

	public String getText()
	{
		return text_;
	}

	public void setText(String value)
	{
		text_ = value;
	}

	@Override
	public String toString()
	{
		return CharBuffer.join3("<!-- ", this.getText(), " -->");
	}

	public static XmlComment withText(String text)
	{
		return XmlComment.newWithText(text);
	}

	private static XmlComment newWithText(String text_)
	{
		XmlComment instance = new XmlComment();
		instance.setText(text_);
		return instance;
	}

	@Override
	public int getType()
	{
		return 1;
	}
}
