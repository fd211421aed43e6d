/*
 * Shows the welcome layout, whose start button opens IntroSetPinActivity. This screen is not
 * finished, so it stays beneath the PIN step.
 */
package com.dornemex.applock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.widget.AppCompatButton;

import com.dornemex.applockfinger.R;


public class IntroWelcomeActivity extends AppCompatActivity implements  ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The View parameter only matches the click listener signature.
     */
    private void startSetPin(View view) {
        Intent intent = new Intent(this, IntroSetPinActivity.class);
        startActivity(intent);
    }

    /**
     * Relies on the layout having startBtn; the method reference routes its clicks to startSetPin.
     */
    private void bindStartButton() {
        AppCompatButton startBtn = (AppCompatButton) findViewById(R.id.startBtn);
        startBtn.setOnClickListener(this::startSetPin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_welcome);

        bindStartButton();
    }
}
