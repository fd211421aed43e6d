/*
 * Lets the user replace the stored PIN. onCreate reuses the PIN setup layout, adds an up button
 * and a change title, and wires the save button to validate the two entry fields. A PIN that is
 * non-empty, matches its confirmation and has at least four characters overwrites the password
 * entry in shared preferences, and the screen closes. Each failed check either shakes a field or
 * shows a toast and keeps the screen open.
 */
package com.dornemex.applock.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dornemex.applockfinger.R;

import com.dornemex.applock.utils.AppConstants;

import unnamed.AdHelper;

public class ActivityPINChange extends AppCompatActivity {
    EditText pinField;
    EditText confirmPinField;
    TextView headerText;

    /**
     * The checks run in a fixed order, so the first problem found decides the feedback. An empty
     * PIN shakes the first field, and an empty or mismatched confirmation shakes the second. A
     * short PIN shows a toast. For example, "123" twice passes the match check but fails the
     * length check.
     */
    private void onSaveClicked(View view) {
        String pin = pinField.getText().toString();
        String confirmPin = confirmPinField.getText().toString();

        if (pin.equals("")) {
            shakeField(pinField);
            return;
        }

        if (confirmPin.equals("")) {
            shakeField(confirmPinField);
            return;
        }

        if (!pin.equals(confirmPin)) {
            shakeField(confirmPinField);
            return;
        }

        if (pin.length() < 4) {
            Toast.makeText(this, R.string.password4, Toast.LENGTH_SHORT).show();
            return;
        }

        // Reached only after the mismatch return above. commit saves synchronously, so the new PIN
        // is stored before finish closes the screen.
        if (pin.equals(confirmPin)) {
            SharedPreferences.Editor prefsEditor = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE).edit();

            prefsEditor.putString(AppConstants.PASSWORD_KEY, pin);
            prefsEditor.commit();

            finish();
        }
    }

    /**
     * Loads the shake animation from resources on each call and plays it on the given field as
     * error feedback.
     */
    private void shakeField(EditText view) {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        view.startAnimation(shake); // starts animation
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_setup);
        AdHelper.setup(this, null, null);
        // Shows the up arrow that onOptionsItemSelected handles.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.changepin));
        headerText = (TextView) findViewById(R.id.TextView03);
        // The header is the setup string followed directly by the app name, with no separator
        // added.
        headerText.setText(getResources().getString(R.string.pinsetup) + getResources().getString(R.string.app_name));

        pinField = (EditText) findViewById(R.id.editText1);
        confirmPinField = (EditText) findViewById(R.id.EditText01);

        Button saveButton = (Button) findViewById(R.id.TextView02);
        saveButton.setOnClickListener(view -> onSaveClicked(view));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finishAndRemoveTask();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
