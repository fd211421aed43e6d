/*
 * Checks three credential screens by typing into their fields and clicking the confirm view.
 * Changing the PIN saves only when both entries match. Changing the security question shows the
 * stored pair, refuses a blank answer with a toast and saves a new pair. The forgot screen
 * compares the answer ignoring case, then either shows the stored PIN in a dialog or, when started
 * from the pattern flow, opens pattern setup. Each successful path finishes the screen.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.dornemex.applock.R;
import com.dornemex.applock.patternlockactivities.MySetPatternActivity;
import com.dornemex.applock.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Activity_PIN_Change, Activity_Security_Question_Change and Activity_Security_Question_Forget. */
@RunWith(RobolectricTestRunner.class)
public class OldPinAndQuestionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences(AppConstants.PREFERENCES_NAME, 0);

    /**
     * Replaces the text of the view with the given id, which must be an EditText or the cast
     * fails.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void pinChangeStoresMatchingPinAndRefusesMismatch() {
        prefs.edit().putString(AppConstants.PASSWORD_KEY, "1111").commit();
        Activity_PIN_Change a = Robolectric.buildActivity(Activity_PIN_Change.class).setup().get();

        // The two entries differ in the last digit, so the stored PIN stays "1111" and the screen
        // stays open.
        type(a, R.id.editText1, "2468");
        type(a, R.id.EditText01, "2469");
        a.findViewById(R.id.TextView02).performClick();
        assertEquals("1111", prefs.getString(AppConstants.PASSWORD_KEY, ""));
        assertFalse(a.isFinishing());

        // Only the confirmation is retyped; the first field still holds 2468, so now both entries
        // match and the PIN is saved.
        type(a, R.id.EditText01, "2468");
        a.findViewById(R.id.TextView02).performClick();
        assertEquals("2468", prefs.getString(AppConstants.PASSWORD_KEY, ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void questionChangeShowsStoredPairAndSavesNewOneButNotBlankAnswer() {
        prefs.edit().putString(AppConstants.QUESTION, "Pet?").putString(AppConstants.ANSWER, "rex").commit();
        Activity_Security_Question_Change a =
                Robolectric.buildActivity(Activity_Security_Question_Change.class).setup().get();
        // Both fields are prefilled from the stored question and answer.
        assertEquals("Pet?", ((EditText) a.findViewById(R.id.editText1)).getText().toString());
        assertEquals("rex", ((EditText) a.findViewById(R.id.editText2)).getText().toString());

        type(a, R.id.editText2, "");
        a.findViewById(R.id.TextView02).performClick();
        // A blank answer is refused with this toast, and the stored answer stays "rex".
        assertEquals("Answer must not be blank", ShadowToast.getTextOfLatestToast());
        assertEquals("rex", prefs.getString(AppConstants.ANSWER, ""));

        type(a, R.id.editText1, "Town?");
        type(a, R.id.editText2, "Oslo");
        a.findViewById(R.id.TextView02).performClick();
        assertEquals("Town?", prefs.getString(AppConstants.QUESTION, ""));
        assertEquals("Oslo", prefs.getString(AppConstants.ANSWER, ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void forgetRefusesWrongAnswerAndShowsPinForRightOne() {
        prefs.edit().putString(AppConstants.PASSWORD_KEY, "4321").putString(AppConstants.QUESTION, "Pet?")
                .putString(AppConstants.ANSWER, "Rex").commit();
        Activity_Security_Question_Forget a =
                Robolectric.buildActivity(Activity_Security_Question_Forget.class).setup().get();
        assertEquals("Pet?", ((EditText) a.findViewById(R.id.editText1)).getText().toString());

        type(a, R.id.editText2, "tom");
        a.findViewById(R.id.TextView02).performClick();
        // A wrong answer shows a framework AlertDialog with the answernot message and keeps the
        // screen open.
        AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.answernot), shadowOf(wrong).getMessage().toString());
        assertFalse(a.isFinishing());

        // "rEX" against the stored "Rex" is accepted, so the comparison ignores case.
        type(a, R.id.editText2, "rEX");
        a.findViewById(R.id.TextView02).performClick();
        AlertDialog right = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the pino string followed directly by the stored PIN, here 4321.
        assertEquals(a.getString(R.string.pino) + "4321", shadowOf(right).getMessage().toString());
        right.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the work posted by the dialog button runs before the finishing
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void forgetFromPatternOpensNewPatternSetup() {
        prefs.edit().putString(AppConstants.QUESTION, "Pet?").putString(AppConstants.ANSWER, "Rex").commit();
        // The FROM_PATTERN extra, as the string "true", switches the success path from showing the
        // PIN to opening pattern setup.
        Intent intent = new Intent(context, Activity_Security_Question_Forget.class).putExtra("FROM_PATTERN", "true");
        Activity_Security_Question_Forget a =
                Robolectric.buildActivity(Activity_Security_Question_Forget.class, intent).setup().get();

        type(a, R.id.editText2, "rex");
        a.findViewById(R.id.TextView02).performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MySetPatternActivity.class.getName(), next.getComponent().getClassName());
        // Pattern setup is told it came from the forgot flow through FROM_FORGET "true", and this
        // screen finishes.
        assertEquals("true", next.getStringExtra("FROM_FORGET"));
        assertTrue(a.isFinishing());
    }
}
