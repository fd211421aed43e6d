/*
 * Recovers access by checking the security answer. onCreate themes the screen from preferences and
 * reuses the question layout with the question field read-only and prefilled. It relabels the
 * headings for recovery and notes whether the launch intent carried FROM_PATTERN set to "true".
 * The verify button compares the typed answer to the stored one, ignoring case. On a match it
 * either restarts pattern setup in a fresh task or shows the stored PIN in a dialog. On a mismatch
 * it shows a notice and lets the user retry.
 */
package com.dornemex.applock.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dornemex.applock.patternlockactivities.MySetPatternActivity;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applockfinger.R;

import unnamed.AdHelper;

public class ActivitySecurityQuestionForget extends AppCompatActivity {
    EditText questionField;
    EditText answerField;
    SharedPreferences prefs;
    /**
     * Index into the sixteen theme styles, read in onCreate before the layout is inflated.
     */
    int themeIndex;
    /**
     * Set only from the launch extra. It decides whether a correct answer leads to pattern setup
     * instead of showing the PIN.
     */
    boolean fromPattern = false;

    /**
     * Lower-cases both sides with the default locale before comparing, so the input "Rex" matches
     * a stored "rex". The stored answer is read from preferences on each check, so a change saved
     * elsewhere is picked up.
     */
    private void checkAnswer(String answer) {
        if (answer.toLowerCase().equals(prefs.getString(AppConstants.ANSWER, "").toLowerCase())) {
            if (fromPattern) {
                Toast.makeText(ActivitySecurityQuestionForget.this, getString(R.string.please_setup_pin), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, MySetPatternActivity.class);
                // FROM_FORGET is sent as the string "true", the same string form this screen
                // expects for its own FROM_PATTERN extra.
                intent.putExtra("FROM_FORGET", "true");
                // CLEAR_TASK together with NEW_TASK clears every activity in the current task
                // before pattern setup starts, so back has nothing earlier in that task to return
                // to.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Finishing here also covers the case where the flags are not honored.
                finish();
            } else {
                // The message is the prefix string followed directly by the stored PIN. The Done
                // button finishes this screen through onDialogDone.
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.pinn))
                        .setMessage(getResources().getString(R.string.pino) + prefs.getString(AppConstants.PASSWORD_KEY, ""))
                        .setPositiveButton("Done", (dialog, which) -> onDialogDone(dialog, which))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
            // Runs on both success paths and closes the keyboard that was opened for the answer
            // field.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(answerField.getWindowToken(), 0);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.pinn))
                    .setMessage(getResources().getString(R.string.answernot))
                    .setNegativeButton(R.string.ok, (dialog, which) -> {
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    private void onDialogDone(DialogInterface dialog, int which) {
        finish();
    }

    private void onVerifyClicked(View view) {
        String answer = answerField.getText().toString();
        checkAnswer(answer);
    }

    /**
     * Maps indices 0 to 15 to their theme styles. Any other index keeps the current theme.
     */
    private void applyTheme() {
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

        // The theme must be applied before setContentView for the inflated views to use it.
        applyTheme();
        setContentView(R.layout.activity_intro_security_question);
        AdHelper.setup(this, null, null);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.forgot));

        questionField = (EditText) findViewById(R.id.editText1);
        answerField = (EditText) findViewById(R.id.editText2);

        // The question is shown but cannot be edited, because only the answer is checked here.
        questionField.setFocusable(false);
        Button saveButton = (Button) findViewById(R.id.TextView02);
        saveButton.setOnClickListener(view -> onVerifyClicked(view));
        questionField.setText(prefs.getString(AppConstants.QUESTION, ""));

        TextView textView1 = (TextView) findViewById(R.id.textView1);
        TextView textView3 = (TextView) findViewById(R.id.TextView03);
        // The shared question layout is relabeled with reset texts, so the same views serve setup,
        // change and recovery.
        textView1.setText(R.string.resetpin);
        textView3.setText(R.string.pleaseansq);

        // getExtras returns null when the intent carries no extras, so the check avoids a null
        // dereference. A missing or different value leaves fromPattern false.
        BaseBundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            String intentValue = intentExtras.getString("FROM_PATTERN");
            if (intentValue != null && intentValue.equals("true")) {
                fromPattern = true;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finishAndRemoveTask();
                // The up arrow finishes the whole task.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
