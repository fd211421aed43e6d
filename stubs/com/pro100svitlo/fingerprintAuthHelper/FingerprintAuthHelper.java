// Small replacement of FingerprintAuthHelper (com.github.pro100svitlo:fingerprintAuthHelper), working through
// the platform FingerprintManager. Only the members the app calls.
package com.pro100svitlo.fingerprintAuthHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.Settings;

public class FingerprintAuthHelper extends FingerprintManager.AuthenticationCallback {
    private final Context context;
    private FahListener listener;
    private final FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;

    private FingerprintAuthHelper(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        fingerprintManager = context.getSystemService(FingerprintManager.class);
    }

    public boolean isHardwareEnable() {
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    public boolean isFingerprintEnrolled() {
        return isHardwareEnable() && fingerprintManager.hasEnrolledFingerprints();
    }

    public boolean startListening() {
        if (listener == null) return false;
        if (!isHardwareEnable()) {
            listener.onFingerprintStatus(false, FahErrorType.General.HARDWARE_DISABLED, "Fingerprint hardware is disabled");
            return false;
        }
        if (!isFingerprintEnrolled()) {
            listener.onFingerprintStatus(false, FahErrorType.General.NO_FINGERPRINTS, "No fingerprints enrolled");
            return false;
        }
        stopListening();
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(null, cancellationSignal, 0, this, null);
        listener.onFingerprintListening(true, 0);
        return true;
    }

    public boolean stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        return false;
    }

    public boolean onSaveInstanceState(Bundle outState) {
        return true;
    }

    public boolean onRestoreInstanceState(Bundle savedInstanceState) {
        return true;
    }

    public boolean onDestroy() {
        stopListening();
        listener = null;
        return true;
    }

    public void showSecuritySettingsDialog() {
        new AlertDialog.Builder(context)
                .setMessage("Fingerprint unlock needs a screen lock and an enrolled fingerprint. Open security settings?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> context.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        if (listener != null) listener.onFingerprintStatus(true, -1, "");
    }

    @Override
    public void onAuthenticationFailed() {
        if (listener != null)
            listener.onFingerprintStatus(false, FahErrorType.Auth.AUTH_NOT_RECOGNIZED, "Fingerprint not recognized");
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        if (listener != null && helpCode != 0)
            listener.onFingerprintStatus(false, FahErrorType.HELP_ERROR_BASE + helpCode, helpString);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        if (listener == null || errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) return;
        listener.onFingerprintStatus(false, FahErrorType.AUTH_ERROR_BASE + errorCode, errString);
        listener.onFingerprintListening(false, 0);
    }

    public static class Builder {
        private final Context context;
        private final FahListener listener;

        public Builder(Context context, FahListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * This stub ignores the key name and passes no crypto object to authenticate, whereas the
         * library keeps a keystore key under this name.
         */
        public Builder setKeyName(String keyName) {
            return this;
        }

        public Builder setLoggingEnable(boolean enable) {
            return this;
        }

        /**
         * This stub ignores the timeout, whereas in the library it sets how long fingerprint tries
         * stay blocked after too many failures.
         */
        public Builder setTryTimeOut(long milliseconds) {
            return this;
        }

        public FingerprintAuthHelper build() {
            return new FingerprintAuthHelper(this);
        }
    }
}
