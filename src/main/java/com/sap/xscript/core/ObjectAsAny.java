package com.sap.xscript.core;

public abstract class ObjectAsAny {
	public static Object cast(Object source) {
		// Casting from Object to Any does not modify the value
		return source;
	}
}
