/*
 * Holds one key and ComplexValue pair built by ComplexValueMap.entries; the key starts empty and
 * the value is read through CheckProperty.isDefined.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;

public class ComplexValueMap_Entry {
	public String getKey() {
		return key_;
	}

	public ComplexValue getValue() {
		return CheckProperty.isDefined(this, "ComplexValueMap$Entry.value", value_);
	}

	private String key_ = "";

	public void setKey(String value) {
		key_ = value;
	}

	private ComplexValue value_;

	public void setValue(ComplexValue value) {
		value_ = value;
	}
}
