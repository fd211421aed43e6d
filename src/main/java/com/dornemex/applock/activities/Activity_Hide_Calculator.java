/*
 * Settings screen that hides or restores the app's launcher entry. onCreate applies the stored
 * theme and colour, wires the stop button to IntroActivity, opens IntroActivity on the first
 * launch ever, then sets the hide switch from the HIDE_APP string preference before attaching its
 * listener. Turning the switch on or off changes which launcher component AppIconChangeDialog
 * makes active, disables or enables SplashActivity through PackageManager and stores "true" or
 * "false" in HIDE_APP. disabledComponents and lastComponent carry state from one toggle to the
 * next while the activity lives.
 */
package com.dornemex.applock.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;
import com.telriro.ads.config.PHAdSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AdBannerConfig;
import unnamed.AdProvider;
import unnamed.AppIconChangeDialog;

public class Activity_Hide_Calculator extends AppCompatActivity implements AdProvider {

    int themeIndex;
    /**
     * Falls back to the colorPrimary resource when no colour has been stored; used for the title
     * text.
     */
    int primaryColor;
    SharedPreferences prefs;
    /**
     * Set on each toggle to the component name passed to showIconChangeDialog in that toggle.
     */
    String lastComponent;
    /**
     * Passed to the icon dialog; a hide clears it and an unhide adds the settings component, and
     * since the switch alternates, it holds at most one entry.
     */
    List<String> disabledComponents = new ArrayList<>();


    /**
     * Returns true only on the first call ever made for this activity, because RanBefore is
     * written at once. These are the activity's own preferences, separate from PREFERENCES_NAME.
     */
    private boolean isFirstRun() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        boolean ranBefore = prefs.getBoolean("RanBefore", false);

        if (!ranBefore) {

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("RanBefore", true);
            editor.commit();
        }
        return !ranBefore;
    }

    /**
     * Must run before setContentView; an index outside 0 to 15 matches no branch and keeps the
     * current theme.
     */
    private void applyTheme() {
        if (themeIndex == 0) {
            setTheme(R.style.AppThemeForAll);
        }
        if (themeIndex == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (themeIndex == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (themeIndex == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (themeIndex == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (themeIndex == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (themeIndex == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (themeIndex == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (themeIndex == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (themeIndex == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (themeIndex == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (themeIndex == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (themeIndex == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (themeIndex == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (themeIndex == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (themeIndex == 15) {
            setTheme(R.style.AppThemeForAll15);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void reserved() {

    }

    /**
     * The dialog is built from the component to activate, the components to disable and the
     * package name, then applied in one chain.
     */
    public void showIconChangeDialog(String current, List<String> disabledComponents) {
        new AppIconChangeDialog.Builder(this)
                .setActiveComponent(current)
                .setDisabledComponents(disabledComponents)
                .setPackageName("com.dornemex.applockfinger")
                .build()
                .apply();
    }

    /**
     * Each tap opens IntroActivity, the same screen shown on the first launch.
     */
    public void setupStopButton() {
        try {
            Button stopButton = (Button) findViewById(R.id.buttonstop);
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Activity_Hide_Calculator.this, IntroActivity.class);
                    startActivity(intent);
                }

            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field because the switch listener writes HIDE_APP to the same preferences.
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        themeIndex = prefs.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
        primaryColor = prefs.getInt(AppConstants.SELECTED_APP_COLOR, getResources().getColor(R.color.colorPrimary));
        applyTheme();
        setContentView(R.layout.activity_hide_calculator);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getResources().getString(R.string.calculator));

        TextView title = (TextView) findViewById(R.id.textViewHideApp);
        title.setTextColor(primaryColor);

        setupStopButton();

        // isFirstRun stores its flag on the first call, so the intro opens only on the first
        // creation ever.
        if (isFirstRun()) {
            Intent intent = new Intent(this, IntroActivity.class);
            startActivity(intent);
        }
        reserved();

        final SwitchCompat hideAppSwitch = (SwitchCompat) findViewById(R.id.SwitchHideApp);

        // A value other than "true" or "false" leaves the switch at its layout default.
        String hideAppSwitchStatus = prefs.getString(AppConstants.HIDE_APP, "false");
        if (hideAppSwitchStatus.equals("false")) {
            hideAppSwitch.setChecked(false);
        } else if (hideAppSwitchStatus.equals("true")) {
            hideAppSwitch.setChecked(true);
        }
        // The listener is attached after the initial setChecked, so restoring the saved state does
        // not change any component.
        hideAppSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            // Hiding: the settings component becomes the active one, then
                            // SplashActivity is disabled. DONT_KILL_APP keeps the running process
                            // alive while the component state changes. The settings component
                            // that an earlier unhide listed must not be disabled now.
                            disabledComponents.clear();
                            lastComponent = "in.myinnos.changeappiconandname.MainActivity.settings";
                            showIconChangeDialog("in.myinnos.changeappiconandname.MainActivity.settings", disabledComponents);
                            PackageManager pm = getPackageManager();
                            pm.setComponentEnabledSetting(new ComponentName(
                                            "com.dornemex.applockfinger",
                                            "com.dornemex.applock.activities.SplashActivity"),
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                    PackageManager.DONT_KILL_APP);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(AppConstants.HIDE_APP, "true");
                            editor.apply();

                        } else {
                            // Restoring runs in the reverse order: SplashActivity is enabled and
                            // the preference saved first, then the settings component is listed
                            // for disabling and SplashActivity is made active.
                            PackageManager pm = getPackageManager();
                            pm.setComponentEnabledSetting(new ComponentName(
                                            "com.dornemex.applockfinger",
                                            "com.dornemex.applock.activities.SplashActivity"),
                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                    PackageManager.DONT_KILL_APP);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(AppConstants.HIDE_APP, "false");
                            editor.apply();
                            disabledComponents.add("in.myinnos.changeappiconandname.MainActivity.settings");
                            lastComponent = "com.dornemex.applock.activities.SplashActivity";
                            showIconChangeDialog("com.dornemex.applock.activities.SplashActivity", disabledComponents);

                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // On API 21 and above finishAndRemoveTask also clears the task from recents; older
                // versions just finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public List<AdBannerConfig> getAdConfigs() {
        // One standard banner goes into the aadView slot of this layout.
        return Arrays.asList(
                new AdBannerConfig(R.id.aadView, PHAdSize.BANNER)
        );
    }
}
