/*
 * Tests the recovery screen reached from a forgotten PIN or pattern, with question "Colour?",
 * answer "Blue" and PIN 1234 stored before each test. answer() types into editText2, clicks
 * TextView02 and drains the looper so the resulting dialog or started activity can be inspected.
 * Without the FROM_PATTERN extra, a right answer shows the PIN in a dialog. With FROM_PATTERN set
 * to "true", a right answer hands off to pattern setup, which the second test then completes.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.dornemex.applock.patternlockactivities.ConfirmPatternActivityMainTest;
import com.dornemex.applock.patternlockactivities.MySetPatternActivity;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivitySecurityQuestionForgetTest {

    private SharedPreferences prefs;

    @Before
    public void storeQuestion() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFERENCES_NAME, 0);
        prefs.edit().putString(AppConstants.QUESTION, "Colour?").putString(AppConstants.ANSWER, "Blue")
                .putString(AppConstants.PASSWORD_KEY, "1234").commit();
    }

    private static void answer(ActivitySecurityQuestionForget activity, String text) {
        ((EditText) activity.findViewById(R.id.editText2)).setText(text);
        activity.findViewById(R.id.TextView02).performClick();
        // Idling lets a posted dialog or activity start happen before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void forgotPinRefusesWrongAnswerAndShowsPinForRightOne() {
        ActivitySecurityQuestionForget activity = Robolectric.buildActivity(ActivitySecurityQuestionForget.class).setup().get();
        assertEquals("Colour?", ((EditText) activity.findViewById(R.id.editText1)).getText().toString());

        // A wrong answer raises a dialog with the answernot message.
        answer(activity, "red");
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.answernot), shadowOf(refused).getMessage().toString());

        // "blue" is accepted against the stored "Blue", so the answer check ignores case. The
        // dialog text is the pino string followed directly by the stored PIN 1234, and no activity
        // starts.
        answer(activity, "blue");
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.pino) + "1234", shadowOf(shown).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgotPatternSetsNewPatternAndOpensMainActivity() {
        // The extra is the string "true", not a boolean.
        Intent forgot = new Intent(RuntimeEnvironment.getApplication(), ActivitySecurityQuestionForget.class)
                .putExtra("FROM_PATTERN", "true");
        ActivitySecurityQuestionForget activity = Robolectric.buildActivity(ActivitySecurityQuestionForget.class, forgot).setup().get();
        answer(activity, "red");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A right answer on the pattern path starts MySetPatternActivity with FROM_FORGET set to
        // "true" and finishes the recovery screen.
        answer(activity, "Blue");
        Intent setPattern = shadowOf(activity).getNextStartedActivity();
        assertEquals(MySetPatternActivity.class.getName(), setPattern.getComponent().getClassName());
        assertEquals("true", setPattern.getStringExtra("FROM_FORGET"));
        assertTrue(activity.isFinishing());

        // The started intent is replayed so the set-pattern screen runs as it would after
        // recovery. The looper is drained before drawing.
        MySetPatternActivity set = Robolectric.buildActivity(MySetPatternActivity.class, setPattern).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The same cells are drawn twice, with the right button clicked after each: the first
        // click accepts the pattern and the second confirms it.
        ConfirmPatternActivityMainTest.draw(set.findViewById(R.id.pl_pattern), 6, 7, 8, 5);
        set.findViewById(R.id.pl_right_button).performClick();
        ConfirmPatternActivityMainTest.draw(set.findViewById(R.id.pl_pattern), 6, 7, 8, 5);
        set.findViewById(R.id.pl_right_button).performClick();

        // The stored pattern is the SHA-1 string of the same cells, the unlock type becomes
        // "pattern", and MainActivity opens.
        assertEquals(ConfirmPatternActivityMainTest.sha1(6, 7, 8, 5), prefs.getString(AppConstants.PATTERN, ""));
        assertEquals("pattern", prefs.getString(AppConstants.UNLOCK_TYPE, ""));
        assertEquals(MainActivity.class.getName(),
                shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }
}
