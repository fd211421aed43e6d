/*
 * Builds the app-lock settings screen, where each row flips a switch and writes its new state into
 * one shared-preferences store, or opens another screen. The store is the only state the methods
 * share: onCreate and onResume read it to set the switches, onClick and UnlockWithFingerprint
 * write to it, and onActivityResult puts the unlock type back to PIN when pattern setup ended with
 * no pattern stored. Booleans are stored as the strings "true" and "false", not as preference
 * booleans. The restore row counts hidden image and video records from the database and shows that
 * count in a confirmation dialog.
 */
package com.dornemex.applock.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.applock.R;
import com.dornemex.applock.patternlockactivities.MySetPatternActivity;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;

import java.util.ArrayList;

public class Activity_Settings extends AppCompatActivity implements View.OnClickListener{

    /**
     * Opened in onCreate before any other method uses it, so onClick, onResume and
     * onActivityResult all read and write the same named store.
     */
    SharedPreferences prefs;
    DatabaseHelper dbHelper;
    int themeIndex;

    /**
     * Parallel lists filled by loadHiddenFiles: the entry at index i in one list and the entry at
     * the same index in the other come from the same database row.
     */
    ArrayList<String> newFileNames = new ArrayList<>();
    ArrayList<String> oldFileNames = new ArrayList<>();

    /**
     * Switches mirror stored preferences but are not wired to listeners; the enclosing rows handle
     * clicks and call setChecked themselves.
     */
    SwitchCompat pinSwitch,patternSwitch,patternVisibilitySwitch,pinRandomSwitch,warningSwitch,batteryWarningSwitch,alertsSwitch,fingerprintSwitch;

    /**
     * Picks one of sixteen styles from the stored index; an index outside 0 to 15 matches no
     * branch, so the activity keeps the theme it already has. It must run before setContentView,
     * because Android applies a theme only to views inflated after setTheme.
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

    private void loadHiddenFiles() {
        // Fresh lists on every call, so tapping restore twice does not double the count.
        newFileNames = new ArrayList<>();
        oldFileNames = new ArrayList<>();

        // Images are read first and videos are appended after them, so both lists hold image names
        // and then video names. A null cursor or an empty one (moveToFirst returns false) adds
        // nothing.
        Cursor hiddenCursor = dbHelper.getHiddenFilesByType(AppConstants.IMAGES_FOLDER);
        if (hiddenCursor != null && hiddenCursor.moveToFirst()) {
            do {
                String folderID = String.valueOf(hiddenCursor.getInt(hiddenCursor.getColumnIndex("HiddenFilesColumnID")));
                String newFileName = hiddenCursor.getString(hiddenCursor.getColumnIndex("HiddenFilesNewName"));
                String oldFileName = hiddenCursor.getString(hiddenCursor.getColumnIndex("HiddenFilesOldName"));

                newFileNames.add(newFileName);
                oldFileNames.add(oldFileName);
            } while (hiddenCursor.moveToNext());
        }
        // Closed after each query so the second query does not leave the first cursor open.
        if (hiddenCursor != null) hiddenCursor.close();

        hiddenCursor = dbHelper.getHiddenFilesByType(AppConstants.VIDEOS_FOLDER);
        if (hiddenCursor != null && hiddenCursor.moveToFirst()) {
            do {
                String folderID = String.valueOf(hiddenCursor.getInt(hiddenCursor.getColumnIndex("HiddenFilesColumnID")));
                String newFileName = hiddenCursor.getString(hiddenCursor.getColumnIndex("HiddenFilesNewName"));
                String oldFileName = hiddenCursor.getString(hiddenCursor.getColumnIndex("HiddenFilesOldName"));

                newFileNames.add(newFileName);
                oldFileNames.add(oldFileName);
            } while (hiddenCursor.moveToNext());
        }
        if (hiddenCursor != null) hiddenCursor.close();
    }

    /**
     * Reads the switch before changing it and stores the opposite value, so a checked switch
     * becomes "false" and an unchecked one becomes "true". No case in onClick handles the
     * fingerprint row, so the toggle happens only here. apply writes asynchronously, while the
     * onClick cases use commit, which writes synchronously.
     */
    public void UnlockWithFingerprint(View view){
        SharedPreferences.Editor editor = prefs.edit();

        if(fingerprintSwitch.isChecked()){
            editor.putString(AppConstants.FINGERPRINT_UNLOCK, "false");
            fingerprintSwitch.setChecked(false);
        }else{
            editor.putString(AppConstants.FINGERPRINT_UNLOCK, "true");
            fingerprintSwitch.setChecked(true);
        }
        editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 11 comes from the pattern row and the pattern-visibility row. resultCode is
        // not checked; the stored pattern alone decides. Example: the unlock type was "pin", the
        // user taps the pattern row, and the row writes "pattern". If the user then leaves setup
        // without saving, PATTERN is still empty, so this block writes "pin" back and shows a
        // toast.
        if (requestCode == 11) {
            if (prefs.getString(AppConstants.PATTERN, "").equals("")) {
                Toast.makeText(this, "Pattern not saved", Toast.LENGTH_SHORT).show();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConstants.UNLOCK_TYPE, "pin");
                editor.commit();
                // Android calls onResume after onActivityResult, and it reads UNLOCK_TYPE again,
                // so these switch states agree with what onResume sets.
                pinSwitch.setChecked(true);
                patternSwitch.setChecked(false);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Every tappable row registered in onCreate sends its click here, and the view id selects
        // the action.
        switch (v.getId()) {
            case R.id.layChangePIN: {
                Intent intent = new Intent(Activity_Settings.this, Activity_PIN_Change.class);
                startActivity(intent);
                break;
            }
            case R.id.layChangePattern: {
                Intent intent = new Intent(Activity_Settings.this, MySetPatternActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.layQuestions: {
                Intent intent = new Intent(Activity_Settings.this, Activity_Security_Question_Change.class);
                startActivity(intent);
                break;
            }
            case R.id.layPIN: {
                // Selecting PIN always writes "pin" and never turns PIN off; the two switches are
                // kept mutually exclusive by hand.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConstants.UNLOCK_TYPE, "pin");
                editor.commit();
                pinSwitch.setChecked(true);
                patternSwitch.setChecked(false);
            }
            break;
            case R.id.layPINRandom: {
                SharedPreferences.Editor editor = prefs.edit();
                // Same flip rule as the other toggles: the current checked state decides which
                // value is written, then the switch is set to match.
                if (pinRandomSwitch.isChecked()) {
                    pinRandomSwitch.setChecked(false);
                    editor.putString(AppConstants.RANDOM_KEYBOARD, "false");
                } else {
                    pinRandomSwitch.setChecked(true);
                    editor.putString(AppConstants.RANDOM_KEYBOARD, "true");
                }
                editor.commit();
            }
            break;
            case R.id.layPattern: {
                // The pattern type is saved before any pattern exists; onActivityResult reverts it
                // if setup ends with nothing stored.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConstants.UNLOCK_TYPE, "pattern");
                editor.commit();
                pinSwitch.setChecked(false);
                patternSwitch.setChecked(true);

                // The switch was just checked, so this opens setup exactly when no pattern is
                // stored.
                if (patternSwitch.isChecked() && prefs.getString(AppConstants.PATTERN, "").equals("")) {
                    Intent intent = new Intent(Activity_Settings.this, MySetPatternActivity.class);
                    startActivityForResult(intent, 11);
                }
            }
            break;
            // The row writes the opposite of the switch's current state. It also makes pattern the
            // unlock type and opens pattern setup when no pattern is stored.
            case R.id.layPatternVisibility: {
                // Checked means the pattern was visible, so this branch stores "invisible".
                if (patternVisibilitySwitch.isChecked()){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(AppConstants.PATTERN_VISIBILITY, "invisible");
                    editor.putString(AppConstants.UNLOCK_TYPE, "pattern");
                    editor.commit();
                    pinSwitch.setChecked(false);
                    patternSwitch.setChecked(true);
                    patternVisibilitySwitch.setChecked(false);
                }
                else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(AppConstants.PATTERN_VISIBILITY, "visible");
                    editor.putString(AppConstants.UNLOCK_TYPE, "pattern");
                    editor.commit();
                    pinSwitch.setChecked(false);
                    patternSwitch.setChecked(true);
                    patternVisibilitySwitch.setChecked(true);
                }
                if (patternSwitch.isChecked() && prefs.getString(AppConstants.PATTERN, "").equals("")) {
                    Intent intent = new Intent(Activity_Settings.this, MySetPatternActivity.class);
                    startActivityForResult(intent, 11);
                }
            }
            break;
            case R.id.layAlerts: {
                SharedPreferences.Editor editor = prefs.edit();
                // Alerts, the two warning rows and the random keypad all flip the same way, so the
                // stored value always ends as the opposite of the switch state read at tap time.
                if (alertsSwitch.isChecked()){
                    alertsSwitch.setChecked(false);
                    editor.putString(AppConstants.ALERT_ON_OFF, "false");
                }
                else{
                    alertsSwitch.setChecked(true);
                    editor.putString(AppConstants.ALERT_ON_OFF, "true");
                }
                editor.commit();
            }
            break;
            case R.id.laywarning: {
                SharedPreferences.Editor editor = prefs.edit();
                if (warningSwitch.isChecked()) {
                    warningSwitch.setChecked(false);
                    editor.putString(AppConstants.WARNING, "false");
                } else {
                    warningSwitch.setChecked(true);
                    editor.putString(AppConstants.WARNING, "true");
                }
                editor.commit();
            }
            break;
            case R.id.laywarningbattery: {
                SharedPreferences.Editor editor = prefs.edit();
                if (batteryWarningSwitch.isChecked()) {
                    batteryWarningSwitch.setChecked(false);
                    editor.putString(AppConstants.WARNING_BATTERY, "false");
                } else {
                    batteryWarningSwitch.setChecked(true);
                    editor.putString(AppConstants.WARNING_BATTERY, "true");
                }
                editor.commit();
            }
            break;
            case R.id.layRestore:
                // The count covers both image and video records. Example: 3 hidden images and 2
                // hidden videos give a title of "5 files found".
                loadHiddenFiles();
                // With no records, only an informational dialog is shown, so the restore
                // confirmation never appears with a count of zero.
                if (newFileNames.size() == 0) {
                    new AlertDialog.Builder(Activity_Settings.this)
                            .setMessage("No hidden files found")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    new AlertDialog.Builder(Activity_Settings.this)
                            .setTitle(newFileNames.size() + " files found")
                            .setMessage("Are you sure you want to restore all files?")
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
                break;
            case R.id.LineareFeedback: {
                // A mailto URI sent with ACTION_SENDTO targets apps that handle email addresses;
                // the address comes from a string resource, and the body is empty.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", getResources().getString(R.string.feedbackEmailID), null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Mail to " + getResources().getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, "");
                // The chooser lets the user pick the mail app each time instead of using a saved
                // default.
                startActivity(Intent.createChooser(intent, "Send email..."));
            }
            break;
            case R.id.LineareAbout:
                // Declared final so the close listener below can dismiss this same dialog
                // instance.
                final Dialog dialog = new Dialog(Activity_Settings.this);
                // The request must come before setContentView on the dialog, or Android rejects
                // the window feature.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_about);
                // The close control is looked up inside the dialog's layout, not the activity's,
                // so it must be searched through the dialog.
                TextView textViewClose = (TextView) dialog.findViewById(R.id.textView2);
                textViewClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme index must be read before super-level content is inflated; a missing key gives
        // index 0, the first style.
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        themeIndex = prefs.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
        applyTheme();

        setContentView(R.layout.activity_settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.action_settings));

        dbHelper = new DatabaseHelper(Activity_Settings.this);

        // Opens the same named store again; the handle from the top of onCreate already refers to
        // it.
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);

        pinSwitch = (SwitchCompat) findViewById(R.id.SwitchPIN);
        pinRandomSwitch = (SwitchCompat) findViewById(R.id.SwitchPINRandom);
        patternSwitch = (SwitchCompat) findViewById(R.id.SwitchPattern);
        patternVisibilitySwitch = (SwitchCompat) findViewById(R.id.SwitchPatternVisibility);
        alertsSwitch = (SwitchCompat) findViewById(R.id.SwitchAlerts);
        warningSwitch = (SwitchCompat) findViewById(R.id.Switchwarning);
        batteryWarningSwitch = (SwitchCompat) findViewById(R.id.Switchwarningbattery);

        fingerprintSwitch = (SwitchCompat) findViewById(R.id.SwitchFingerprint);

        //Fingerprint unlock
        if(prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true").equals("true")){
            fingerprintSwitch.setChecked(true);
        }else{
            fingerprintSwitch.setChecked(false);
        }
        LinearLayout layFingerprint = (LinearLayout) findViewById(R.id.layFingerprint);
        View viewFingerprint = findViewById(R.id.viewFingerprint);
        // The row and its view with id viewFingerprint are hidden only when the stored support
        // flag is exactly "false"; a missing flag keeps them visible.
        if(prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "true").equals("false")){
            layFingerprint.setVisibility(View.GONE);
            viewFingerprint.setVisibility(View.GONE);
        }

        LinearLayout layChange = (LinearLayout) findViewById(R.id.layChangePIN);
        LinearLayout layChangePattern = (LinearLayout) findViewById(R.id.layChangePattern);
        LinearLayout layPINRandom = (LinearLayout) findViewById(R.id.layPINRandom);
        LinearLayout layQuestions = (LinearLayout) findViewById(R.id.layQuestions);
        LinearLayout layRestore = (LinearLayout) findViewById(R.id.layRestore);
        LinearLayout layFeedBack = (LinearLayout) findViewById(R.id.LineareFeedback);
        LinearLayout layAbout = (LinearLayout) findViewById(R.id.LineareAbout);
        LinearLayout layPIN = (LinearLayout) findViewById(R.id.layPIN);
        LinearLayout layPattern = (LinearLayout) findViewById(R.id.layPattern);
        LinearLayout layPatternVisibility = (LinearLayout) findViewById(R.id.layPatternVisibility);
        LinearLayout layAlerts = (LinearLayout) findViewById(R.id.layAlerts);
        LinearLayout laywarning = (LinearLayout) findViewById(R.id.laywarning);
        LinearLayout laywarningbattery = (LinearLayout) findViewById(R.id.laywarningbattery);

        // The fingerprint row is not in this list; its toggle goes through UnlockWithFingerprint.
        layChange.setOnClickListener(this);
        layChangePattern.setOnClickListener(this);
        layQuestions.setOnClickListener(this);
        layRestore.setOnClickListener(this);
        layFeedBack.setOnClickListener(this);
        layAbout.setOnClickListener(this);
        layPIN.setOnClickListener(this);
        layPattern.setOnClickListener(this);
        layPatternVisibility.setOnClickListener(this);
        layPINRandom.setOnClickListener(this);
        layAlerts.setOnClickListener(this);
        laywarning.setOnClickListener(this);
        laywarningbattery.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The up arrow closes this screen instead of navigating to a parent activity.
            case android.R.id.home:
                // app icon in action bar clicked
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
                handled = true;
                break;
            default:
                // Ids other than home go to the superclass, and its return value is passed back
                // unchanged.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, for example after the PIN, pattern or question
        // screens close, so the switches and labels reflect whatever those screens stored.
        super.onResume();

        TextView tvtitlePattern = (TextView) findViewById(R.id.textViewChangePattern);
        TextView tvListTextPattern = (TextView) findViewById(R.id.textViewChangePatternSub);
        // With no pattern stored, the row reads as "set" rather than "change", though both open
        // the same setup screen.
        if (prefs.getString(AppConstants.PATTERN, "").equals("")) {
            tvtitlePattern.setText(R.string.setpatt);
            tvListTextPattern.setText(R.string.setpattlogin);
        } else {
            tvtitlePattern.setText(R.string.changepattern);
            tvListTextPattern.setText(R.string.changeloginpatt);
        }

        // The defaults here have to match those in onClick: visibility defaults to "visible", the
        // unlock type to "pin", the random keypad to "false", and alerts and both warnings to
        // "true".
        if (prefs.getString(AppConstants.PATTERN_VISIBILITY, "visible").equals("visible")) {
            patternVisibilitySwitch.setChecked(true);
        } else {
            patternVisibilitySwitch.setChecked(false);
        }

        // Any stored unlock type other than "pin" shows the pattern switch as selected.
        if (prefs.getString(AppConstants.UNLOCK_TYPE, "pin").equals("pin")) {
            pinSwitch.setChecked(true);
            patternSwitch.setChecked(false);
        } else {
            pinSwitch.setChecked(false);
            patternSwitch.setChecked(true);
        }
        if (prefs.getString(AppConstants.RANDOM_KEYBOARD, "false").equals("true")){
            pinRandomSwitch.setChecked(true);
        }
        else{
            pinRandomSwitch.setChecked(false);
        }
        if (prefs.getString(AppConstants.ALERT_ON_OFF, "true").equals("true")){
            alertsSwitch.setChecked(true);
        }
        else{
            alertsSwitch.setChecked(false);
        }

        if (prefs.getString(AppConstants.WARNING, "true").equals("true")) {
            warningSwitch.setChecked(true);
        } else {
            warningSwitch.setChecked(false);
        }
        if (prefs.getString(AppConstants.WARNING_BATTERY, "true").equals("true")) {
            batteryWarningSwitch.setChecked(true);
        } else {
            batteryWarningSwitch.setChecked(false);
        }
    }
}
