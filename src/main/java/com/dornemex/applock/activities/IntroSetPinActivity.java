/*
 * First PIN setup step. Digit keys append their String tag to the PIN text, the back key removes
 * its last character, and the done button accepts four or more characters, passing them as the
 * "pin" extra to IntroValidatePinActivity. A shorter entry shakes the title instead.
 */
package com.dornemex.applock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.widget.AppCompatButton;

import com.dornemex.applockfinger.R;

import unnamed.AdHelper;

public class IntroSetPinActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private TextView pinText;
    private TextView titleText;

    private void bindViews() {
        pinText = (TextView) findViewById(R.id.pinTv);
        titleText = (TextView) findViewById(R.id.titleTV);
        titleText.setText(getString(R.string.setuppin));

        AppCompatButton doneBtn = (AppCompatButton) findViewById(R.id.doneBtn);
        if (doneBtn != null) {
            doneBtn.setOnClickListener(this::onDoneBtnClick);
        }
    }

    /**
     * Errors while loading the animation are printed and swallowed, so a failed shake never breaks
     * the click that triggered it.
     */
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
     * Keys without a String tag are ignored. With tag "3" on the text "12", the text becomes
     * "123".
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
     * Text that is empty or only spaces is left alone; otherwise "123" becomes "12".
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
        setTitle(getResources().getString(R.string.start_button_title));
        bindViews();
    }

    public void onDoneBtnClick(View v) {
        String pin = pinText.getText().toString();
        // Length decides: "123" shakes the title and "1234" moves on. This activity stays open
        // beneath the validation screen.
        if (!pin.equals("") && pin.length() >= 4) {
            Intent intent = new Intent(this, IntroValidatePinActivity.class);
            intent.putExtra("pin", pin);
            startActivity(intent);
        } else {
            shakeView(titleText);
        }
    }
}
