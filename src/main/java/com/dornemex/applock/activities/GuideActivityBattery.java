package com.dornemex.applock.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.dornemex.applockfinger.R;

import zentano.com.jamper.floatingswipedactivity.UI.FloatingSwipeActivity;

/**
 * Floats over the battery optimisation screen that MainActivity opens and says what to switch
 * there. A tap on the button or a swipe closes it.
 */
public class GuideActivityBattery extends FloatingSwipeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        TextView guideText = findViewById(R.id.guideText);
        guideText.setText(getString(R.string.guide_battery, getString(R.string.app_name)));
        findViewById(R.id.guideButton).setOnClickListener(view -> finish());
    }
}
