package com.sap.xscript.core;

public abstract class ObjectIsAny {
	public static boolean check(Object object) {
		// The argument is still passed through valueOf_any before accepting it.
		Ignore.valueOf_any(object);
		return true;
	}
}
