/*
 * Builds a number in entry from digit keys and, on each operator or equals, folds it into result
 * with the operation chosen before, so evaluation runs strictly left to right. For example 2 + 3 ×
 * 4 = gives 20: "+" makes result 2, "×" makes it 5, "=" makes it 20.
 */
package com.dornemex.applock.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dornemex.applockfinger.R;

import java.math.BigDecimal;

/**
 * The calculator the intro's demo button opens: digits, the four operations, equals and clear.
 * Each operation applies to the result so far; a result that is no number shows an error.
 */
public class MainCalculatorDemo extends AppCompatActivity {
    TextView display;
    /**
     * Digits typed since the last operator; empty means no number is pending.
     */
    String entry = "";
    /**
     * The operator waiting for its right operand; empty after clear or equals.
     */
    String operation = "";
    double result = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_calculator_demo);
        display = findViewById(R.id.calcDisplay);
    }

    /** Every key of the layout calls this with itself. */
    public void onKey(View view) {
        String key = ((Button) view).getText().toString();
        if (Character.isDigit(key.charAt(0))) {
            entry = entry + key;
            display.setText(entry);
        } else if (key.equals("C")) {
            entry = "";
            operation = "";
            result = 0;
            display.setText("0");
        } else {
            // With nothing typed, an operator only replaces the pending one: "+" then "×" keeps
            // result and waits to multiply.
            if (!entry.isEmpty()) {
                result = calculate(result, operation, Double.parseDouble(entry));
                entry = "";
            }
            operation = key.equals("=") ? "" : key;
            // Dividing by zero gives Infinity, and 0 ÷ 0 gives NaN; both reset the state.
            if (Double.isInfinite(result) || Double.isNaN(result)) {
                result = 0;
                operation = "";
                display.setText(R.string.calculator_error);
            } else {
                // Shows 10.0 as "10": stripTrailingZeros turns it into 1E+1, which toPlainString
                // writes without the exponent.
                display.setText(BigDecimal.valueOf(result).stripTrailingZeros().toPlainString());
            }
        }
    }

    private double calculate(double left, String operation, double right) {
        switch (operation) {
            case "+":
                return left + right;
            // Matches only the Unicode minus sign, not an ASCII hyphen.
            case "−":
                return left - right;
            case "×":
                return left * right;
            case "÷":
                return left / right;
            default:
                // An empty operation lands here, so the first number, or one typed after equals,
                // replaces result.
                return right;
        }
    }
}
