/*
 * Robolectric tests for the PIN entry screen ActivityLoginMain, run against a PIN of 1234 stored
 * in shared preferences before each test. start() builds and resumes the activity, then drains the
 * main looper. type() enters digits by finding the key whose label shows each digit, so it works
 * on both the fixed and the shuffled keypad. The tests cover a correct PIN, three wrong PINs with
 * alerts on, a fingerprint unlock, the forgot key, and the random keypad.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.dornemex.applock.LockTestDevice;
import com.dornemex.applock.patternlockactivities.ConfirmPatternActivityMainTest;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginMainTest {

    /**
     * KEYS and LABELS are parallel arrays: index i pairs a clickable key layout with the text view
     * that labels it, and index 0 is the zero key with Button10. type() clicks KEYS[i] after
     * matching LABELS[i], so reordering one array without the other makes it press the wrong key.
     */
    private static final int[] KEYS = {R.id.layZero, R.id.layOne, R.id.layTwo, R.id.layThree, R.id.layFour,
            R.id.layFive, R.id.laySix, R.id.laySeven, R.id.layEight, R.id.layNine};
    private static final int[] LABELS = {R.id.Button10, R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04,
            R.id.Button05, R.id.Button06, R.id.Button07, R.id.Button08, R.id.Button09};

    private SharedPreferences prefs;

    @Before
    public void storePin() {
        // Mode 0 is Context.MODE_PRIVATE, and this is the same preferences file the activity
        // reads, so the PIN written here is the one it compares against.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFERENCES_NAME, 0);
        // commit() writes before returning, so the PIN is in place before any test builds the
        // activity.
        prefs.edit().putString(AppConstants.PASSWORD_KEY, "1234").commit();
    }

    private ActivityLoginMain start() {
        ActivityLoginMain activity = Robolectric.buildActivity(ActivityLoginMain.class).setup().get();
        // Runs work the activity posted during setup, so views are in their final state before a
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the key that shows each digit, wherever the keypad has put it. */
    private static void type(ActivityLoginMain activity, String pin) {
        // Each digit is matched against the labels in index order, and break stops at the first
        // match. A digit that no label shows is skipped without any error.
        for (char digit : pin.toCharArray()) {
            for (int i = 0; i < KEYS.length; i++) {
                if (((TextView) activity.findViewById(LABELS[i])).getText().toString().equals(String.valueOf(digit))) {
                    activity.findViewById(KEYS[i]).performClick();
                    break;
                }
            }
        }
    }

    @Test
    public void rightPinOpensMainActivityWithSkipAuth() {
        ActivityLoginMain activity = start();
        type(activity, "1234");

        LockTestDevice.assertOpensHomeWithSkipAuth(activity);
        // Besides opening the home screen, the login screen itself must be finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPinClearsTurnsRedBeepsAndThirdOneTakesBreakInPhoto() {
        // These keys are written before start() so they are in place when the activity is built.
        prefs.edit().putString(AppConstants.ALERT_ON_OFF, "true").putString(AppConstants.WARNING, "true").commit();
        ActivityLoginMain activity = start();
        ConfirmPatternActivityMainTest.openFrontCamera(activity);

        type(activity, "1111");
        // The first wrong entry turns the layout colorPrimaryDark2, vibrates for 50 ms and plays
        // one tone, but takes no photo yet.
        assertEquals(activity.getColor(R.color.colorPrimaryDark2),
                ((ColorDrawable) activity.mainLayout.getBackground()).getColor());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(0, LockTestDevice.breakinPhotos(activity, "APP Lock"));
        // After 500 ms of looper time the delayed reset has run and the entry field is empty
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());

        // Two more wrong entries make three in total. Each is followed by 500 ms of idling so the
        // field is cleared before the next digits go in.
        for (int i = 0; i < 2; i++) {
            type(activity, "1111");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }

        // None of the wrong entries starts an activity. Exactly one photo labelled "APP Lock"
        // exists, so the photo comes with the third attempt.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, LockTestDevice.breakinPhotos(activity, "APP Lock"));
    }

    @Test
    public void fingerprintOpensMainActivityWithSkipAuth() {
        prefs.edit().putString(AppConstants.FINGERPRINT_SUPPORTED, "true").commit();
        ShadowFingerprintManager sensor = LockTestDevice.enrolledSensor(RuntimeEnvironment.getApplication());
        ActivityLoginMain activity = start();
        assertNull(shadowOf(activity).getNextStartedActivity());

        sensor.authenticationSucceeds();
        LockTestDevice.assertOpensHomeWithSkipAuth(activity);
    }

    @Test
    public void forgotButtonOpensSecurityQuestion() {
        ActivityLoginMain activity = start();
        // Button12 is the forgot key.
        activity.findViewById(R.id.Button12).performClick();

        // The click starts two intents, one with the home category and one for the security
        // question screen. The test does not fix their order, so it swaps them when the first one
        // is the home intent.
        Intent forgot = shadowOf(activity).getNextStartedActivity();
        Intent home = shadowOf(activity).getNextStartedActivity();
        if (forgot.hasCategory(Intent.CATEGORY_HOME)) { Intent t = home; home = forgot; forgot = t; }
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(ActivitySecurityQuestionForget.class.getName(), forgot.getComponent().getClassName());
        // No FROM_PATTERN extra is sent, which keeps the forget screen on its PIN path.
        assertNull(forgot.getStringExtra("FROM_PATTERN"));
    }

    @Test
    public void randomKeypadPutsEachDigitOnOneKey() {
        prefs.edit().putString(AppConstants.RANDOM_KEYBOARD, "true").commit();
        ActivityLoginMain activity = start();
        StringBuilder labels = new StringBuilder();
        for (int id : LABELS) labels.append(((TextView) activity.findViewById(id)).getText());
        // With the random keypad on, the ten labels together hold ten distinct characters, so no
        // digit is repeated or missing.
        assertEquals(10, labels.chars().distinct().count());

        // type() finds digits by their labels, so the stored PIN still opens MainActivity on a
        // shuffled keypad.
        type(activity, "1234");
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
