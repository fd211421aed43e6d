/*
 * Runs the onboarding slides: three pages built from string and image resources, each on the
 * colorPrimaryDark1 background with white title and description text, handed to the
 * OnboarderActivity base class. The finish button, labelled with the demo string, opens
 * MainCalculatorDemo.
 */
package com.dornemex.applock.activities;

import android.content.Intent;
import android.os.Bundle;

import com.chyrta.onboarder.OnboarderActivity;
import com.chyrta.onboarder.OnboarderPage;
import com.dornemex.applockfinger.R;

import java.util.ArrayList;

import unnamed.AdHelper;

public class IntroActivity extends OnboarderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdHelper.setup(this, null, null);

        OnboarderPage page1 = new OnboarderPage(getResources().getString(R.string.intro1), getResources().getString(R.string.intro11), R.mipmap.ic_launcher);
        OnboarderPage page2 = new OnboarderPage(getResources().getString(R.string.intro2), getResources().getString(R.string.intro22), R.drawable.icalulator);
        OnboarderPage page3 = new OnboarderPage(getResources().getString(R.string.intro3), getResources().getString(R.string.intro33), R.drawable.calcu);
        // setBackgroundColor is given a color resource id, and so are the title and description
        // colors below.
        page1.setBackgroundColor(R.color.colorPrimaryDark1);
        page2.setBackgroundColor(R.color.colorPrimaryDark1);
        page3.setBackgroundColor(R.color.colorPrimaryDark1);

        ArrayList<OnboarderPage> pages = new ArrayList<>();
        pages.add(page1);
        pages.add(page2);
        pages.add(page3);

        for (OnboarderPage page : pages) {
            page.setTitleColor(R.color.white);
            page.setDescriptionColor(R.color.white);
        }

        setFinishButtonTitle(getResources().getString(R.string.demo));
        setOnboardPagesReady(pages);
    }

    @Override
    public void onFinishButtonPressed() {
        // The demo screen is started first; finishAndRemoveTask then closes this slide screen.
        startActivity(new Intent(this, MainCalculatorDemo.class));
        finishAndRemoveTask();
    }
}
