package com.sap.maf.html5.android;

public final class R {

    private R() {
    }

    public static final class string {

        private string() {
        }

        public static final int authentication_required = 0x7f0c0006;
        public static final int basic_auth_message = 0x7f0c0007;
        public static final int cancel = 0x7f0c0020;
        public static final int log_in = 0x7f0c004b;
        public static final int logon_app_will_reload = 0x7f0c004c;
        public static final int logon_ok = 0x7f0c004d;
        public static final int logon_password_changed = 0x7f0c004e;
        public static final int password = 0x7f0c0077;
        public static final int username = 0x7f0c00f6;
    }
}
