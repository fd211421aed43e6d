/*
 * Drives the calculator screen only through its on-screen buttons and reads the result back from
 * the display. It checks that an operator pressed after "=" continues from the result shown, that
 * C resets the display to 0, and that dividing by zero shows the error string while the next entry
 * starts afresh.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dornemex.applockfinger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MainCalculatorDemo, driven through its own keys. */
@RunWith(RobolectricTestRunner.class)
public class MainCalculatorDemoTest {

    private MainCalculatorDemo activity;
    private TextView display;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainCalculatorDemo.class).setup().get();
        display = activity.findViewById(R.id.calcDisplay);
    }

    /**
     * Finds the keypad as the second child of the display's parent and clicks every button whose
     * label equals each key in turn. A key with no matching label is skipped silently, and any
     * keypad child that is not a Button fails the cast.
     */
    private String press(String... keys) {
        ViewGroup grid = (ViewGroup) display.getParent();
        ViewGroup pad = (ViewGroup) grid.getChildAt(1);
        for (String key : keys) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                View view = pad.getChildAt(i);
                if (((Button) view).getText().toString().equals(key)) view.performClick();
            }
        }
        return display.getText().toString();
    }

    @Test
    public void fourOperationsChainLeftToRight() {
        assertEquals("12", press("7", "+", "5", "="));
        // Starting with an operator continues from the 12 on the display: 12 × 3 = 36, then 36 − 6
        // = 30, then 30 ÷ 4 = 7.5, which is shown as a fraction. The keys are the ×, − and ÷
        // symbols, not the ASCII characters.
        assertEquals("36", press("×", "3", "="));
        assertEquals("30", press("−", "6", "="));
        assertEquals("7.5", press("÷", "4", "="));
        assertEquals("0", press("C"));
        assertEquals("6", press("2", "+", "2", "+", "2", "="));
    }

    @Test
    public void divisionByZeroShowsErrorAndStartsOver() {
        assertEquals(activity.getString(R.string.calculator_error), press("5", "÷", "0", "="));
        // After the error, pressing 4 then = gives 4, so the error leaves no pending operand
        // behind.
        assertEquals("4", press("4", "="));
    }
}
