/*
 * Equality of objects by reference identity; equals() is never called.
 */
package com.sap.xscript.core;

public abstract class ObjectOperator {
	public static boolean equal(Object a, Object b) {
		return a == b;
	}

	public static boolean notEqual(Object a, Object b) {
		return a != b;
	}
}
