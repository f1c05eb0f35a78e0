/*
 * Base for stream values that carries a file name, entity tag and media type as plain settable
 * fields. close() only calls flush(), which is empty here, so a subclass that overrides flush has
 * it run on close.
 */
package com.sap.xscript.data;

abstract public class StreamBase extends DataValue
{
	private String _file;
	private String _tag;
	private String _type;

	public void close()
	{ 
		flush();
	}

	public void flush()
	{ }

	public String getEntityTag() 
	{
		return this._tag;
	}
	
	public String getFileName() 
	{
		return this._file;
	}
	
	public String getMediaType() 
	{
		return this._type;
	}

	public void setEntityTag(String value) 
	{
		this._tag = value;
	}
	
	public void setFileName(String value) 
	{
		this._file = value;
	}
	
	public void setMediaType(String value) 
	{
		this._type = value;
	}
}
