/*
 * Tests the two keypad PIN screens against a stored PIN of "1234". A wrong entry must leave the
 * screen open with an empty field. The right entry must finish the screen, and Activity_Login_Main
 * must also start home with skip-auth. Three wrong entries with break-in photos enabled must save
 * exactly one photo, and an accepted fingerprint must unlock. PinLockTestSupport writes the
 * preferences, advances the main looper and sets up the fake camera and sensor that LockTestDevice
 * provides.
 */
package com.dornemex.applock.activities;

import static com.dornemex.applock.activities.PinLockTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;


import com.dornemex.applock.LockTestDevice;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The keypad PIN screens ActivityLogin (over a locked app) and Activity_Login_Main (the app's own gate). */
@RunWith(RobolectricTestRunner.class)
public class PinKeypadLoginTest {

    @Before
    public void setUp() {
        // The PIN is stored as plain text under PASSWORD_KEY, and typeRightPin presses the keys
        // for 1, 2, 3 and 4 to match it.
        putPref(AppConstants.PASSWORD_KEY, "1234");
        // AsyncTask work runs in place on the calling thread, so a photo save finishes before
        // assertBreakinPhotos counts the saved photos.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void typeRightPin(Activity activity) {
        // The keys are pressed in this order, so the digits entered are one, two, three, four.
        for (int key : new int[]{R.id.layOne, R.id.layTwo, R.id.layThree, R.id.layFour}) {
            activity.findViewById(key).performClick();
        }
    }

    /** No photo after two wrong PINs, one after the third. */
    private static void assertThirdWrongPinSavesPhoto(Activity activity) {
        // The camera surface must exist before the first wrong entry, so that the third wrong
        // entry has a camera to take the photo with.
        openCameraSurface(activity.getWindow().getDecorView());
        typeWrongPin(activity);
        typeWrongPin(activity);
        assertBreakinPhotos(0);
        typeWrongPin(activity);
        assertBreakinPhotos(1);
    }

    private static void typeWrongPin(Activity activity) {
        for (int i = 0; i < 4; i++) {
            // Four presses of nine enter "9999", which never matches the stored "1234".
            activity.findViewById(R.id.layNine).performClick();
        }
        // Advances the main looper 600 ms so that delayed work queued by the wrong entry runs
        // before the next key press or assertion.
        idle(600);
    }

    @Test
    public void activityLogin_wrongPinRefused_rightPinUnlocks() {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        typeWrongPin(activity);
        assertFalse(activity.isFinishing());
        // The entry field is expected to be cleared after a refused PIN.
        assertEquals("", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
        assertBreakinPhotos(0);

        typeRightPin(activity);
        // isFinishing is true once the screen has called finish() after the right PIN.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activityLogin_thirdWrongPinSavesBreakinPhoto() {
        enableBreakinPhotos();
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertThirdWrongPinSavesPhoto(activity);
    }

    @Test
    public void activityLogin_fingerprintUnlocks() {
        // The fingerprint settings and the enrolled sensor must be in place before buildActivity,
        // so they already hold when the screen starts.
        ShadowFingerprintManager sensor = enableFingerprint();
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertFalse(activity.isFinishing());
        // Fires the success callback that the screen registered with the shadowed
        // FingerprintManager.
        sensor.authenticationSucceeds();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginMain_wrongPinRefused_rightPinOpensMain() {
        Activity_Login_Main activity = Robolectric.buildActivity(Activity_Login_Main.class).setup().get();
        typeWrongPin(activity);
        assertFalse(activity.isFinishing());
        // A refused PIN must start no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());

        typeRightPin(activity);
        // The right PIN must open home with skip-auth and also finish the gate screen.
        LockTestDevice.assertOpensHomeWithSkipAuth(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginMain_thirdWrongPinSavesBreakinPhoto() {
        enableBreakinPhotos();
        Activity_Login_Main activity = Robolectric.buildActivity(Activity_Login_Main.class).setup().get();
        assertThirdWrongPinSavesPhoto(activity);
    }

    @Test
    public void loginMain_fingerprintOpensMain() {
        ShadowFingerprintManager sensor = enableFingerprint();
        Activity_Login_Main activity = Robolectric.buildActivity(Activity_Login_Main.class).setup().get();
        sensor.authenticationSucceeds();
        LockTestDevice.assertOpensHomeWithSkipAuth(activity);
        assertTrue(activity.isFinishing());
    }

}
