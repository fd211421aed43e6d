/*
 * Runs the final step of first-time setup, entering a security question and answer. Saving
 * requires a non-empty answer. The question and answer go into shared preferences, the keyboard is
 * hidden, this screen finishes, and the main screen starts with a skipAuth extra. With the
 * question saved, the navigation screens treat setup as complete on later starts.
 */
package com.dornemex.applock.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dornemex.applockfinger.R;

import com.dornemex.applock.utils.AppConstants;
import unnamed.AdHelper;

public class ActivitySecurityQuestionSetup extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    EditText questionField;
    EditText answerField;

    /**
     * An empty answer only shows a toast. The question is not checked, and the navigation screens
     * look at the question to decide whether setup is complete. If it is left empty, the next
     * start routes back to this screen.
     */
    private void onSaveClicked(View view) {
        String question = questionField.getText().toString();
        String answer = answerField.getText().toString();

        if (!answer.equals("")) {
            SharedPreferences.Editor prefsEditor = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE).edit();

            prefsEditor.putString(AppConstants.QUESTION, question);
            prefsEditor.putString(AppConstants.ANSWER, answer);
            prefsEditor.apply();
            // Called before finish, while the focused field still belongs to this activity's
            // window.
            hideKeyboard(this);
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            // skipAuth is sent as a boolean true, unlike the string "true" extras used between the
            // recovery screens.
            intent.putExtra("skipAuth", true);
            startActivity(intent);
        } else {
            Toast.makeText(
                    ActivitySecurityQuestionSetup.this,
                    getResources().getString(R.string.noanswer),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_security_question);
        AdHelper.setup(this, null, null);
        setTitle(getResources().getString(R.string.start_button_title));

        questionField = (EditText) findViewById(R.id.editText1);
        answerField = (EditText) findViewById(R.id.editText2);

        Button saveButton = (Button) findViewById(R.id.TextView02);
        saveButton.setOnClickListener(view -> onSaveClicked(view));

    }

    /**
     * Uses the currently focused view's window token to close the soft keyboard. With no focused
     * view nothing is hidden, and any exception is printed instead of interrupting the save.
     */
    public void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null)
                inputManager.hideSoftInputFromWindow(currentFocus.getApplicationWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
