/*
 * Checks which screen the router opens from stored preferences. With no PIN it opens PIN setup and
 * finishes. With a PIN, a question and the pin unlock type it opens login carrying the caller's
 * extras. With the pattern unlock type and a stored pattern it opens pattern confirmation. Each
 * start also writes FINGERPRINT_SUPPORTED, which reads back as "false" without fingerprint
 * hardware and "true" with hardware and an enrolled print.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;

import com.dornemex.applock.patternlockactivities.ConfirmPatternActivityMain;
import com.dornemex.applock.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Activity_Navigation, the oldest router: stores fingerprint support, then routes by stored state. */
@RunWith(RobolectricTestRunner.class)
public class OldNavigationTest {

    /**
     * Robolectric gives each test a fresh application, so these preferences start empty in every
     * test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences(AppConstants.PREFERENCES_NAME, 0);

    private Activity_Navigation start(Intent intent) {
        return Robolectric.buildActivity(Activity_Navigation.class, intent).setup().get();
    }

    @Test
    public void noPinRoutesToPinSetupAndStoresNoFingerprint() {
        Activity_Navigation activity = start(new Intent(context, Activity_Navigation.class));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_PIN_Setup.class.getName(), next.getComponent().getClassName());
        // The shadow fingerprint manager reports no hardware unless told otherwise, so "false" is
        // stored.
        assertEquals("false", prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinUserGoesToLoginWithExtrasAndEnrolledFingerprintIsStored() {
        FingerprintManager fm = context.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager shadowFm = Shadow.extract(fm);
        // Hardware plus one enrolled fingerprint is the setup under which the stored flag reads
        // "true".
        shadowFm.setIsHardwareDetected(true);
        shadowFm.setDefaultFingerprints(1);
        // commit stores the values before the activity is built, so the routing reads the PIN,
        // question and unlock type.
        prefs.edit().putString(AppConstants.PASSWORD_KEY, "1234").putString(AppConstants.QUESTION, "q")
                .putString(AppConstants.UNLOCK_TYPE, "pin").commit();

        Intent intent = new Intent(context, Activity_Navigation.class)
                .putExtra("DATA", "from_service").putExtra("APP_NAME", "Mail").putExtra("APP_PACKAGE_NAME", "com.mail");
        Activity_Navigation activity = start(intent);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Login.class.getName(), next.getComponent().getClassName());
        // DATA and APP_PACKAGE_NAME reach login unchanged; APP_NAME is sent but not checked.
        assertEquals("from_service", next.getStringExtra("DATA"));
        assertEquals("com.mail", next.getStringExtra("APP_PACKAGE_NAME"));
        assertEquals("true", prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, null));
    }

    @Test
    public void patternUserWithPatternGoesToConfirmPattern() {
        // Besides the pattern, a PIN and a question are stored, as in the login case.
        prefs.edit().putString(AppConstants.PASSWORD_KEY, "1234").putString(AppConstants.QUESTION, "q")
                .putString(AppConstants.UNLOCK_TYPE, "pattern").putString(AppConstants.PATTERN, "abc").commit();

        Activity_Navigation activity = start(new Intent(context, Activity_Navigation.class));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmPatternActivityMain.class.getName(), next.getComponent().getClassName());
    }
}
