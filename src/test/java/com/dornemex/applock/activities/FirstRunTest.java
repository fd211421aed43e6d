/*
 * Robolectric tests of the launcher SplashActivity and the first-run PIN and security-question
 * screens, checked through the app's shared preferences. Each test starts from empty preferences,
 * and launcherRoutesByStoredState depends on that and on adding keys in the order shown, since
 * each launch reads whatever the earlier steps stored. The enterPin and enterAnswer helpers build
 * a fresh screen, fill its two text fields, click its confirm view and drain the main looper, so
 * toasts and started screens can be checked straight after.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.dornemex.applock.patternlockactivities.ConfirmPatternActivityMain;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher's routing and the first-run PIN and question setup. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * The file the screens under test write to; tests read it to see what was stored and write it
     * to set up routing.
     */
    private SharedPreferences prefs;

    @Before
    public void openPrefs() {
        // Mode 0 is MODE_PRIVATE; the name matches the app's own, so the test sees the same file
        // the screens use.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFERENCES_NAME, 0);
    }

    /** Starts the launcher and returns the class of the screen it opens (it must close itself). */
    private String launch() {
        // setup() runs create, start and resume, so the launcher must pick its target and finish
        // within those calls.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        // getNextStartedActivity pops the most recent started intent; if the launcher started
        // nothing this throws a NullPointerException.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherRoutesByStoredState() {
        // With no preferences stored at all, PIN setup is the first screen.
        assertEquals(ActivityPINSetup.class.getName(), launch());

        // commit() writes synchronously, so the next launch already sees the password; with only a
        // password stored, question setup comes next.
        prefs.edit().putString(AppConstants.PASSWORD_KEY, "1234").commit();
        assertEquals(ActivitySecurityQuestionSetup.class.getName(), launch());

        // Once question and answer are stored as well, the launcher goes to the PIN login.
        prefs.edit().putString(AppConstants.QUESTION, "Pet?").putString(AppConstants.ANSWER, "Rex").commit();
        assertEquals(ActivityLoginMain.class.getName(), launch());

        // The four keys stay set, and an unlock type of "pattern" alone switches the target to the
        // pattern confirm screen.
        prefs.edit().putString(AppConstants.UNLOCK_TYPE, "pattern").commit();
        assertEquals(ConfirmPatternActivityMain.class.getName(), launch());
    }

    private static Activity enterPin(String pin, String confirm) {
        ActivityPINSetup activity = Robolectric.buildActivity(ActivityPINSetup.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText1)).setText(pin);
        ((EditText) activity.findViewById(R.id.EditText01)).setText(confirm);
        // TextView02 is the view that confirms the entry; the click handler does the checking.
        activity.findViewById(R.id.TextView02).performClick();
        // Runs anything posted to the main looper, such as the toast or the start of the next
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void pinSetupRefusesShortOrMismatchedPinAndStoresGoodOne() {
        // Two digits is too short: the password4 toast is shown and no screen is started.
        Activity activity = enterPin("12", "12");
        assertEquals(activity.getString(R.string.password4), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Four digits that don't match start nothing, keep the screen open and store no password.
        activity = enterPin("1234", "1235");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertFalse(prefs.contains(AppConstants.PASSWORD_KEY));

        // A matching pair is stored as typed, question setup is started and the PIN screen
        // finishes.
        activity = enterPin("1234", "1234");
        assertEquals("1234", prefs.getString(AppConstants.PASSWORD_KEY, ""));
        assertEquals(ActivitySecurityQuestionSetup.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static Activity enterAnswer(String question, String answer) {
        ActivitySecurityQuestionSetup activity = Robolectric.buildActivity(ActivitySecurityQuestionSetup.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText1)).setText(question);
        ((EditText) activity.findViewById(R.id.editText2)).setText(answer);
        activity.findViewById(R.id.TextView02).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void questionSetupRefusesEmptyAnswerAndOpensHome() {
        // An empty answer brings the noanswer toast, starts nothing and leaves ANSWER unset.
        Activity activity = enterAnswer("Pet?", "");
        assertEquals(activity.getString(R.string.noanswer), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(prefs.contains(AppConstants.ANSWER));

        activity = enterAnswer("Pet?", "Rex");
        assertEquals("Pet?", prefs.getString(AppConstants.QUESTION, ""));
        assertEquals("Rex", prefs.getString(AppConstants.ANSWER, ""));
        // The home intent carries skipAuth=true, the same extra MainActivityTest uses to open home
        // directly.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("skipAuth", false));
        assertTrue(activity.isFinishing());
    }
}
