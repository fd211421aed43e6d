/*
 * Drives both pattern-setup screens through the same sequence and checks what each leaves behind:
 * the stored pattern hash, the unlock type, whether the screen is finishing and which activity it
 * starts next. setPattern feeds PATTERN to the draw helper of ConfirmPatternActivityMainTest, and
 * assertPatternStored compares the stored value with that test's sha1 of the same array. The check
 * therefore holds only while drawing and hashing read the cells alike.
 */
package com.dornemex.applock.patternlockactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.dornemex.applock.activities.MainActivity;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.zhanghai.android.patternlock.SetPatternActivity;

/** Set_Pattern_Activity_First and SetPatternActivityFirst: draw, continue, draw again, confirm. */
@RunWith(RobolectricTestRunner.class)
public class MiddleSetPatternTest {
    /**
     * Used both for drawing and for the expected hash, so one change here moves both sides of the
     * comparison together.
     */
    private static final int[] PATTERN = {0, 4, 8, 5};

    private static void setPattern(SetPatternActivity screen) {
        // The same right-button id is clicked after each of the two draws, first to continue and
        // then to confirm.
        for (int i = 0; i < 2; i++) {
            ConfirmPatternActivityMainTest.draw(screen.findViewById(R.id.pl_pattern), PATTERN);
            screen.findViewById(R.id.pl_right_button).performClick();
        }
    }

    private static void assertPatternStored(SetPatternActivity screen) {
        // Mode 0 is Context.MODE_PRIVATE, and the file name must be the one the screens write to.
        SharedPreferences prefs = screen.getSharedPreferences(AppConstants.PREFERENCES_NAME, 0);
        assertEquals(ConfirmPatternActivityMainTest.sha1(PATTERN), prefs.getString(AppConstants.PATTERN, null));
        assertEquals("pattern", prefs.getString(AppConstants.UNLOCK_TYPE, null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oldSetScreenStoresThePatternAsTheUnlockType() {
        Set_Pattern_Activity_First screen = Robolectric.buildActivity(Set_Pattern_Activity_First.class).setup().get();
        setPattern(screen);

        assertPatternStored(screen);
        // The old screen only finishes, so no next activity is expected.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void newSetScreenFromForgotStoresThePatternAndOpensHome() {
        // The extra is put as the String "true", not as a boolean; this forgot-pattern path is the
        // one expected to open MainActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPatternActivityFirst.class)
                .putExtra("FROM_FORGET", "true");
        SetPatternActivityFirst screen = Robolectric.buildActivity(SetPatternActivityFirst.class, intent).setup().get();
        setPattern(screen);

        assertPatternStored(screen);
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
