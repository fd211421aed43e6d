/*
 * Tests ConfirmPatternActivityMain, the pattern gate in front of the app's own main screen. A hash
 * of PATTERN is stored before each test. The tests then draw patterns with real touch events, or
 * trigger the fingerprint sensor, the forgot icon, the home key or back, and check what the screen
 * starts, its colour, its vibration and the break-in photos. The public static helpers draw, sha1
 * and openFrontCamera are also used by MiddlePatternLockTest, so changing them affects both test
 * classes.
 */
package com.dornemex.applock.patternlockactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.dornemex.applock.LockTestDevice;
import com.dornemex.applock.activities.ActivitySecurityQuestionForget;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

@RunWith(RobolectricTestRunner.class)
public class ConfirmPatternActivityMainTest {

    /**
     * Cells are numbered row * 3 + column, so 0, 1 and 2 are the top row and 5 is the right end of
     * the middle row.
     */
    public static final int[] PATTERN = {0, 1, 2, 5};

    /** Draws cells (row * 3 + column) on the real PatternView with touch events. */
    public static void draw(PatternView view, int... cells) {
        // w and h are the size of one grid cell inside the padding. For example, a width of 300
        // with no padding gives w = 100.
        float w = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float h = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Each touch lands at the centre of its cell. For example, cell 5 with w = 100 gives x
            // = (2 + 0.5) * 100 = 250 and y = (1 + 0.5) * h.
            float x = view.getPaddingLeft() + (cells[i] % 3 + 0.5f) * w;
            float y = view.getPaddingTop() + (cells[i] / 3 + 0.5f) * h;
            // The first cell gets DOWN and the later cells get MOVE, each 10 ms apart on the same
            // down time. An UP on the last cell, 5 ms later, ends the gesture. With no cells, no
            // events are sent.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    public static String sha1(int... cells) {
        List<PatternView.Cell> list = new ArrayList<>();
        // The cells are converted with Cell.of(row, column) using the same numbering as draw, so
        // sha1(PATTERN) matches what drawing PATTERN produces.
        for (int c : cells) list.add(PatternView.Cell.of(c / 3, c % 3));
        // The library's own encoding is used, so the stored value matches how the pattern library
        // hashes the drawn pattern.
        return PatternUtils.patternToSha1String(list);
    }

    private ConfirmPatternActivityMain start() {
        ConfirmPatternActivityMain activity = Robolectric.buildActivity(ConfirmPatternActivityMain.class).setup().get();
        // Runs any work the screen posted during setup before the test starts drawing.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Before
    public void storePattern() {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFERENCES_NAME, 0).edit()
                .putString(AppConstants.PATTERN, sha1(PATTERN)).commit();
    }

    @Test
    public void rightPatternOpensMainActivityWithSkipAuth() {
        ConfirmPatternActivityMain activity = start();
        draw(activity.findViewById(R.id.pl_pattern), PATTERN);

        LockTestDevice.assertOpensHomeWithSkipAuth(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPatternTurnsRedAndThirdOneTakesBreakInPhoto() {
        // ALERT_ON_OFF set to "true" turns on break-in photos for this test only.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFERENCES_NAME, 0).edit()
                .putString(AppConstants.ALERT_ON_OFF, "true").commit();
        ConfirmPatternActivityMain activity = start();
        openFrontCamera(activity);

        for (int i = 0; i < 3; i++) {
            // 0, 3, 6, 7 goes down the left column and then to the bottom middle cell, which never
            // equals PATTERN.
            draw(activity.findViewById(R.id.pl_pattern), 0, 3, 6, 7);
            // Two seconds after each wrong attempt lets the screen's delayed work run before the
            // next attempt.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // After the wrong attempts the background is expected to be colorPrimaryDark2, and the
        // last vibration is expected to last 50 ms.
        assertEquals(activity.getColor(R.color.colorPrimaryDark2),
                ((ColorDrawable) activity.mainLayout.getBackground()).getColor());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        // Three wrong attempts are expected to save exactly one photo under the name "APP Lock".
        assertEquals(1, LockTestDevice.breakinPhotos(activity, "APP Lock"));
    }

    /**
     * A front camera for ShadowCamera, tasks run in place, and the surface callbacks the platform
     * would call once the lock screen has shown its camera surface (1 s after start).
     */
    public static void openFrontCamera(Activity activity) {
        LockTestDevice.addFrontCamera();
        // Runs AsyncTask work in place, so a photo save has finished when the photos are counted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The surface is created only after the 1 s idle, once the screen has set up its camera
        // surface.
        LockTestDevice.createSurface(activity.findViewById(R.id.surfaceView));
    }

    @Test
    public void fingerprintOpensMainActivityWithSkipAuth() {
        // Only FINGERPRINT_SUPPORTED is stored here; the sensor must be enrolled before start() so
        // the screen can listen to it from launch.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFERENCES_NAME, 0).edit()
                .putString(AppConstants.FINGERPRINT_SUPPORTED, "true").commit();
        ShadowFingerprintManager sensor = LockTestDevice.enrolledSensor(RuntimeEnvironment.getApplication());
        ConfirmPatternActivityMain activity = start();
        // Nothing may start before the fingerprint is accepted.
        assertNull(shadowOf(activity).getNextStartedActivity());

        sensor.authenticationSucceeds();
        LockTestDevice.assertOpensHomeWithSkipAuth(activity);
    }

    @Test
    public void forgotIconOpensSecurityQuestionInPatternMode() {
        ConfirmPatternActivityMain activity = start();
        activity.findViewById(R.id.pl_forget_password).performClick();
        // The forgot icon is expected to send the user home at once and to start the question
        // screen a second later, with FROM_PATTERN passed as the string "true".
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent forgot = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySecurityQuestionForget.class.getName(), forgot.getComponent().getClassName());
        assertEquals("true", forgot.getStringExtra("FROM_PATTERN"));
    }

    @Test
    public void homeKeySendsUserHome() {
        ConfirmPatternActivityMain activity = start();
        // The home key arrives as ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey", and idle()
        // delivers the broadcast to the screen's receiver.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void backSendsUserHome() {
        ConfirmPatternActivityMain activity = start();
        // Back is sent through the OnBackPressedDispatcher; it must send the user home and also
        // finish the screen.
        activity.getOnBackPressedDispatcher().onBackPressed();

        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }
}
