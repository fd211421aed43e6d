/*
 * Tests two pattern locks: Confirm_Pattern_Activity_Main, which sits in front of the app, and
 * PatternFloat, which draws its pattern in a WindowManager overlay window. Each test stores the
 * hash of RIGHT, turns break-in photos on, runs AsyncTasks in place and adds a front camera.
 * Patterns are drawn with ConfirmPatternActivityMainTest.draw. The overlay tests find the window
 * through ShadowWindowManagerImpl and check when it is removed: on unlock, on fingerprint, and on
 * destroy without unlock.
 */
package com.dornemex.applock.patternlockactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import com.dornemex.applock.LockTestDevice;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

/** The middle version's pattern locks: Confirm_Pattern_Activity_Main (app entry) and PatternFloat (overlay). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockTestDevice.class)
public class MiddlePatternLockTest {
    /**
     * The same cells as ConfirmPatternActivityMainTest.PATTERN: the top row, then the right cell
     * of the middle row.
     */
    private static final int[] RIGHT = {0, 1, 2, 5};
    /**
     * The bottom row, then the centre cell, which shares no cell with RIGHT.
     */
    private static final int[] WRONG = {6, 7, 8, 4};

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppConstants.PATTERN, ConfirmPatternActivityMainTest.sha1(RIGHT))
                .putString(AppConstants.ALERT_ON_OFF, "true").commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The front camera is added for every test, including the ones that never reach a photo.
        LockTestDevice.addFrontCamera();
    }

    /** Fingerprint on, with an enrolled sensor. */
    private ShadowFingerprintManager fingerprintOn() {
        context.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppConstants.FINGERPRINT_SUPPORTED, "true").commit();
        return LockTestDevice.enrolledSensor(context);
    }

    private Confirm_Pattern_Activity_Main startMain() {
        return Robolectric.buildActivity(Confirm_Pattern_Activity_Main.class).setup().get();
    }


    @Test
    public void mainLockOpensHomeOnTheRightPattern() {
        Confirm_Pattern_Activity_Main lock = startMain();
        ConfirmPatternActivityMainTest.draw(lock.findViewById(R.id.pl_pattern), RIGHT);
        LockTestDevice.assertOpensHomeWithSkipAuth(lock);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void mainLockRefusesWrongPatternsAndTheThirdTakesABreakinPhoto() {
        Confirm_Pattern_Activity_Main lock = startMain();
        // Waits past the 1 s camera delay, then creates the surface the photo is taken through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LockTestDevice.createSurface((SurfaceView) lock.findViewById(R.id.surfaceView));

        for (int i = 0; i < 3; i++) {
            // The count is checked before each attempt, so it must still be 0 after the first and
            // second wrong patterns.
            assertEquals(0, LockTestDevice.breakinPhotos(context, "APP Lock"));
            ConfirmPatternActivityMainTest.draw(lock.findViewById(R.id.pl_pattern), WRONG);
            // Two seconds after each attempt let the screen's delayed work run before the next
            // draw.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }

        assertEquals(1, LockTestDevice.breakinPhotos(context, "APP Lock"));
        // Wrong patterns must start nothing and leave the lock open.
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertFalse(lock.isFinishing());
    }

    @Test
    public void mainLockOpensHomeOnAnAcceptedFinger() {
        ShadowFingerprintManager sensor = fingerprintOn();
        Confirm_Pattern_Activity_Main lock = startMain();
        sensor.authenticationSucceeds();
        LockTestDevice.assertOpensHomeWithSkipAuth(lock);
        assertTrue(lock.isFinishing());
    }

    /** The overlay window PatternFloat adds, found by its pattern view. */
    private static View overlay(Activity activity) {
        // The WindowManager from the activity is extracted as its shadow to list the views added
        // to it.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            // The first window that contains pl_pattern counts as the overlay, and null means it
            // has been removed.
            if (view.findViewById(R.id.pl_pattern) != null) return view;
        }
        return null;
    }

    private PatternFloat startFloat() {
        PatternFloat lock = Robolectric.buildActivity(PatternFloat.class).setup().get();
        // The pattern listener is attached 50 ms after the overlay shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return lock;
    }

    @Test
    public void overlayUnlocksOnTheRightPattern() {
        PatternFloat lock = startFloat();
        // overlay(lock) is looked up again at draw time; if no window were present, findViewById
        // on null would throw.
        ConfirmPatternActivityMainTest.draw(overlay(lock).findViewById(R.id.pl_pattern), RIGHT);

        assertNull(overlay(lock));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void overlayRefusesWrongPatternsAndTheThirdTakesABreakinPhoto() {
        PatternFloat lock = startFloat();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View overlay = overlay(lock);
        LockTestDevice.createSurface((SurfaceView) overlay.findViewById(R.id.surfaceView));

        for (int i = 0; i < 3; i++) {
            assertEquals(0, LockTestDevice.breakinPhotos(context, "APP Lock"));
            ConfirmPatternActivityMainTest.draw(overlay.findViewById(R.id.pl_pattern), WRONG);
            // Unlike the main lock, the overlay only runs the queued work between attempts,
            // without advancing time.
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, LockTestDevice.breakinPhotos(context, "APP Lock"));
        // After the wrong patterns the very same window instance must still be attached.
        assertEquals(overlay, overlay(lock));
        assertFalse(lock.isFinishing());
    }

    @Test
    public void overlayGoesWithTheActivityWhenDestroyedWithoutAnUnlock() {
        // The controller is kept so the test can drive the rest of the lifecycle without any
        // unlock.
        ActivityController<PatternFloat> controller = Robolectric.buildActivity(PatternFloat.class).setup();
        assertNotNull(overlay(controller.get()));

        // Destroying the activity without an unlock is expected to remove the overlay window too.
        controller.pause().stop().destroy();
        assertNull(overlay(controller.get()));
    }

    @Test
    public void overlayUnlocksOnAnAcceptedFinger() {
        ShadowFingerprintManager sensor = fingerprintOn();
        PatternFloat lock = startFloat();
        sensor.authenticationSucceeds();

        // An accepted finger must remove the overlay window and finish the activity.
        assertNull(overlay(lock));
        assertTrue(lock.isFinishing());
    }
}
