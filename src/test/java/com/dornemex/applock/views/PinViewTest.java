/*
 * Clicks every digit key of PinView in order, then delete twice, and records each value the
 * listener receives. The listener gets the whole PIN entered so far on each call. The tenth value
 * is therefore all ten digits, and the last value is that string with its final two digits
 * removed.
 */
package com.dornemex.applock.views;

import static org.junit.Assert.assertEquals;

import com.dornemex.applockfinger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The keypad that the overlay lock screens build the PIN with. */
@RunWith(RobolectricTestRunner.class)
public class PinViewTest {

    @Test
    public void digitsAndDeleteReachTheListenerAsTheWholePin() {
        // The null attribute set builds the view in code, without layout XML.
        PinView pad = new PinView(RuntimeEnvironment.getApplication(), null);
        List<String> entered = new ArrayList<>();
        pad.setOnPINEnteredListener(entered::add);

        int[] keys = {R.id.pin_button_1, R.id.pin_button_2, R.id.pin_button_3, R.id.pin_button_4, R.id.pin_button_5,
                R.id.pin_button_6, R.id.pin_button_7, R.id.pin_button_8, R.id.pin_button_9, R.id.pin_button_0};
        for (int key : keys) {
            pad.findViewById(key).performClick();
        }
        pad.findViewById(R.id.pin_button_del).performClick();
        pad.findViewById(R.id.pin_button_del).performClick();

        // Index 9 is the value after the tenth key, 0, has been pressed.
        assertEquals("1234567890", entered.get(9));
        assertEquals("12345678", entered.get(entered.size() - 1));
    }
}
