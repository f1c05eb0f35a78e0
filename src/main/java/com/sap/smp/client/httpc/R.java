package com.sap.smp.client.httpc;

public final class R {

	private R() {}
}
