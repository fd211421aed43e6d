/*
 * Last step of first-run setup, reached from the PIN setup screen. It saves the question together
 * with a non-empty answer, opens MainActivity and finishes, so Back does not return here. The
 * question may be left blank.
 */
package com.dornemex.applock.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dornemex.applock.R;
import com.dornemex.applock.utils.AppConstants;

public class Activity_Security_Question_Setup extends AppCompatActivity {
    EditText questionInput;
    EditText answerInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);

        setTitle(getResources().getString(R.string.setupsecurityq));

        questionInput = (EditText) findViewById(R.id.editText1);
        answerInput = (EditText) findViewById(R.id.editText2);

        Button OKButton = (Button) findViewById(R.id.TextView02);
        OKButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String questionTxt = questionInput.getText().toString();
                String answerTxt = answerInput.getText().toString();
                // Only the answer is required; a blank question is stored unchanged.
                if (!answerTxt.equals("")) {
                    SharedPreferences prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(AppConstants.QUESTION, questionTxt);
                    editor.putString(AppConstants.ANSWER, answerTxt);
                    // apply() writes to disk asynchronously, but the in-memory preferences already
                    // hold the new values, so MainActivity started next can read them.
                    editor.apply();
                    Intent myIntent = new Intent(Activity_Security_Question_Setup.this, MainActivity.class);
                    startActivity(myIntent);
                    finish();
                } else {
                    Toast.makeText(Activity_Security_Question_Setup.this, "Answer must not be blank", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
