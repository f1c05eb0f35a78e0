package com.sap.mp.cordova;

/**
 * The app's resource ids that com.sap.smp.client.android.afariaprovider.ResourceIdResolver looks up by name
 * (res/values/public.xml pins them).
 */
public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int afariapassword_input = 0x7f060000;
        public static final int afariauser_input = 0x7f060001;
        public static final int cert_provider_error = 0x7f060002;
        public static final int cert_provider_get = 0x7f060003;
    }

    public static final class layout {
        private layout() {}

        public static final int cert_provider = 0x7f080000;
    }

    public static final class string {
        private string() {}

        public static final int error_message = 0x7f0c0030;
        public static final int progress_message = 0x7f0c0080;
    }
}
