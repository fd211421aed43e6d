package com.dornemex.applock.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import com.dornemex.applock.LockTestDevice;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

/** Shared set-up of the PIN lock tests: stored keys, and the LockTestDevice camera and sensor. */
final class PinLockTestSupport {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void putPref(String key, String value) {
        context().getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A front camera and the break-in photo setting on. */
    static void enableBreakinPhotos() {
        LockTestDevice.addFrontCamera();
        putPref(AppConstants.ALERT_ON_OFF, "true");
    }

    /** Lets the screen attach its camera surface (1 s after start), then creates the surface. */
    static void openCameraSurface(View root) {
        idle(1100);
        LockTestDevice.createSurface(root.findViewById(R.id.surfaceView));
    }

    static void assertBreakinPhotos(int count) {
        shadowOf(getMainLooper()).idle();
        assertEquals(count, LockTestDevice.breakinPhotos(context(), "APP Lock"));
    }

    /** A sensor with one enrolled finger, and the fingerprint settings on. */
    static ShadowFingerprintManager enableFingerprint() {
        putPref(AppConstants.FINGERPRINT_SUPPORTED, "true");
        putPref(AppConstants.FINGERPRINT_UNLOCK, "true");
        return LockTestDevice.enrolledSensor(context());
    }

    private PinLockTestSupport() {
    }
}
