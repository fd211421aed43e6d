/*
 * A custom keypad view that inflates the pinview layout into itself and builds a PIN string from
 * taps. Each digit button's listener appends its digit to the shared pin field, and the delete
 * button's listener drops the last character. Both then call updatePinDisplay, which mirrors pin
 * into the edit text and reports the text to the registered listener. The constructor must find
 * the views before attaching listeners, and clear resets the entry without notifying anyone.
 */
package com.dornemex.applock.activities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.applockfinger.R;

public class PinViewfloat extends LinearLayout {

    private Context context;
    private ImageView deleteButton;
    private TextView button1;
    private TextView button2;
    private TextView button3;
    private TextView button4;
    private TextView button5;
    private TextView button6;
    private TextView button7;
    private TextView button8;
    private TextView button9;
    private TextView button0;



    private EditText pinEditText;

    /**
     * Package-private so the nested listeners can change it directly; it holds the entry, and the
     * edit text only mirrors it.
     */
    String pin = "";

    private OnPinEnteredListener listener;

    public PinViewfloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this layout, which lets
        // findViews locate them by id.
        inflater.inflate(R.layout.pinview, this);
        findViews();

        setClickListeners();
    }

    /**
     * Null or empty input comes back unchanged, so delete with nothing entered leaves pin as ""
     * instead of throwing; "123" becomes "12".
     */
    final String removeLastChar(String str) {
        if( str != null && str.length() != 0){
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    private void findViews() {
        button1 = (TextView) findViewById(R.id.pin_button_1);
        button2 = (TextView) findViewById(R.id.pin_button_2);
        button3 = (TextView) findViewById(R.id.pin_button_3);
        button4 = (TextView) findViewById(R.id.pin_button_4);
        button5 = (TextView) findViewById(R.id.pin_button_5);
        button6 = (TextView) findViewById(R.id.pin_button_6);
        button7 = (TextView) findViewById(R.id.pin_button_7);
        button8 = (TextView) findViewById(R.id.pin_button_8);
        button9 = (TextView) findViewById(R.id.pin_button_9);
        button0 = (TextView) findViewById(R.id.pin_button_0);
        deleteButton = (ImageView) findViewById(R.id.pin_button_del);

        pinEditText = (EditText) findViewById(R.id.enterPinEditText);
    }

    private void setClickListeners() {
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        button1.setOnClickListener(new Digit1ClickListener(this));
        button2.setOnClickListener(new Digit2ClickListener(this));
        button3.setOnClickListener(new Digit3ClickListener(this));
        button4.setOnClickListener(new Digit4ClickListener(this));
        button5.setOnClickListener(new Digit5ClickListener(this));
        button6.setOnClickListener(new Digit6ClickListener(this));
        button7.setOnClickListener(new Digit7ClickListener(this));
        button8.setOnClickListener(new Digit8ClickListener(this));
        button9.setOnClickListener(new Digit9ClickListener(this));
        button0.setOnClickListener(new Digit0ClickListener(this));
    }

    /**
     * Runs after every key press, including delete on an empty pin, so the listener hears the
     * current text each time even when it did not change.
     */
    final void updatePinDisplay() {
        pinEditText.setText(pin);
        pinEditText.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        // Reads the text back from the field rather than pin; the two match because setText ran
        // just above.
        if(listener != null) listener.onPinEntered(pinEditText.getText().toString());
    }

    /**
     * Skips updatePinDisplay, so no listener callback fires and the background tint is not
     * reapplied.
     */
    public void clear(){
        pin = "";
        pinEditText.setText(pin);
    }

    /**
     * Holds a single listener; a later call replaces it, and null stops callbacks because
     * updatePinDisplay checks for null.
     */
    public void setOnPINEnteredListener(OnPinEnteredListener listener) {
        this.listener = listener;
    }

    public interface OnPinEnteredListener {
        void onPinEntered(String pin);
    }

    /**
     * Appends its digit to the pin and refreshes the display.
     */
    static class DigitClickListener implements View.OnClickListener {
        private final PinViewfloat pinView;
        private final String digit;

        DigitClickListener(PinViewfloat pinView, String digit) {
            this.pinView = pinView;
            this.digit = digit;
        }

        @Override
        public void onClick(View v) {
            // There is no length limit here; with pin "12", tapping the 5 key gives "125".
            pinView.pin += digit;
            pinView.updatePinDisplay();
        }
    }

    /**
     * Each subclass only fixes the digit string, and setClickListeners pairs each one with the
     * button of the same digit.
     */
    static class Digit1ClickListener extends DigitClickListener { Digit1ClickListener(PinViewfloat p) { super(p, "1"); } }
    static class Digit2ClickListener extends DigitClickListener { Digit2ClickListener(PinViewfloat p) { super(p, "2"); } }
    static class Digit3ClickListener extends DigitClickListener { Digit3ClickListener(PinViewfloat p) { super(p, "3"); } }
    static class Digit4ClickListener extends DigitClickListener { Digit4ClickListener(PinViewfloat p) { super(p, "4"); } }
    static class Digit5ClickListener extends DigitClickListener { Digit5ClickListener(PinViewfloat p) { super(p, "5"); } }
    static class Digit6ClickListener extends DigitClickListener { Digit6ClickListener(PinViewfloat p) { super(p, "6"); } }
    static class Digit7ClickListener extends DigitClickListener { Digit7ClickListener(PinViewfloat p) { super(p, "7"); } }
    static class Digit8ClickListener extends DigitClickListener { Digit8ClickListener(PinViewfloat p) { super(p, "8"); } }
    static class Digit9ClickListener extends DigitClickListener { Digit9ClickListener(PinViewfloat p) { super(p, "9"); } }
    static class Digit0ClickListener extends DigitClickListener { Digit0ClickListener(PinViewfloat p) { super(p, "0"); } }

    /**
     * Drops the last digit of the pin and refreshes the display.
     */
    static class DeleteClickListener implements View.OnClickListener {
        private final PinViewfloat pinView;

        DeleteClickListener(PinViewfloat pinView) {
            this.pinView = pinView;
        }

        @Override
        public void onClick(View v) {
            // Strings are immutable, so the shortened copy must be stored back into pin before the
            // display refreshes.
            pinView.pin = pinView.removeLastChar(pinView.pin);
            pinView.updatePinDisplay();
        }
    }
}
