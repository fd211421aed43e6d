/*
 * Recovery screen for a forgotten PIN or pattern. It shows the stored question read-only and
 * compares the typed answer with the stored one, ignoring case. onCreate applies the saved theme,
 * fills in the question and sets fromPattern from the launching intent; checkAnswer later branches
 * on that flag. A correct answer either starts pattern setup in a fresh task or shows the stored
 * PIN in a dialog. A wrong answer shows an error dialog and the user may try again.
 */
package com.dornemex.applock.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.applock.R;
import com.dornemex.applock.patternlockactivities.MySetPatternActivity;
import com.dornemex.applock.utils.AppConstants;

public class Activity_Security_Question_Forget extends AppCompatActivity {
	
	EditText questionInput;
	EditText answerInput;
	SharedPreferences prefs;
	/**
	 * True only when the launching intent's FROM_PATTERN extra equals "true". It decides whether a
	 * correct answer leads to pattern setup or to showing the PIN.
	 */
	boolean fromPattern = false;
	
	/**
	 * Theme number taken from preferences in onCreate; applyTheme uses it.
	 */
	int themeIndex;
	/**
	 * Values 0 through 15 select an AppThemeForAll style, and anything else keeps the current
	 * theme. It is called before setContentView so the style reaches the inflated views.
	 */
	private void applyTheme(){
		if (themeIndex == 0){
			setTheme(R.style.AppThemeForAll);
		}
		if (themeIndex == 1){
			setTheme(R.style.AppThemeForAll1);
		}
		if (themeIndex == 2){
			setTheme(R.style.AppThemeForAll2);
		}
		if (themeIndex == 3){
			setTheme(R.style.AppThemeForAll3);
		}
		if (themeIndex == 4){
			setTheme(R.style.AppThemeForAll4);
		}
		if (themeIndex == 5){
			setTheme(R.style.AppThemeForAll5);
		}
		if (themeIndex == 6){
			setTheme(R.style.AppThemeForAll6);
		}
		if (themeIndex == 7){
			setTheme(R.style.AppThemeForAll7);
		}
		if (themeIndex == 8){
			setTheme(R.style.AppThemeForAll8);
		}
		if (themeIndex == 9){
			setTheme(R.style.AppThemeForAll9);
		}
		if (themeIndex == 10){
			setTheme(R.style.AppThemeForAll10);
		}
		if (themeIndex == 11){
			setTheme(R.style.AppThemeForAll11);
		}
		if (themeIndex == 12){
			setTheme(R.style.AppThemeForAll12);
		}
		if (themeIndex == 13){
			setTheme(R.style.AppThemeForAll13);
		}
		if (themeIndex == 14){
			setTheme(R.style.AppThemeForAll14);
		}
		if (themeIndex == 15){
			setTheme(R.style.AppThemeForAll15);
		}
	}
	
	/**
	 * Both strings are lower-cased with the default locale before comparing, so an entered "PARIS"
	 * matches a stored "Paris".
	 */
	private void checkAnswer(String answerTxt) {
        String enteredAnswerLower = answerTxt.toLowerCase();
        String actualAnswer = prefs.getString(AppConstants.ANSWER, "");
        String actualAnswerLower = actualAnswer.toLowerCase();
        if (enteredAnswerLower.equals(actualAnswerLower)) {
            if (fromPattern) {
                Toast.makeText(this, "please setup new pattern",Toast.LENGTH_SHORT).show();
                Intent myIntent = new Intent(this,MySetPatternActivity.class);
                myIntent.putExtra("FROM_FORGET", "true");
                // NEW_TASK together with CLEAR_TASK clears every activity in the current task, so
                // Back from pattern setup does not come back to this screen.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
                finish(); //close current activity
            }else{
                // PIN path: the message is the R.string.pino text followed by the stored PIN, and
                // Done closes this screen.
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.pinn))
                        .setMessage(getResources().getString(R.string.pino) + prefs.getString(AppConstants.PASSWORD_KEY, ""))
                        .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
            // Hides the soft keyboard after a correct answer, whichever branch ran.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
		}else{
            // Wrong answer: the OK handler is empty, so the dialog only dismisses and the user can
            // enter another answer.
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.pinn))
                    .setMessage(getResources().getString(R.string.answernot))
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
		}
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
        themeIndex = prefs.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
        applyTheme();
        setContentView(R.layout.activity_security_question);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.forgot));

        questionInput = (EditText) findViewById(R.id.editText1);
        answerInput = (EditText) findViewById(R.id.editText2);
        // Made non-focusable so the question can be read here but not edited.
        questionInput.setFocusable(false);

        Button OKButton = (Button) findViewById(R.id.TextView02);
        OKButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String answerTxt = answerInput.getText().toString();
                checkAnswer(answerTxt);
            }
        });
        questionInput.setText(prefs.getString(AppConstants.QUESTION, ""));

        TextView textView1 = (TextView) findViewById(R.id.textView1);
        TextView textView2 = (TextView)findViewById(R.id.TextView03);

        textView1.setText(R.string.resetpin);
        textView2.setText(R.string.pleaseansq);

        // These extras are read last in onCreate, but fromPattern is only used when OK is clicked,
        // so it is set in time. A missing extra, or any value other than "true", leaves the flag
        // false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String from = extras.getString("FROM_PATTERN");
            if (from != null) {
                if (from.equals("true")) {
                    fromPattern = true;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                }else{
                    finish();
                }
                handled = true;
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
