/*
 * Tests the two set-up screens, PIN setup then security question setup. Each test fills EditText
 * fields with the type helper, clicks TextView02, then reads shared preferences and the next
 * started activity. JUnit builds a new test instance for each test method, so the prefs field is
 * initialised once per test.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.dornemex.applock.R;
import com.dornemex.applock.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The set-up screens the service opens while no PIN or no security question is stored. */
@RunWith(RobolectricTestRunner.class)
public class Activity_PIN_SetupTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);

    /**
     * Only sets text; the caller clicks TextView02 separately.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void pinSetupStoresAMatchingPinOfFourDigitsThenAsksForTheQuestion() {
        Activity_PIN_Setup setup = Robolectric.buildActivity(Activity_PIN_Setup.class).setup().get();
        // A matching but three-digit pair is refused: nothing is stored, so the empty default
        // comes back, and the screen stays open.
        type(setup, R.id.editText1, "123");
        type(setup, R.id.EditText01, "123");
        setup.findViewById(R.id.TextView02).performClick();
        assertEquals("", prefs.getString(AppConstants.PASSWORD_KEY, ""));
        assertFalse(setup.isFinishing());

        // A matching four-digit pair is stored, then the screen opens question setup and finishes.
        type(setup, R.id.editText1, "1234");
        type(setup, R.id.EditText01, "1234");
        setup.findViewById(R.id.TextView02).performClick();
        assertEquals("1234", prefs.getString(AppConstants.PASSWORD_KEY, ""));
        assertEquals(Activity_Security_Question_Setup.class.getName(),
                shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void questionSetupStoresThePairThenOpensTheApp() {
        Activity_Security_Question_Setup setup = Robolectric.buildActivity(Activity_Security_Question_Setup.class).setup().get();
        // A question without an answer starts nothing.
        type(setup, R.id.editText1, "Pet?");
        setup.findViewById(R.id.TextView02).performClick();
        assertNull(shadowOf(setup).getNextStartedActivity());

        // editText1 still holds "Pet?", so adding the answer stores both values and opens
        // MainActivity.
        type(setup, R.id.editText2, "Rex");
        setup.findViewById(R.id.TextView02).performClick();
        assertEquals("Pet?", prefs.getString(AppConstants.QUESTION, ""));
        assertEquals("Rex", prefs.getString(AppConstants.ANSWER, ""));
        assertEquals(MainActivity.class.getName(),
                shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }
}
