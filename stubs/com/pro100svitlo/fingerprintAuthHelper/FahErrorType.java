// Small replacement of FingerprintAuthHelper (com.github.pro100svitlo:fingerprintAuthHelper): its error codes.
package com.pro100svitlo.fingerprintAuthHelper;

public class FahErrorType {
    public static final int HELP_ERROR_BASE = 100;
    public static final int AUTH_ERROR_BASE = 200;

    public static class General {
        public static final int NO_FINGERPRINTS = -102;
        public static final int HARDWARE_DISABLED = -104;
    }

    public static class Auth {
        public static final int AUTH_NOT_RECOGNIZED = 208;
    }
}
