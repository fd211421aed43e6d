/*
 * Tests the two overlay PIN screens. These screens do not show their keypad as their own content;
 * they add it to the WindowManager as a separate window. The overlay() helper finds that window
 * through ShadowWindowManagerImpl by looking for pinview_float, and type() presses its digit
 * buttons. Three shared assertion helpers run the same scenarios against both activity classes:
 * wrong then right PIN, a break-in photo on the third wrong PIN, and fingerprint unlock. One more
 * test builds PinViewfloat on its own and checks the text it reports after each key press and
 * after delete.
 */
package com.dornemex.applock.activities;

import static com.dornemex.applock.activities.PinLockTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;


import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The overlay PIN screens ActivityLoginFloat and Activity_Login_Float (a PinView in a WindowManager window). */
@RunWith(RobolectricTestRunner.class)
public class PinOverlayLoginTest {

    @Before
    public void setUp() {
        // The stored PIN is "1234", and the helpers below type "1234" as the right entry and
        // "9999" as the wrong one.
        putPref(AppConstants.PASSWORD_KEY, "1234");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The screens need the draw-overlays permission to add their lock window, so
        // Settings.canDrawOverlays is made to report true before any screen starts.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Starts the screen and waits until its keypad is wired (50 ms after start). */
    private static Activity start(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Idling 150 ms covers the 50 ms delay before the keypad listener is attached, with time
        // to spare.
        idle(150);
        return activity;
    }

    /** The lock window the screen added to the WindowManager, or null once it is removed. */
    private static View overlay(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(windowManager);
        for (View view : shadow.getViews()) {
            // The first added window that contains pinview_float counts as the lock window, and
            // any other window is skipped.
            if (view.findViewById(R.id.pinview_float) != null) return view;
        }
        return null;
    }

    /**
     * The array index is the digit itself, so KEYS[d] is the button for digit d.
     */
    private static final int[] KEYS = {R.id.pin_button_0, R.id.pin_button_1, R.id.pin_button_2, R.id.pin_button_3,
            R.id.pin_button_4, R.id.pin_button_5, R.id.pin_button_6, R.id.pin_button_7, R.id.pin_button_8,
            R.id.pin_button_9};

    private static void type(View overlay, String pin) {
        for (char digit : pin.toCharArray()) {
            // digit - '0' turns the characters '0' to '9' into indexes 0 to 9; for example, '4'
            // gives index 4. A non-digit character gives an index outside the array and throws.
            overlay.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    private static void assertWrongPinRefusedRightPinUnlocks(Class<? extends Activity> screen) {
        Activity activity = start(screen);
        View lock = overlay(activity);
        assertNotNull(lock);
        type(lock, "9999");
        assertFalse(activity.isFinishing());
        // A refused PIN is expected to empty the entry field and leave the lock window attached.
        assertEquals("", ((EditText) lock.findViewById(R.id.enterPinEditText)).getText().toString());
        assertNotNull(overlay(activity));

        type(lock, "1234");
        assertTrue(activity.isFinishing());
        // A successful unlock must remove the lock window from the WindowManager, not only finish
        // the activity.
        assertNull(overlay(activity));
    }

    private static void assertThirdWrongPinSavesBreakinPhoto(Class<? extends Activity> screen) {
        enableBreakinPhotos();
        Activity activity = start(screen);
        View lock = overlay(activity);
        // Idles 1100 ms, past the 1 s camera delay, and then creates the surface found inside the
        // overlay window.
        openCameraSurface(lock);
        type(lock, "9999");
        type(lock, "9999");
        // The wrong entries follow each other with no idle between them, and only the third must
        // produce a photo.
        assertBreakinPhotos(0);
        type(lock, "9999");
        assertBreakinPhotos(1);
    }

    private static void assertFingerprintUnlocks(Class<? extends Activity> screen) {
        ShadowFingerprintManager sensor = enableFingerprint();
        Activity activity = start(screen);
        assertNotNull(overlay(activity));
        sensor.authenticationSucceeds();
        assertTrue(activity.isFinishing());
        // Fingerprint success must remove the overlay window as well as finish the activity.
        assertNull(overlay(activity));
    }

    @Test
    public void pinViewfloat_keysAndDeleteReportThePin() {
        // The pad is built on the application context with a null AttributeSet, without any
        // activity.
        PinViewfloat pad = new PinViewfloat(context(), null);
        List<String> reported = new ArrayList<>();
        // reported::add records each string the pad passes to its listener, in order.
        pad.setOnPINEnteredListener(reported::add);
        type(pad, "12");
        pad.findViewById(R.id.pin_button_del).performClick();
        // Trace: the key '1' reports "1", then '2' reports "12", then delete drops the last digit
        // and reports "1".
        assertEquals(Arrays.asList("1", "12", "1"), reported);
    }

    @Test
    public void loginFloat_wrongPinRefused_rightPinUnlocks() {
        assertWrongPinRefusedRightPinUnlocks(ActivityLoginFloat.class);
    }

    @Test
    public void loginFloat_thirdWrongPinSavesBreakinPhoto() {
        assertThirdWrongPinSavesBreakinPhoto(ActivityLoginFloat.class);
    }

    @Test
    public void loginFloat_fingerprintUnlocks() {
        assertFingerprintUnlocks(ActivityLoginFloat.class);
    }

    @Test
    public void oldLoginFloat_wrongPinRefused_rightPinUnlocks() {
        assertWrongPinRefusedRightPinUnlocks(Activity_Login_Float.class);
    }

    @Test
    public void oldLoginFloat_thirdWrongPinSavesBreakinPhoto() {
        assertThirdWrongPinSavesBreakinPhoto(Activity_Login_Float.class);
    }

    @Test
    public void oldLoginFloat_fingerprintUnlocks() {
        assertFingerprintUnlocks(Activity_Login_Float.class);
    }
}
