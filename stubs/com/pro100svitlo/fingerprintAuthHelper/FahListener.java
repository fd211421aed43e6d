// Small replacement of FingerprintAuthHelper (com.github.pro100svitlo:fingerprintAuthHelper): its listener.
package com.pro100svitlo.fingerprintAuthHelper;

public interface FahListener {
    void onFingerprintStatus(boolean authSuccessful, int errorType, CharSequence errorMess);

    void onFingerprintListening(boolean listening, long milliseconds);
}
