/*
 * Robolectric tests of the intro PIN chain, welcome to set-PIN to validate to question setup,
 * driven by tapping keypad keys found by tag. Each step's started intent is checked for its target
 * and then used to build the next screen, so extras such as "pin" travel along the chain as they
 * would on a device. The PIN is only stored once validation matches; a short PIN or a mismatch
 * starts nothing and stores nothing.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;


import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** IntroWelcomeActivity -> IntroSetPinActivity -> IntroValidatePinActivity -> ActivitySecurityQuestionSetup. */
@RunWith(RobolectricTestRunner.class)
public class IntroPinChainTest {

    /**
     * Each keypad key carries its digit as a string tag, so "2580" clicks the keys tagged "2",
     * "5", "8" and "0" in turn; a digit with no key gives null and a NullPointerException.
     */
    private static void type(Activity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            activity.getWindow().getDecorView().findViewWithTag(String.valueOf(digit)).performClick();
        }
    }

    /**
     * Pops the latest started intent, checks its target class and returns it so the next screen
     * can be built with its extras.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void chainStoresPinAndReachesQuestionSetup() {
        Activity welcome = Robolectric.buildActivity(IntroWelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.startBtn).performClick();
        Intent toSetPin = next(welcome, IntroSetPinActivity.class);

        Activity setPin = Robolectric.buildActivity(IntroSetPinActivity.class, toSetPin).setup().get();
        type(setPin, "2580");
        setPin.findViewById(R.id.doneBtn).performClick();
        Intent toValidate = next(setPin, IntroValidatePinActivity.class);
        // The set-PIN screen only passes the PIN on in the "pin" extra; nothing is stored yet.
        assertEquals("2580", toValidate.getStringExtra("pin"));

        Activity validate = Robolectric.buildActivity(IntroValidatePinActivity.class, toValidate).setup().get();
        type(validate, "2580");
        validate.findViewById(R.id.doneBtn).performClick();
        Intent toQuestion = next(validate, ActivitySecurityQuestionSetup.class);
        // The flags must equal exactly CLEAR_TASK|NEW_TASK, so the intro screens are dropped from
        // the back stack and no other flag may be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, toQuestion.getFlags());
        // Validation is the step that stores the PIN under PASSWORD_KEY.
        assertEquals("2580", prefs().getString(AppConstants.PASSWORD_KEY, ""));
    }

    @Test
    public void shortPinAndMismatchGoNowhere() {
        Activity setPin = Robolectric.buildActivity(IntroSetPinActivity.class).setup().get();
        // Three digits are too few, so done starts nothing.
        type(setPin, "258");
        setPin.findViewById(R.id.doneBtn).performClick();
        assertNull(shadowOf(setPin).getNextStartedActivity());

        // The validate screen gets "2580" through the same "pin" extra that set-PIN would pass,
        // and "2581" is typed against it.
        Intent toValidate = new Intent(RuntimeEnvironment.getApplication(), IntroValidatePinActivity.class)
                .putExtra("pin", "2580");
        Activity validate = Robolectric.buildActivity(IntroValidatePinActivity.class, toValidate).setup().get();
        type(validate, "2581");
        validate.findViewById(R.id.doneBtn).performClick();
        assertNull(shadowOf(validate).getNextStartedActivity());
        // The mismatch leaves PASSWORD_KEY unset.
        assertFalse(prefs().contains(AppConstants.PASSWORD_KEY));
    }

    /**
     * MODE_PRIVATE is 0, the mode FirstRunTest uses for the same file.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
