/*
 * Robolectric tests that build Activity_Settings, click its rows and then check the intents the
 * screen started and the strings it stored in the app's preferences file. Every test starts a
 * fresh screen through start(). The prefs field reads the same file the screen writes, so stored
 * values are asserted directly. The pattern test also sends a cancelled result back to the screen
 * to check that it falls back to PIN.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Checkable;

import com.dornemex.applock.R;
import com.dornemex.applock.patternlockactivities.MySetPatternActivity;
import com.dornemex.applock.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Activity_Settings: its switches and the rows that open the change screens. */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsTest {

    /**
     * Mode 0 is Context.MODE_PRIVATE. Values are read back with getString, so on and off are
     * compared as the text "true" or "false", not as booleans.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFERENCES_NAME, 0);

    private Activity_Settings start() {
        // setup() drives the activity through create, start, resume and visible, so its views
        // exist and their click listeners are attached before any performClick.
        return Robolectric.buildActivity(Activity_Settings.class).setup().get();
    }

    @Test
    public void rowsOpenPinChangeAndQuestionChange() {
        Activity_Settings a = start();

        a.findViewById(R.id.layChangePIN).performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so the
        // check after the next click sees only the intent that click started.
        assertEquals(Activity_PIN_Change.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.layQuestions).performClick();
        assertEquals(Activity_Security_Question_Change.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void warningAndFingerprintRowsTurnTheirStoredSwitchesOff() {
        Activity_Settings a = start();

        // Both rows are clicked once, starting from whatever the screen shows at launch, and each
        // click is expected to store "false".
        a.findViewById(R.id.laywarning).performClick();
        a.findViewById(R.id.layFingerprint).performClick(); // wired by the layout's android:onClick

        assertEquals("false", prefs.getString(AppConstants.WARNING, null));
        // Only the warning switch view is checked here; the fingerprint setting is checked through
        // the stored string alone.
        assertFalse(((Checkable) a.findViewById(R.id.Switchwarning)).isChecked());
        assertEquals("false", prefs.getString(AppConstants.FINGERPRINT_UNLOCK, null));
    }

    @Test
    public void patternWithoutSavedPatternOpensSetupAndFallsBackToPin() {
        Activity_Settings a = start();

        // No pattern has been stored in this test, so the click is expected to set the unlock type
        // and start the pattern setup screen for a result.
        a.findViewById(R.id.layPattern).performClick();
        assertEquals("pattern", prefs.getString(AppConstants.UNLOCK_TYPE, null));
        ShadowActivity.IntentForResult setup = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MySetPatternActivity.class.getName(), setup.intent.getComponent().getClassName());
        // The result must come back with this request code (11), because the cancelled reply below
        // is matched to it.
        assertEquals(11, setup.requestCode);

        // A cancel with an empty data intent stands for the user leaving setup without a pattern.
        // The screen is expected to restore "pin" and uncheck the pattern switch.
        shadowOf(a).receiveResult(setup.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("pin", prefs.getString(AppConstants.UNLOCK_TYPE, null));
        assertFalse(((Checkable) a.findViewById(R.id.SwitchPattern)).isChecked());
    }
}
