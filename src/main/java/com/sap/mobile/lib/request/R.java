package com.sap.mobile.lib.request;

public final class R {
	private R(){}
}
