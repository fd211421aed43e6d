/*
 * Tests ConfirmPatternActivity as the lock service launches it, with the extras the service
 * supplies. LockTestDevice is also installed as a Robolectric shadow. Patterns are given straight
 * to onPatternDetected instead of being drawn, so these tests check what the screen does with a
 * finished pattern, not how it handles touches. setUp stores pattern mode, the hash of RIGHT,
 * break-in photos on and fingerprint support, and clears the static skipLockCheck flag.
 */
package com.dornemex.applock.patternlockactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import com.dornemex.applock.LockTestDevice;
import com.dornemex.applock.ServiceWindowChangeDetecting;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

/** The pattern lock the service opens over a locked app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockTestDevice.class)
public class ConfirmPatternActivityTest {
    /**
     * The top row followed by the centre cell; its SHA-1 is stored in setUp as the right pattern.
     */
    private static final List<PatternView.Cell> RIGHT = Arrays.asList(
            PatternView.Cell.of(0, 0), PatternView.Cell.of(0, 1), PatternView.Cell.of(0, 2), PatternView.Cell.of(1, 1));
    /**
     * The bottom row followed by the centre cell, which shares only the centre with RIGHT.
     */
    private static final List<PatternView.Cell> WRONG = Arrays.asList(
            PatternView.Cell.of(2, 0), PatternView.Cell.of(2, 1), PatternView.Cell.of(2, 2), PatternView.Cell.of(1, 1));

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppConstants.UNLOCK_TYPE, "pattern")
                .putString(AppConstants.PATTERN, PatternUtils.patternToSha1String(RIGHT))
                .putString(AppConstants.ALERT_ON_OFF, "true")
                .putString(AppConstants.FINGERPRINT_SUPPORTED, "true").commit();
        // skipLockCheck is static, so it is set to false here so that each test's checks on it
        // start from false.
        ServiceWindowChangeDetecting.skipLockCheck = false;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Started as the service starts it. */
    private ConfirmPatternActivity startLock() {
        // APP_NAME is the name under which break-in photos are counted, which is why the
        // assertions use "Locked App".
        Intent intent = new Intent(context, ConfirmPatternActivity.class)
                .putExtra("DATA", "from_service")
                .putExtra("APP_NAME", "Locked App")
                .putExtra("APP_PACKAGE_NAME", "com.example.locked");
        return Robolectric.buildActivity(ConfirmPatternActivity.class, intent).setup().get();
    }

    @Test
    public void everyThirdWrongPatternTakesABreakinPhoto() {
        LockTestDevice.addFrontCamera();
        ConfirmPatternActivity lock = startLock();
        // The camera surface is set up a second after the screen shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LockTestDevice.createSurface((SurfaceView) lock.findViewById(R.id.surfaceView));

        // Calls the pattern listener method directly with a finished wrong pattern, skipping touch
        // handling.
        lock.onPatternDetected(WRONG);
        lock.onPatternDetected(WRONG);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, LockTestDevice.breakinPhotos(context, "Locked App"));

        lock.onPatternDetected(WRONG);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, LockTestDevice.breakinPhotos(context, "Locked App"));
        // Even after the third wrong pattern the lock must stay open.
        assertFalse(lock.isFinishing());
    }

    @Test
    public void acceptedFingerUnlocks() {
        ShadowFingerprintManager sensor = LockTestDevice.enrolledSensor(context);
        ConfirmPatternActivity lock = startLock();

        sensor.authenticationSucceeds();

        assertTrue(lock.isFinishing());
        // An accepted finger must both finish the lock and set skipLockCheck, the static flag this
        // test class resets in setUp.
        assertTrue(ServiceWindowChangeDetecting.skipLockCheck);
    }

    @Test
    public void rejectedFingerShowsTheErrorAndStaysLocked() {
        ShadowFingerprintManager sensor = LockTestDevice.enrolledSensor(context);
        ConfirmPatternActivity lock = startLock();

        sensor.authenticationFails();

        // A rejected finger must show the errormsg string and leave both the lock and the flag as
        // they were.
        assertEquals(context.getString(R.string.errormsg),
                ((TextView) lock.findViewById(R.id.pl_message_text)).getText().toString());
        assertFalse(lock.isFinishing());
        assertFalse(ServiceWindowChangeDetecting.skipLockCheck);
    }
}
