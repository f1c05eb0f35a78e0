/*
 * Holds one key and EntityType value pair built by EntityTypeMap.entries; the key starts as an
 * empty string, and reading the value goes through CheckProperty.isDefined.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class EntityTypeMap_Entry
{
	private EntityType _value;
	private String _key = "";

	public String getKey()
	{
		return _key;
	}

	public EntityType getValue()
	{
		return CheckProperty.isDefined(this, "EntityTypeMap$Entry.value", _value);
	}

	public void setKey(String value)
	{
		_key = value;
	}

	public void setValue(EntityType value)
	{
		_value = value;
	}
}
