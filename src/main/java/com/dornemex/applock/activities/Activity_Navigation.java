/*
 * Before routing, it records in preferences whether fingerprint unlock is usable. It then chooses
 * the next screen from the stored PIN, question, unlock type and pattern. Setup comes first:
 * without a PIN the PIN setup opens, without a question the question setup opens, and a pattern
 * type with no pattern opens pattern setup. Only the confirm-pattern and PIN login screens receive
 * the DATA, APP_NAME and APP_PACKAGE_NAME extras this activity got. The fingerprint helper exists
 * only for that probe and is stopped in onStop and released in onDestroy.
 */
package com.dornemex.applock.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dornemex.applock.R;
import com.dornemex.applock.patternlockactivities.ConfirmPatternActivityMain;
import com.dornemex.applock.patternlockactivities.MySetPatternActivity;
import com.dornemex.applock.utils.AppConstants;
import com.pro100svitlo.fingerprintAuthHelper.FahListener;
import com.pro100svitlo.fingerprintAuthHelper.FingerprintAuthHelper;

/**
 * Routes to a setup or unlock screen based on stored preferences, then finishes itself.
 */
public class Activity_Navigation extends AppCompatActivity implements FahListener{

    FingerprintAuthHelper fingerprintHelper;
    private Thread worker=null;
    /**
     * Extras forwarded to the unlock screens; they stay empty when the intent has no extras.
     */
    String data = "";
    String appName = "",appPackageName = "";

    /**
     * Writes FINGERPRINT_SUPPORTED as "true" only when the device has the hardware and a
     * fingerprint enrolled, otherwise "false". If the helper throws, the catch skips the write and
     * the previous value stays.
     */
    private void initFingerprint(){
        try {
            //fingerprint initialization
            boolean isFingerprintSupported = false;
            // The try timeout is 90000 ms, or 90 seconds. This screen only queries the helper and
            // never waits on it.
            fingerprintHelper = new FingerprintAuthHelper.Builder(this, this)
                    .setTryTimeOut(90000L)
                    .setKeyName(MainActivity.class.getSimpleName())
                    .setLoggingEnable(true)
                    .build();
            isFingerprintSupported = fingerprintHelper.isHardwareEnable();
            SharedPreferences prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if(isFingerprintSupported && fingerprintHelper.isFingerprintEnrolled()){
                editor.putString(AppConstants.FINGERPRINT_SUPPORTED,"true");
            }
            else{
                editor.putString(AppConstants.FINGERPRINT_SUPPORTED,"false");
            }
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            data = bundle.getString("DATA");
            appName = bundle.getString("APP_NAME");
            appPackageName = bundle.getString("APP_PACKAGE_NAME");
        }

        try{
            initFingerprint();
        }catch (Exception e){
            e.printStackTrace();
        }

        SharedPreferences prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        String passwordDetails = prefs.getString(AppConstants.PASSWORD_KEY, "");
        String questionDetails = prefs.getString(AppConstants.QUESTION, "");
        // With no stored unlock type, the PIN login is the default.
        String unlockType = prefs.getString(AppConstants.UNLOCK_TYPE, "pin");
        String patternDetails = prefs.getString(AppConstants.PATTERN, "");

        // The chain checks setup first, so an unlock screen is reached only once both a PIN and a
        // question are stored.
        if(passwordDetails.equals("")){
            startActivity(new Intent(this, Activity_PIN_Setup.class));
        }else if(questionDetails.equals("")){
            startActivity(new Intent(this, Activity_Security_Question_Setup.class));
        }else if(unlockType.equals("pattern")){
            if(patternDetails.equals("")){
                startActivity(new Intent(this, MySetPatternActivity.class));
            }
            else{
                Intent intent = new Intent(this, ConfirmPatternActivityMain.class);
                intent.putExtra("DATA", data);
                intent.putExtra("APP_NAME", appName);
                intent.putExtra("APP_PACKAGE_NAME", appPackageName);
                startActivity(intent);
            }
        }else if(unlockType.equals("pin")){
            Intent intent = new Intent(this, Activity_Login.class);
            intent.putExtra("DATA", data);
            intent.putExtra("APP_NAME", appName);
            intent.putExtra("APP_PACKAGE_NAME", appPackageName);
            startActivity(intent);
        }
        // The activity closes right after starting the next screen. If the unlock type is neither
        // pattern nor pin, it closes without starting anything.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // The helper stays null when its construction failed; the catch absorbs that case here
            // and in onStop.
            fingerprintHelper.onDestroy();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            fingerprintHelper.stopListening();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Nothing in this class starts listening, so these callbacks have no work.
     */
    @Override
    public void onFingerprintListening(boolean listening, long milliseconds) {

    }

    @Override
    public void onFingerprintStatus(boolean authSuccessful, int errorType, @Nullable CharSequence errorMess) {

    }
}
