/*
 * A PIN keypad view that keeps the typed digits in a string. It inflates pinview_float and binds
 * ten digit keys, a delete key and a display field. Each digit key appends its digit, and delete
 * removes the last one. After every change, updatePinDisplay writes the string to the field and
 * passes the field's text to the registered OnPinEnteredListener, so the listener sees each
 * partial PIN, not only a finished one. clearPin resets both without notifying.
 * shuffleNumberButtons swaps keys 1 to 9 between positions in the three rows and then resets their
 * margins; key 0 is never moved.
 */
package com.dornemex.applock.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dornemex.applockfinger.R;

import java.util.HashMap;
import java.util.Random;

public class PinView extends LinearLayout {

    private Context context;
    private OnPinEnteredListener listener;

    private TextView pinButton1;
    private TextView pinButton2;
    private TextView pinButton3;
    private TextView pinButton4;
    private TextView pinButton5;
    private TextView pinButton6;
    private TextView pinButton7;
    private TextView pinButton8;
    private TextView pinButton9;
    private TextView pinButton0;
    private ImageView deleteButton;
    private EditText pinEditText;

    private TableRow row1;
    private TableRow row2;
    private TableRow row3;

    /**
     * The digits typed so far, with no length limit; it starts empty and is the only state the
     * keys change.
     */
    private String pin = "";

    /**
     * Inflates into this LinearLayout itself so that bindViews can find the keys by id; bindViews
     * must run before setClickListeners, which uses the bound fields.
     */
    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.pinview_float, this);

        bindViews();
        setClickListeners();
    }

    private void bindViews() {
        pinButton1 = findViewById(R.id.pin_button_1);
        pinButton2 = findViewById(R.id.pin_button_2);
        pinButton3 = findViewById(R.id.pin_button_3);
        pinButton4 = findViewById(R.id.pin_button_4);
        pinButton5 = findViewById(R.id.pin_button_5);
        pinButton6 = findViewById(R.id.pin_button_6);
        pinButton7 = findViewById(R.id.pin_button_7);
        pinButton8 = findViewById(R.id.pin_button_8);
        pinButton9 = findViewById(R.id.pin_button_9);
        pinButton0 = findViewById(R.id.pin_button_0);
        deleteButton = findViewById(R.id.pin_button_del);
        pinEditText = findViewById(R.id.enterPinEditText);
        row1 = findViewById(R.id.row1);
        row2 = findViewById(R.id.row2);
        row3 = findViewById(R.id.row3);
    }

    private void setClickListeners() {
        deleteButton.setOnClickListener(this::onDeleteClick);

        pinButton1.setOnClickListener(this::onButton1Click);
        pinButton2.setOnClickListener(this::onButton2Click);
        pinButton3.setOnClickListener(this::onButton3Click);

        pinButton4.setOnClickListener(this::onButton4Click);
        pinButton5.setOnClickListener(this::onButton5Click);
        pinButton6.setOnClickListener(this::onButton6Click);

        pinButton7.setOnClickListener(this::onButton7Click);
        pinButton8.setOnClickListener(this::onButton8Click);
        pinButton9.setOnClickListener(this::onButton9Click);

        pinButton0.setOnClickListener(this::onButton0Click);
    }

    /**
     * Every digit handler follows this pattern of append, refresh, notify. Example: pressing 4, 2,
     * 7 hands the listener 4, then 42, then 427.
     */
    private void onButton1Click(View v) {
        pin += "1";
        updatePinDisplay();
    }

    private void onButton2Click(View v) {
        pin += "2";
        updatePinDisplay();
    }

    private void onButton3Click(View v) {
        pin += "3";
        updatePinDisplay();
    }

    private void onButton4Click(View v) {
        pin += "4";
        updatePinDisplay();
    }

    private void onButton5Click(View v) {
        pin += "5";
        updatePinDisplay();
    }

    private void onButton6Click(View v) {
        pin += "6";
        updatePinDisplay();
    }

    private void onButton7Click(View v) {
        pin += "7";
        updatePinDisplay();
    }

    private void onButton8Click(View v) {
        pin += "8";
        updatePinDisplay();
    }

    private void onButton9Click(View v) {
        pin += "9";
        updatePinDisplay();
    }

    /**
     * On an empty PIN removeLastDigit returns the empty string unchanged, but the listener is
     * still called with it.
     */
    private void onDeleteClick(View v) {
        pin = removeLastDigit(pin);
        updatePinDisplay();
    }

    private void onButton0Click(View v) {
        pin += "0";
        updatePinDisplay();
    }

    private void updatePinDisplay() {
        pinEditText.setText(pin);
        // Re-tints the field's background white on every change.
        pinEditText.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        if (listener != null) {
            // Passes the field's text rather than pin; right after setText both hold the same
            // digits.
            listener.onPinEntered(pinEditText.getText().toString());
        }
    }

    /**
     * Null or empty input is returned as it is; otherwise the last character is cut, so 427
     * becomes 42.
     */
    private String removeLastDigit(String text) {
        if ((text == null) || (text.length() == 0))
            return text;
        else return text.substring(0, text.length() - 1);
    }

    public void setViewMargins(View v, int left, int top, int right, int bottom) {
        // Only views whose layout params carry margins are changed; any other view is left alone
        // without an error.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }

    public void clearPin() {
        pin = "";
        // Unlike the key handlers, this does not call the listener, so no callback with the empty
        // string follows a clear.
        pinEditText.setText("");
    }

    /**
     * nextInt(9) gives 0 to 8, so the result is 1 to 9.
     */
    public int getRandomNumberUsingNextInt() {
        Random random = new Random();
        return random.nextInt(9) + 1;
    }

    /**
     * Scales by the horizontal physical dpi rather than the density bucket: at 320 xdpi the scale
     * is 2, so dpToPx(10) gives 20.
     */
    public int dpToPx(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().xdpi / 160.0f;
        return Math.round(dp * scale);
    }

    /**
     * Only one listener is kept; a later call replaces it, and passing null turns notification
     * off.
     */
    public void setOnPINEnteredListener(OnPinEnteredListener listener) {
        this.listener = listener;
    }

    public interface OnPinEnteredListener {
        void onPinEntered(String pin);
    }

    public void shuffleNumberButtons() {

        // Maps each key number from 1 to 9 to its view, so the numbers drawn by
        // getRandomNumberUsingNextInt pick views directly.
        HashMap<Integer, TextView> hashMap = new HashMap<Integer, TextView>();
        hashMap.put(1, pinButton1);
        hashMap.put(2, pinButton2);
        hashMap.put(3, pinButton3);
        hashMap.put(4, pinButton4);
        hashMap.put(5, pinButton5);
        hashMap.put(6, pinButton6);
        hashMap.put(7, pinButton7);
        hashMap.put(8, pinButton8);
        hashMap.put(9, pinButton9);

        // Seven random pairwise swaps; a pair may repeat or undo an earlier swap, so some keys can
        // end where they started.
        int numOfTrials = 7;

        for (int i = 0; i < numOfTrials; i++) {
            int first = getRandomNumberUsingNextInt();
            int second = getRandomNumberUsingNextInt();

            // Draws the second number again until it differs from the first, so no key is swapped
            // with itself.
            while (first == second) {
                second = getRandomNumberUsingNextInt();
            }

            TextView firstTextView = hashMap.get(first);
            TextView secondTextView = hashMap.get(second);

            try {
                // addView appends, so each moved key lands at the end of its new row rather than
                // at the other key's old index; when both keys share a row, they end up last in
                // the order second, first.
                ViewGroup firstTextViewParent = (ViewGroup) firstTextView.getParent();
                ViewGroup secondTextViewParent = (ViewGroup) secondTextView.getParent();

                firstTextViewParent.removeView(firstTextView);
                secondTextViewParent.removeView(secondTextView);

                firstTextViewParent.addView(secondTextView);
                secondTextViewParent.addView(firstTextView);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // After shuffling, each position of a row may hold a different key. The first and third get
        // a 10 dp margin on the side facing the middle key, and the middle one none.
        setViewMargins(row1.getChildAt(1), 0, 0, 0, 0);
        setViewMargins(row2.getChildAt(1), 0, 0, 0, 0);
        setViewMargins(row3.getChildAt(1), 0, 0, 0, 0);
        // The casts assume that every row holds three TextView keys at positions 0 to 2.
        TextView row1Text1 = (TextView) row1.getChildAt(0);
        TextView row2Text1 = (TextView) row2.getChildAt(0);
        TextView row3Text1 = (TextView) row3.getChildAt(0);

        setViewMargins(row1Text1, 0, 0, dpToPx(10), 0);
        setViewMargins(row2Text1, 0, 0, dpToPx(10), 0);
        setViewMargins(row3Text1, 0, 0, dpToPx(10), 0);

        TextView row1Text3 = (TextView) row1.getChildAt(2);
        TextView row2Text3 = (TextView) row2.getChildAt(2);
        TextView row3Text3 = (TextView) row3.getChildAt(2);

        setViewMargins(row1Text3, dpToPx(10), 0, 0, 0);
        setViewMargins(row2Text3, dpToPx(10), 0, 0, 0);
        setViewMargins(row3Text3, dpToPx(10), 0, 0, 0);
    }
}
