/*
 * Reuses the PIN-entry layout with the repin title and reads the first-step PIN from the "pin"
 * extra in onCreate. Digit and back keys edit the text the same way as in the first step. On a
 * match, the PIN is saved and ActivitySecurityQuestionSetup starts in a new task that clears the
 * old one. On a mismatch, the title shakes and the entry stays for editing.
 */
package com.dornemex.applock.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.widget.AppCompatButton;

import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;

import unnamed.AdHelper;

/**
 * Second step of PIN setup. The re-entered text must match the pin from IntroSetPinActivity
 * exactly, and only then is it stored under PASSWORD_KEY.
 */
public class IntroValidatePinActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private TextView pinText;
    private TextView titleText;
    /**
     * PIN from the first step; this screen relies on the caller putting it under "pin".
     */
    private String expectedPin;

    private void bindViews() {
        pinText = (TextView) findViewById(R.id.pinTv);
        titleText = (TextView) findViewById(R.id.titleTV);
        titleText.setText(getString(R.string.repin));

        AppCompatButton doneBtn = (AppCompatButton) findViewById(R.id.doneBtn);
        if (doneBtn != null) {
            doneBtn.setOnClickListener(this::onDoneBtnClick);
        }
    }

    private void shakeView(View view) {
        try {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            view.startAnimation(shake);
        } catch (Exception e) {
            // ignore
            e.printStackTrace();
        }
    }

    /**
     * Appends the String tag of the pressed key, so "12" plus "3" gives "123". Keys with other
     * tags are ignored.
     */
    public void onNumberClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof String) {
            String pin = pinText.getText().toString();
            pin = pin + tag;
            pinText.setText(pin);
        }
    }

    /**
     * Removes the last character unless the text is empty or blank.
     */
    public void onBackPressClick(View v) {
        String pin = pinText.getText().toString();
        if (!pin.trim().isEmpty()) {
            pin = pin.substring(0, pin.length() - 1);
            pinText.setText(pin);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_set_pin);

        AdHelper.setup(this, null, null);
        expectedPin = getIntent().getExtras().getString("pin");
        setTitle(getResources().getString(R.string.start_button_title));
        bindViews();
    }

    public void onDoneBtnClick(View v) {
        String pin = pinText.getText().toString();
        // Exact comparison with the first-step PIN: "1234" against "1243" fails and shakes the
        // title.
        if (pin.equals(expectedPin)) {
            SharedPreferences prefs = this.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(AppConstants.PASSWORD_KEY, pin);
            editor.apply();

            Intent intent = new Intent(this, ActivitySecurityQuestionSetup.class);
            // FLAG_ACTIVITY_CLEAR_TASK with FLAG_ACTIVITY_NEW_TASK removes the intro screens from
            // the back stack, so Back cannot return to PIN entry once the PIN is saved.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            shakeView(titleText);
        }
    }
}
