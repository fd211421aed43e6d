/*
 * Acts as the startup router. On creation it records whether fingerprint unlock is usable, reads
 * the stored PIN, security question, lock type and pattern from the shared preferences file, then
 * starts exactly one setup or unlock screen and closes itself. A saved question marks setup as
 * complete and routes to the main unlock screen for the stored lock type. With no question, a
 * missing PIN leads to PIN setup and anything else leads to question setup. The fingerprint flag
 * goes into the same preferences file that the other screens read.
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
import unnamed.AdHelper;

public class ActivityNavigation extends AppCompatActivity {
public ActivityNavigation() {
}

/**
 * Stores "true" under the fingerprint-supported key only when the device has a sensor and at least
 * one enrolled fingerprint; both other cases store "false". The value is a string, so readers must
 * compare text rather than read a boolean. Any exception thrown before apply is printed, nothing
 * is written, and any earlier value stays in place.
 */
private void checkFingerprintAvailability() {
      try {
         SharedPreferences.Editor prefsWriter = this.getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE).edit();
         FingerprintManager fingerprintManager = (FingerprintManager)this.getSystemService("fingerprint");
         if (!fingerprintManager.isHardwareDetected()) {
            prefsWriter.putString(AppConstants.FINGERPRINT_SUPPORTED, "false");
         } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            prefsWriter.putString(AppConstants.FINGERPRINT_SUPPORTED, "false");
         } else {
            prefsWriter.putString(AppConstants.FINGERPRINT_SUPPORTED, "true");
         }

         // apply saves asynchronously. The routing below never reads this key, so it does not have
         // to wait for the write.
         prefsWriter.apply();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Finishing right after starting keeps this router out of the back stack, so pressing back from
    * the launched screen does not return here and run the routing again.
    */
   private void launchAndFinish(Intent intent) {
      this.startActivity(intent);
      this.finish();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_navigation);
      AdHelper.setup(this, null, null);
      try {
         this.checkFingerprintAvailability();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      SharedPreferences prefsReader = this.getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
      String passcode = prefsReader.getString(AppConstants.PASSWORD_KEY, "");
      String securityQuestion = prefsReader.getString(AppConstants.QUESTION, "");
      // The lock type defaults to "pin", so an install that never chose a type is treated as
      // PIN-locked.
      String lockType = prefsReader.getString(AppConstants.UNLOCK_TYPE, "pin");
      String pattern = prefsReader.getString(AppConstants.PATTERN, "");
      // A non-empty question means setup is finished. For example, a question "Pet?" with type
      // "pattern" opens the main pattern confirmation. Every type other than "pin" goes there.
      if (!securityQuestion.equals("")) {
         if (lockType.equals("pin")) {
            launchAndFinish(new Intent(this, ActivityLoginMain.class));
         } else {
            launchAndFinish(new Intent(this, ConfirmPatternActivityMain.class));
         }
      } else if (passcode.equals("")) {
         launchAndFinish(new Intent(this, ActivityPINSetup.class));
      } else if (securityQuestion.equals("")) {
         launchAndFinish(new Intent(this, ActivitySecurityQuestionSetup.class));
      } else if (lockType.equals("pattern")) {
         if (pattern.equals("")) {
            launchAndFinish(new Intent(this, MySetPatternActivity.class));
         } else {
            launchAndFinish(new Intent(this, ConfirmPatternActivity.class));
         }
      } else if (lockType.equals("pin")) {
         launchAndFinish(new Intent(this, ActivityLogin.class));
      }

   }
}
