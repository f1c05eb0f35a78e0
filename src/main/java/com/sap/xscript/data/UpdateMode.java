/*
 * Two update modes, each bound to a fixed integer code; of maps a code back and rejects any other
 * code with IllegalArgumentException.
 */
package com.sap.xscript.data;

public enum UpdateMode {
	
	MERGE(1),
	REPLACE(2);
	
	private int value;
	
	UpdateMode(int value) {
		this.value = value;
	}
	
	public int value() {
		return value;
	}
	
	public static UpdateMode of(int value) {
		switch (value) {
		case 1: return MERGE;
		case 2: return REPLACE;
		}
		throw new IllegalArgumentException("UpdateMode.of(" + value + ")");
	}
}
