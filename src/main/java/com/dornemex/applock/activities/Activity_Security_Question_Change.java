/*
 * Edits the stored security question and answer. It reads the theme number from preferences and
 * applies the matching style before inflating the layout. It then prefills both fields with the
 * saved values. On OK it saves both and closes, provided the answer is not empty; the question
 * itself may be left blank. Up closes the screen without saving.
 */
package com.dornemex.applock.activities;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dornemex.applock.R;
import com.dornemex.applock.utils.AppConstants;

public class Activity_Security_Question_Change extends AppCompatActivity {
	
	EditText questionInput;
	EditText answerInput;
	SharedPreferences prefs;
	
	/**
	 * Theme number read in onCreate from preferences under SELECTED_APP_NUMBER, defaulting to 0.
	 */
	int themeIndex;
	/**
	 * Maps 0 through 15 onto the AppThemeForAll styles; any other value calls no setTheme, so the
	 * activity's existing theme stays. It has to run before setContentView, because setTheme only
	 * affects views inflated afterwards.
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
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
		// The theme must be applied before setContentView below.
		themeIndex = prefs.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
		applyTheme();
		setContentView(R.layout.activity_security_question);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle(getResources().getString(R.string.changesecurityq));
		
		questionInput = (EditText)findViewById(R.id.editText1);
		answerInput = (EditText)findViewById(R.id.editText2);
		
		Button OKButton = (Button)findViewById(R.id.TextView02);
		OKButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String questionTxt = questionInput.getText().toString();
				String answerTxt = answerInput.getText().toString();
				// Only the answer is validated; a blank question is saved as it is.
				if (!answerTxt.equals("")) {
					SharedPreferences prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(AppConstants.QUESTION, questionTxt);
					editor.putString(AppConstants.ANSWER, answerTxt);
					// commit() writes synchronously, so both values are stored before the screen
					// finishes.
					editor.commit();
					finish();
				}else{
                    Toast.makeText(Activity_Security_Question_Change.this, "Answer must not be blank", Toast.LENGTH_SHORT).show();
                }
			}
		});
		// The fields are prefilled once the layout exists, so the user starts from the current
		// values, or empty fields if nothing was stored.
		questionInput.setText(prefs.getString(AppConstants.QUESTION, ""));
		answerInput.setText(prefs.getString(AppConstants.ANSWER, ""));
	}
	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // finishAndRemoveTask() needs API 21; older versions just call finish().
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
