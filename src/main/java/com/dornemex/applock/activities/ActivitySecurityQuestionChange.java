/*
 * Edits the saved security question and answer. onCreate first reads a theme index from shared
 * preferences and applies the matching style before inflating the layout, then fills both fields
 * with the current values. Saving requires a non-empty answer. The question and answer are written
 * together with commit, and then the screen closes.
 */
package com.dornemex.applock.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dornemex.applockfinger.R;

import com.dornemex.applock.utils.AppConstants;

import unnamed.AdHelper;

public class ActivitySecurityQuestionChange extends AppCompatActivity {
    EditText questionField;
    EditText answerField;
    SharedPreferences prefs;
    /**
     * Index into the sixteen app theme styles, read from the selected-app-number preference and
     * defaulting to 0.
     */
    int themeIndex;
    /**
     * An empty answer shows a toast and keeps the screen open. Otherwise the question and answer
     * are saved synchronously. The question is not checked, so an empty one is stored as-is. The
     * navigation screens then treat setup as unfinished and route to question setup on the next
     * start.
     */
    private void saveSecurityAnswers(View view) {
        String question = questionField.getText().toString();
        String answer = answerField.getText().toString();

        if (!answer.equals("")) {
            SharedPreferences.Editor prefsEditor = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE).edit();

            prefsEditor.putString(AppConstants.QUESTION, question);
            prefsEditor.putString(AppConstants.ANSWER, answer);
            prefsEditor.commit();
            finish();
        } else {
            Toast.makeText(ActivitySecurityQuestionChange.this,
                    getResources().getString(R.string.noanswer), Toast.LENGTH_SHORT)
                    .show();
        }
    }
    /**
     * Maps indices 0 to 15 to their theme styles, one if per value. Any other index matches none
     * of them and leaves the activity's current theme in place.
     */
    private void applyTheme(){
        if (themeIndex == 0)
            setTheme(R.style.AppThemeForAll);

        if (themeIndex == 1)
            setTheme(R.style.AppThemeForAll1);

        if (themeIndex == 2)
            setTheme(R.style.AppThemeForAll2);

        if (themeIndex == 3)
            setTheme(R.style.AppThemeForAll3);

        if (themeIndex == 4)
            setTheme(R.style.AppThemeForAll4);

        if (themeIndex == 5)
            setTheme(R.style.AppThemeForAll5);

        if (themeIndex == 6)
            setTheme(R.style.AppThemeForAll6);

        if (themeIndex == 7)
            setTheme(R.style.AppThemeForAll7);

        if (themeIndex == 8)
            setTheme(R.style.AppThemeForAll8);

        if (themeIndex == 9)
            setTheme(R.style.AppThemeForAll9);

        if (themeIndex == 10)
            setTheme(R.style.AppThemeForAll10);

        if (themeIndex == 11)
            setTheme(R.style.AppThemeForAll11);

        if (themeIndex == 12)
            setTheme(R.style.AppThemeForAll12);

        if (themeIndex == 13)
            setTheme(R.style.AppThemeForAll13);

        if (themeIndex == 14)
            setTheme(R.style.AppThemeForAll14);

        if (themeIndex == 15)
            setTheme(R.style.AppThemeForAll15);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        themeIndex = prefs.getInt(AppConstants.SELECTED_APP_NUMBER, 0);

        // setTheme has to run before setContentView so the inflated views pick up the chosen
        // style.
        applyTheme();
        setContentView(R.layout.activity_intro_security_question);
        AdHelper.setup(this,null,null);
        // Shows the up arrow that onOptionsItemSelected handles.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.changesecurityq));

        questionField = (EditText) findViewById(R.id.editText1);
        answerField = (EditText) findViewById(R.id.editText2);

        Button saveButton = (Button) findViewById(R.id.TextView02);
        saveButton.setOnClickListener(view -> saveSecurityAnswers(view));

        // Prefills both fields with the stored values, or empty text when none exist. Saving
        // without edits rewrites the same question and answer.
        questionField.setText(prefs.getString(AppConstants.QUESTION, ""));
        answerField.setText(prefs.getString(AppConstants.ANSWER, ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finishAndRemoveTask();
                return true;

            default:
                return super.onOptionsItemSelected(item); }
    }
}
