/*
 * Holds one key and SimpleType value pair, as built by SimpleTypeMap.entries. The key defaults to
 * "", and the value is read through CheckProperty.isDefined, so reading it before setValue goes
 * through that check.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class SimpleTypeMap_Entry {

	public String getKey() {

		return key_;
	}

	public SimpleType getValue() {

		return CheckProperty.isDefined(this, "SimpleTypeMap$Entry.value", value_);
	}

	public void setKey(final String key) {

		key_ = key;
	}

	public void setValue(final SimpleType value) {

		value_ = value;
	}

	private SimpleType value_;
	private String key_ = "";
}
