/*
 * Tests the change-PIN and change-security-question screens. Each test seeds shared preferences,
 * fills the screen's EditText fields, clicks TextView02, then checks what was stored and whether
 * the activity finished. A rejected entry must leave the stored values untouched and keep the
 * screen open.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;


import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Change PIN and change security question, both opened from Settings. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPINChangeTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void newPinIsStoredOnlyWhenEnteredTwiceTheSame() {
        // The old PIN 1111 is stored first so the test can show that a mismatched pair leaves it
        // in place.
        prefs.edit().putString(AppConstants.PASSWORD_KEY, "1111").apply();
        ActivityPINChange a = Robolectric.buildActivity(ActivityPINChange.class).setup().get();
        ((EditText) a.findViewById(R.id.editText1)).setText("2222");
        ((EditText) a.findViewById(R.id.EditText01)).setText("2223");
        // The entries 2222 and 2223 differ, so the PIN stays 1111 and the screen stays open.
        a.findViewById(R.id.TextView02).performClick();
        assertEquals("1111", prefs.getString(AppConstants.PASSWORD_KEY, null));
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.EditText01)).setText("2222");
        // editText1 still holds 2222 from before, so only the confirmation field is changed. Once
        // the two match, the new PIN replaces the old one and the screen finishes.
        a.findViewById(R.id.TextView02).performClick();
        assertEquals("2222", prefs.getString(AppConstants.PASSWORD_KEY, null));
        assertTrue(a.isFinishing());
    }

    @Test
    public void questionChangeShowsTheStoredOneAndNeedsAnAnswer() {
        prefs.edit().putString(AppConstants.QUESTION, "Pet?").putString(AppConstants.ANSWER, "Rex").apply();
        ActivitySecurityQuestionChange a = Robolectric.buildActivity(ActivitySecurityQuestionChange.class).setup().get();
        EditText question = a.findViewById(R.id.editText1);
        EditText answer = a.findViewById(R.id.editText2);
        // The screen fills both fields from the stored question and answer when it opens.
        assertEquals("Pet?", question.getText().toString());
        assertEquals("Rex", answer.getText().toString());

        // An empty answer shows the noanswer toast and saves nothing, so the stored answer is
        // still "Rex".
        answer.setText("");
        a.findViewById(R.id.TextView02).performClick();
        assertEquals(a.getString(R.string.noanswer), ShadowToast.getTextOfLatestToast());
        assertEquals("Rex", prefs.getString(AppConstants.ANSWER, null));

        // With both fields filled, the new question and answer are both saved and the screen
        // finishes.
        question.setText("City?");
        answer.setText("Oslo");
        a.findViewById(R.id.TextView02).performClick();
        assertEquals("City?", prefs.getString(AppConstants.QUESTION, null));
        assertEquals("Oslo", prefs.getString(AppConstants.ANSWER, null));
        assertTrue(a.isFinishing());
    }
}
