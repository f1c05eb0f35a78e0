package com.sap.maf.tools.logon.core;

public final class R {

	private R() {
	}

}
