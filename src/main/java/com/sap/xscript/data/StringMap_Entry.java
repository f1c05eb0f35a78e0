/*
 * Key and value pair made by StringMap.entries(); both start as the empty string, not null.
 */
package com.sap.xscript.data;

public class StringMap_Entry
{
	private String key_ = "";
	private String value_ = "";

	public String getKey()
	{
		return key_;
	}

	public String getValue()
	{
		return value_;
	}

	public void setKey(String value)
	{
		this.key_ = value;
	}

	public void setValue(String value)
	{
		this.value_ = value;
	}
}
