/*
 * Performs the same startup routing as the visible navigation screen, but inflates its own layout
 * and skips ad setup. It refreshes the fingerprint-support flag, reads the PIN, question, lock
 * type and pattern from shared preferences, and starts one setup or unlock screen. A completed
 * setup, marked by a saved question, goes to the main PIN or pattern unlock. Otherwise setup
 * continues at the PIN or question step. One finish call at the end of onCreate closes the router
 * on every path, including the setup branches that do not finish on their own.
 */
package com.dornemex.applock.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dornemex.applock.patternlockactivities.ConfirmPatternActivity;
import com.dornemex.applock.patternlockactivities.ConfirmPatternActivityMain;
import com.dornemex.applock.patternlockactivities.MySetPatternActivity;
import com.dornemex.applockfinger.R;

import com.dornemex.applock.utils.AppConstants;

public class ActivityNavigationHidden extends AppCompatActivity {
    /**
     * Writes "true" only when hardware is present and at least one fingerprint is enrolled, and
     * "false" otherwise. An exception is printed, and the write is skipped.
     */
    private void checkFingerprintAvailability() {
        try {
            SharedPreferences prefs = this.getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
            SharedPreferences.Editor prefsWriter = prefs.edit();
            // Context.FINGERPRINT_SERVICE names the same "fingerprint" service that the visible
            // router passes as a literal string.
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (!fingerprintManager.isHardwareDetected()) {
                prefsWriter.putString(AppConstants.FINGERPRINT_SUPPORTED, "false");
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                prefsWriter.putString(AppConstants.FINGERPRINT_SUPPORTED, "false");
            } else {
                prefsWriter.putString(AppConstants.FINGERPRINT_SUPPORTED, "true");
            }
            prefsWriter.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_navigation_hidden);
        try {
            checkFingerprintAvailability();
        } catch (Exception e) {
            e.printStackTrace();
        }


        SharedPreferences prefsReader = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
        String passcode = prefsReader.getString(AppConstants.PASSWORD_KEY, "");
        String securityQuestion = prefsReader.getString(AppConstants.QUESTION, "");
        // The lock type defaults to "pin", so an unset type routes like a PIN lock.
        String lockType = prefsReader.getString(AppConstants.UNLOCK_TYPE, "pin");
        String pattern = prefsReader.getString(AppConstants.PATTERN, "");
        // Setup is complete when a question is saved. "pin" goes to the main PIN login, and any
        // other type goes to the main pattern confirmation.
        if (!securityQuestion.equals("")) {
            if(lockType.equals("pin")){
                startActivity(new Intent(this, ActivityLoginMain.class));
                this.finish();
            }
            else{
                startActivity(new Intent(this, ConfirmPatternActivityMain.class));
                this.finish();
            }
        } else {
            // No PIN yet, so setup begins at PIN entry.
            if (passcode.equals(""))
                startActivity(new Intent(this, ActivityPINSetup.class));
            else {
                // A PIN exists but no question is saved, so setup continues at the question step.
                if (securityQuestion.equals(""))
                    startActivity(new Intent(this, ActivitySecurityQuestionSetup.class));
                else{
                    if(lockType.equals("pattern")){
                        if(pattern.equals(""))
                            startActivity(new Intent(this, MySetPatternActivity.class));
                        else
                            startActivity(new Intent(this, ConfirmPatternActivity.class));
                    }
                    else{
                        if(lockType.equals("pin")){
                            startActivity(new Intent(this, ActivityLogin.class));
                        }
                    }
                }
            }
        }
        // Runs on every path, so this router never remains in the back stack after it hands off.
        this.finish();
    }
}
