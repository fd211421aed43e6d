/*
 * Tests the PIN lock that opens over a locked app. setUp stores PIN 1234 and a question, clears
 * the static skipLockCheck flag, adds a front camera and makes async tasks run inline. startLock
 * builds the activity with the extras the service sends, then creates the camera preview surface.
 * The tests check the message, tone and break-in photo count after wrong PINs and a rejected
 * finger, and that an accepted finger finishes the lock and sets skipLockCheck.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.dornemex.applock.LockTestDevice;
import com.dornemex.applock.R;
import com.dornemex.applock.ServiceWindowChangeDetecting;
import com.dornemex.applock.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;

/** The PIN lock the service opens over a locked app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockTestDevice.class)
public class Activity_LoginTest {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(AppConstants.PASSWORD_KEY, "1234").putString(AppConstants.QUESTION, "Pet?").commit();
        // skipLockCheck is static, so it can carry over from an earlier test. It is reset here so
        // each test starts with the lock check active.
        ServiceWindowChangeDetecting.skipLockCheck = false;
        LockTestDevice.addFrontCamera();
        // Running AsyncTask work inline on the calling thread lets photo saving finish before the
        // test counts the photos.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Started as the service starts it, with the front camera's preview surface in place. */
    private Activity_Login startLock() {
        // APP_NAME is the label the break-in photos are counted under, "Locked App" in the
        // assertions below.
        Intent intent = new Intent(context, Activity_Login.class)
                .putExtra("DATA", "from_service")
                .putExtra("APP_NAME", "Locked App")
                .putExtra("APP_PACKAGE_NAME", "com.example.locked");
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class, intent).setup().get();
        // The preview surface is created after setup, once the SurfaceView is in the layout.
        LockTestDevice.createSurface((SurfaceView) login.findViewById(R.id.surfaceView));
        return login;
    }

    @Test
    public void wrongPinShakesBeepsAndTakesABreakinPhoto() {
        Activity_Login login = startLock();
        TextView message = login.findViewById(R.id.textView1WrongPIN);
        assertEquals(View.GONE, message.getVisibility());
        // Four presses of the one key enter 1111, which does not match 1234. The entry field
        // carries an animation right after the fourth digit.
        for (int i = 0; i < 4; i++) {
            login.findViewById(R.id.layOne).performClick();
        }
        assertNotNull(login.findViewById(R.id.textView1).getAnimation());
        // After 500 ms the delayed work has run and the errormsg text is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(context.getString(R.string.errormsg), message.getText().toString());
        // With default preferences, the first wrong PIN keeps the lock open, plays one tone and
        // saves one photo.
        assertFalse(login.isFinishing());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(1, LockTestDevice.breakinPhotos(context, "Locked App"));
    }

    @Test
    public void wrongPinWithAlertsAndWarningOffTakesNoPhoto() {
        // With alerts and warning both "false", a wrong PIN plays no tone and saves no photo.
        prefs.edit().putString(AppConstants.ALERT_ON_OFF, "false").putString(AppConstants.WARNING, "false").commit();
        Activity_Login login = startLock();
        for (int i = 0; i < 4; i++) {
            login.findViewById(R.id.layOne).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(0, LockTestDevice.breakinPhotos(context, "Locked App"));
    }

    @Test
    public void acceptedFingerUnlocks() {
        // The sensor is enrolled and fingerprint support stored before startLock, so the activity
        // finds them when it is built.
        ShadowFingerprintManager sensor = LockTestDevice.enrolledSensor(context);
        prefs.edit().putString(AppConstants.FINGERPRINT_SUPPORTED, "true").commit();
        Activity_Login login = startLock();

        sensor.authenticationSucceeds();

        // An accepted finger finishes the lock and sets skipLockCheck.
        assertTrue(login.isFinishing());
        assertTrue(ServiceWindowChangeDetecting.skipLockCheck);
    }

    @Test
    public void rejectedFingerCountsAsAWrongEntry() {
        ShadowFingerprintManager sensor = LockTestDevice.enrolledSensor(context);
        prefs.edit().putString(AppConstants.FINGERPRINT_SUPPORTED, "true").commit();
        Activity_Login login = startLock();

        // A rejected finger counts like a wrong PIN: the lock stays open, skipLockCheck stays
        // false, and one tone and one photo follow.
        sensor.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(login.isFinishing());
        assertFalse(ServiceWindowChangeDetecting.skipLockCheck);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(1, LockTestDevice.breakinPhotos(context, "Locked App"));
    }
}
