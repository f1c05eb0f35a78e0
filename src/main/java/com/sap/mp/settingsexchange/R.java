package com.sap.mp.settingsexchange;

public final class R {

    private R() {}

    public static final class string {
        public static final int toastMsg = 0x7f0c00f0;

        private string() {}
    }
}
