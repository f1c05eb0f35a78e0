package com.sap.mobile.lib.common;

public final class R {
	private R() {}
}
