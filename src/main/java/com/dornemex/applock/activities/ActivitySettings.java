/*
 * Shows the lock settings screen and keeps each switch in step with a string flag ("true"/"false"
 * or a named mode) in the app's private SharedPreferences. onCreate applies the stored theme,
 * binds the switches and makes this activity the click listener for every settings row. onClick
 * then flips the matching switch and writes the opposite value, or opens another screen. onResume
 * reads all flags again, so changes made in child screens show on return. Choosing pattern unlock
 * with no saved pattern starts pattern setup with request code 11, and onActivityResult falls back
 * to PIN if setup left PATTERN empty.
 */
package com.dornemex.applock.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.dornemex.applockfinger.R;
import com.dornemex.applock.patternlockactivities.MySetPatternActivity;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;

import java.util.ArrayList;

import unnamed.AdHelper;
import unnamed.AlertManager;
import unnamed.AlertResult;
import unnamed.PremiumManager;

public class ActivitySettings extends AppCompatActivity
        implements View.OnClickListener {

    SwitchCompat switchPin;
    SwitchCompat switchPinRandom;
    SwitchCompat switchPattern;
    SwitchCompat switchPatternVisibility;
    SwitchCompat switchAlerts;
    SwitchCompat switchWarning;
    SwitchCompat switchWarningBattery;
    SwitchCompat switchWarningBackground;
    /**
     * Opened in onCreate and closed only on the Up action in onOptionsItemSelected.
     */
    DatabaseHelper dbHelper;
    SharedPreferences prefs;
    /**
     * Only its size is read, by the restore row in onClick, where zero shows the no-files message.
     */
    ArrayList<String> hiddenFiles = new ArrayList<>();
    LinearLayout removeAdsLayout, personalizedAdsLayout;
    View personalizedAdsDivider;
    /**
     * Value of SELECTED_APP_NUMBER, read in onCreate and mapped to a style by applyTheme.
     */
    int themeIndex;
    SwitchCompat switchFingerprint;
    private TextView versionText;
    /**
     * Created first in onCreate. The alerts row asks it for the permission state and, when
     * permission is missing, sends a request whose result reaches onAlertsResult.
     */
    private AlertManager alertManager;

    /**
     * Callback for the alert permission request sent from the alerts row. Only a grant acts: it
     * checks the switch and writes ALERT_ON_OFF "true" through the editor handed over from
     * onClick, then applies it again. A denial leaves the switch off and the stored flag
     * unchanged.
     */
    private void onAlertsResult(SharedPreferences.Editor editor, AlertResult result) {
        if (result.isGranted()) {
            this.switchAlerts.setChecked(true);

            editor.putString(AppConstants.ALERT_ON_OFF, "true");
            editor.apply();
        }
    }

    /**
     * Maps themeIndex 0 to 15 to the matching AppThemeForAll style, so 3 selects AppThemeForAll3.
     * The checks are separate ifs, but their values exclude each other, so at most one setTheme
     * call runs. Any other index makes no call, and the activity keeps its declared theme.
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

    /**
     * Toggles the fingerprint unlock flag. The switch's current state decides, and the opposite is
     * both stored in FINGERPRINT_UNLOCK as "true"/"false" and shown on the switch. onCreate reads
     * the flag with a default of "true", so a missing key shows as on.
     */
    public void UnlockWithFingerprint(View view) {
        SharedPreferences.Editor editor = prefs.edit();
        if (switchFingerprint.isChecked()) {
            editor.putString(AppConstants.FINGERPRINT_UNLOCK, "false");
            switchFingerprint.setChecked(false);
        } else {
            editor.putString(AppConstants.FINGERPRINT_UNLOCK, "true");
            switchFingerprint.setChecked(true);
        }
        editor.apply();
    }

    /**
     * Any result code is handled the same way; only whether PATTERN is still empty after the setup
     * screen closes decides the fallback. Request code 11 comes from the layPattern and
     * layPatternVisibility rows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pattern setup was left without saving a pattern: fall back to PIN
        if (requestCode == 11 && prefs.getString(AppConstants.PATTERN, "").equals("")) {
            Toast.makeText(this, getString(R.string.pattern_error), Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(AppConstants.UNLOCK_TYPE, "pin");
            editor.apply();
            switchPin.setChecked(true);
            switchPattern.setChecked(false);
        }
    }

    /**
     * Dispatches on the clicked view's id. The listeners sit on the rows, not on the switches, so
     * each toggle case reads its switch's current state, sets the opposite and writes the same
     * value as a "true"/"false" string. Ids without a case do nothing.
     */
    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor;
        switch (v.getId()) {
            case R.id.LineareAbout:
                final Dialog dialog = new Dialog(ActivitySettings.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_about);
                TextView website = dialog.findViewById(R.id.textView2);
                TextView textView = dialog.findViewById(R.id.TextView01);
                textView.setText("1.5.14");
                website.setOnClickListener(view -> dialog.dismiss());
                dialog.show();
                break;
            case R.id.privacy:
                PremiumManager.showPrivacyPolicy(this);
                break;
            case R.id.terms:
                PremiumManager.showTermsAndConditions(this);
                break;

            case R.id.remove_ads:
                PremiumManager.showPremiumOffering(ActivitySettings.this, "settings_activity");
                break;
            case R.id.personalized_ads:
                com.telriro.premiumhelper.e.Y().g0().a(this);
                break;
            case R.id.layChangePIN:
                Intent intentChangePIN = new Intent(ActivitySettings.this, ActivityPINChange.class);
                startActivity(intentChangePIN);
                break;
            case R.id.layChangePattern:
                Intent intentChangePattern = new Intent(ActivitySettings.this, MySetPatternActivity.class);
                startActivity(intentChangePattern);
                break;

            case R.id.layPINRandom:
                editor = prefs.edit();
                if (switchPinRandom.isChecked()) {
                    switchPinRandom.setChecked(false);
                    editor.putString(AppConstants.RANDOM_KEYBOARD, "false");
                } else {
                    switchPinRandom.setChecked(true);
                    editor.putString(AppConstants.RANDOM_KEYBOARD, "true");
                }
                editor.apply();
                break;
            case R.id.layAlerts:
                editor = prefs.edit();
                if (switchAlerts.isChecked()) {
                    this.switchAlerts.setChecked(false);
                    editor.putString(AppConstants.ALERT_ON_OFF, "false");
                } else if (alertManager.hasPermission()) {
                    this.switchAlerts.setChecked(true);
                    editor.putString(AppConstants.ALERT_ON_OFF, "true");
                } else {
                    // The editor is captured for the callback. In this branch the apply below
                    // commits nothing new; the grant path writes and applies later.
                    final SharedPreferences.Editor alertsEditor = editor;
                    alertManager.createRequest()
                            .withCallback(result -> this.onAlertsResult(alertsEditor, result))
                            .request();
                }
                editor.apply();
                break;
            case R.id.laywarning:
                editor = prefs.edit();
                if (switchWarning.isChecked()) {
                    switchWarning.setChecked(false);
                    editor.putString(AppConstants.WARNING, "false");
                } else {
                    switchWarning.setChecked(true);
                    editor.putString(AppConstants.WARNING, "true");
                }
                editor.apply();
                break;
            case R.id.laywarningbattery:
                editor = prefs.edit();
                if (switchWarningBattery.isChecked()) {
                    switchWarningBattery.setChecked(false);
                    editor.putString(AppConstants.WARNING_BATTERY, "false");
                } else {
                    switchWarningBattery.setChecked(true);
                    editor.putString(AppConstants.WARNING_BATTERY, "true");
                }
                editor.apply();
                break;
            case R.id.laywarningbackground:
                editor = prefs.edit();
                if (switchWarningBackground.isChecked()) {
                    switchWarningBackground.setChecked(false);
                    editor.putString(AppConstants.WARNING_BACKGROUND, "false");
                } else {
                    switchWarningBackground.setChecked(true);
                    editor.putString(AppConstants.WARNING_BACKGROUND, "true");
                }
                editor.apply();
                break;
            case R.id.layPattern:
                editor = prefs.edit();
                // UNLOCK_TYPE becomes "pattern" before the saved pattern is checked. If none is
                // saved, setup starts with code 11, and onActivityResult resets the type to "pin"
                // should setup end without one.
                editor.putString(AppConstants.UNLOCK_TYPE, "pattern");
                editor.apply();
                switchPin.setChecked(false);
                switchPattern.setChecked(true);
                // The switch was just checked, so the launch depends only on PATTERN being empty,
                // which is read here with "" as its default.
                if (switchPattern.isChecked() && prefs.getString(AppConstants.PATTERN, "").equals("")) {
                    Intent mIntent = new Intent(ActivitySettings.this, MySetPatternActivity.class);
                    startActivityForResult(mIntent, 11);
                }
                break;
            // Flips the stored visibility between "visible" and "invisible" and makes pattern the
            // unlock type, as the switches then show.
            case R.id.layPatternVisibility:
                if (switchPatternVisibility.isChecked()) {
                    editor = prefs.edit();
                    editor.putString(AppConstants.PATTERN_VISIBILITY, "invisible");
                    editor.putString(AppConstants.UNLOCK_TYPE, "pattern");
                    editor.apply();
                    switchPin.setChecked(false);
                    switchPattern.setChecked(true);
                    switchPatternVisibility.setChecked(false);
                } else {
                    editor = prefs.edit();
                    editor.putString(AppConstants.PATTERN_VISIBILITY, "visible");
                    editor.putString(AppConstants.UNLOCK_TYPE, "pattern");
                    editor.apply();
                    switchPin.setChecked(false);
                    switchPattern.setChecked(true);
                    switchPatternVisibility.setChecked(true);
                }
                // Same setup launch as the layPattern row, since this row also selects pattern
                // unlock.
                if (switchPattern.isChecked() && prefs.getString(AppConstants.PATTERN, "").equals("")) {
                    Intent mIntent = new Intent(ActivitySettings.this, MySetPatternActivity.class);
                    startActivityForResult(mIntent, 11);
                }
                break;

            case R.id.layQuestions:
                Intent questionChangeIntent = new Intent(ActivitySettings.this, ActivitySecurityQuestionChange.class);
                startActivity(questionChangeIntent);
                break;
            case R.id.layRestore:
                // Zero hidden files shows only a message. Otherwise the title carries the count,
                // so 3 gives "3 " followed by the files_found text.
                if (hiddenFiles.size() == 0) {
                    new androidx.appcompat.app.AlertDialog.Builder(this)
                            .setMessage(getString(R.string.no_hidden_files))
                            .setNegativeButton("OK", (dialog1, which) -> { })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                } else {
                    new androidx.appcompat.app.AlertDialog.Builder(this)
                            .setTitle(hiddenFiles.size() + " " + getString(R.string.files_found))
                            .setMessage(getString(R.string.restore_all))
                            .setPositiveButton(R.string.yes, (dialog2, which) -> {
                            })
                            .setNegativeButton(R.string.NO, (dialog2, which) -> {
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                }
                break;
            // Unlike pattern, selecting PIN starts no setup step here, so the type is written
            // directly.
            case R.id.layPIN:
                editor = prefs.edit();
                editor.putString(AppConstants.UNLOCK_TYPE, "pin");
                editor.apply();
                switchPin.setChecked(true);
                switchPattern.setChecked(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the preferences and theme index are read and applyTheme runs before
        // setContentView, so the layout inflates with the chosen theme. A missing
        // SELECTED_APP_NUMBER gives index 0.
        alertManager = new AlertManager(ActivitySettings.this);
        prefs = this.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        themeIndex = prefs.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
        applyTheme();
        setContentView(R.layout.activity_settings);
        View activityView = findViewById(android.R.id.content);
        AdHelper.setup(this, activityView, activityView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.action_settings));
        dbHelper = new DatabaseHelper(this);
        prefs = this.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        switchPin = findViewById(R.id.SwitchPIN);
        switchPinRandom = findViewById(R.id.SwitchPINRandom);
        switchPattern = findViewById(R.id.SwitchPattern);
        switchPatternVisibility = findViewById(R.id.SwitchPatternVisibility);
        switchAlerts = findViewById(R.id.SwitchAlerts);
        switchWarning = (SwitchCompat) findViewById(R.id.Switchwarning);
        switchWarningBattery = (SwitchCompat) findViewById(R.id.Switchwarningbattery);
        switchWarningBackground = (SwitchCompat) findViewById(R.id.Switchwarningbackground);
        versionText = findViewById(R.id.app_version);
        switchFingerprint = findViewById(R.id.SwitchFingerprint);

        versionText.setText("1.5.14");
        // FINGERPRINT_UNLOCK defaults to "true", so the switch shows as on until the user turns it
        // off.
        String switchFingerprintVisible = prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true");
        switchFingerprint.setChecked(switchFingerprintVisible.equals("true"));

        LinearLayout fingerprintVisibility = findViewById(R.id.layFingerprint);
        View fingerprintDivider = findViewById(R.id.viewFingerprint);

        // Only an explicit "false" under FINGERPRINT_SUPPORTED hides the fingerprint row and its
        // divider; a missing key keeps them visible.
        if (prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "true").equals("false")) {
            fingerprintVisibility.setVisibility(View.GONE);
            fingerprintDivider.setVisibility(View.GONE);
        }
        View privacy = findViewById(R.id.privacy);
        View terms = findViewById(R.id.terms);
        TextView versionTextView = findViewById(R.id.app_version);
        versionTextView.setText("1.5.14");
        LinearLayout changePIN = findViewById(R.id.layChangePIN);
        removeAdsLayout = findViewById(R.id.remove_ads);
        personalizedAdsLayout = findViewById(R.id.personalized_ads);
        personalizedAdsDivider = findViewById(R.id.personalized_ads_divider);
        LinearLayout changePattern = findViewById(R.id.layChangePattern);
        LinearLayout layPINRandom = findViewById(R.id.layPINRandom);
        LinearLayout layQuestions = findViewById(R.id.layQuestions);
        LinearLayout layRestore = findViewById(R.id.layRestore);
        LinearLayout layAbout = findViewById(R.id.LineareAbout);
        LinearLayout layPIN = findViewById(R.id.layPIN);
        LinearLayout layPattern = findViewById(R.id.layPattern);
        LinearLayout layPatternVisibility = findViewById(R.id.layPatternVisibility);
        LinearLayout layAlerts = findViewById(R.id.layAlerts);
        LinearLayout laywarning = findViewById(R.id.laywarning);
        LinearLayout laywarningbattery = findViewById(R.id.laywarningbattery);
        LinearLayout laywarningbackground = findViewById(R.id.laywarningbackground);
        // The background warning row is made visible here whatever the layout sets.
        laywarningbackground.setVisibility(View.VISIBLE);
        // Each row registered below routes to onClick, which tells the rows apart by view id.
        removeAdsLayout.setOnClickListener(this);
        privacy.setOnClickListener(this);
        terms.setOnClickListener(this);
        changePIN.setOnClickListener(this);
        changePattern.setOnClickListener(this);
        layQuestions.setOnClickListener(this);
        layRestore.setOnClickListener(this);
        layAbout.setOnClickListener(this);
        layPIN.setOnClickListener(this);
        layPattern.setOnClickListener(this);
        layPatternVisibility.setOnClickListener(this);
        layPINRandom.setOnClickListener(this);
        layAlerts.setOnClickListener(this);
        laywarning.setOnClickListener(this);
        laywarningbattery.setOnClickListener(this);
        laywarningbackground.setOnClickListener(this);
        personalizedAdsLayout.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the database helper, then ends with finishAndRemoveTask instead of returning
        // to a parent screen. Other items get the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                dbHelper.close();
                finishAndRemoveTask();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Runs after onCreate and on every return from a child screen, so all switches and row
        // texts are rebuilt from the stored flags each time.
        super.onResume();
        TextView changePatternTitle = (TextView) findViewById(R.id.textViewChangePattern);
        TextView changePatternSub = (TextView) findViewById(R.id.textViewChangePatternSub);
        // An empty or missing PATTERN switches the row texts to the set-pattern wording; otherwise
        // they offer to change the pattern.
        if (prefs.getString(AppConstants.PATTERN, "").equals("")) {
            changePatternTitle.setText(R.string.setpatt);
            changePatternSub.setText(R.string.setpattlogin);
        } else {
            changePatternTitle.setText(R.string.changepattern);
            changePatternSub.setText(R.string.changeloginpatt);
        }
        // The remove-ads row shows only while no purchase is active. The personalized-ads row and
        // its divider follow whether that option is available.
        if (PremiumManager.hasActivePurchase()) {
            removeAdsLayout.setVisibility(View.GONE);
        } else {
            removeAdsLayout.setVisibility(View.VISIBLE);
        }
        boolean isAdsEnabled = PremiumManager.isPersonalizedAdsOptionAvailable();
        personalizedAdsLayout.setVisibility(isAdsEnabled ? View.VISIBLE : View.GONE);
        personalizedAdsDivider.setVisibility(isAdsEnabled ? View.VISIBLE : View.GONE);
        // Defaults used when a key is missing: visibility "visible", unlock type "pin", random
        // keyboard "false", alerts "false", warning "true", battery warning "true" and background
        // warning "false".
        String patternVisibilityCheck = prefs.getString(AppConstants.PATTERN_VISIBILITY, "visible");
        switchPatternVisibility.setChecked(patternVisibilityCheck.equals("visible"));
        String whichPassword = prefs.getString(AppConstants.UNLOCK_TYPE, "pin");

        // Any UNLOCK_TYPE other than "pin" shows as pattern.
        if (whichPassword.equals("pin")) {
            switchPin.setChecked(true);
            switchPattern.setChecked(false);
        } else {
            switchPin.setChecked(false);
            switchPattern.setChecked(true);
        }

        String pinRandomCheck = prefs.getString(AppConstants.RANDOM_KEYBOARD, "false");
        switchPinRandom.setChecked(pinRandomCheck.equals("true"));
        String alertsCheck = prefs.getString(AppConstants.ALERT_ON_OFF, "false");
        switchAlerts.setChecked(alertsCheck.equals("true"));
        String warningCheck = prefs.getString(AppConstants.WARNING, "true");
        switchWarning.setChecked(warningCheck.equals("true"));
        String warningbatteryCheck = prefs.getString(AppConstants.WARNING_BATTERY, "true");
        switchWarningBattery.setChecked(warningbatteryCheck.equals("true"));
        String warningbackgroundCheck = prefs.getString(AppConstants.WARNING_BACKGROUND, "false");
        switchWarningBackground.setChecked(warningbackgroundCheck.equals("true"));
    }
}
