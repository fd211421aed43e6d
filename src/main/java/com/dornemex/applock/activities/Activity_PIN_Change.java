/*
 * Lets the user replace the stored PIN. The new PIN must be typed identically in both fields and
 * be at least four characters long. It is then written under AppConstants.PASSWORD_KEY in the
 * shared preferences file and the screen closes. Bad input is flagged by shaking the field at
 * fault, or by a toast when a matching PIN is too short. The action bar's up button closes the
 * screen without saving anything.
 */
package com.dornemex.applock.activities;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.applock.R;
import com.dornemex.applock.utils.AppConstants;

public class Activity_PIN_Change extends AppCompatActivity {
	
	EditText newPin;
	EditText confirmPin;
	TextView titleText;
	
    /**
     * Plays the R.anim.shake animation on the given field to point the user at the input that
     * needs correcting.
     */
    private void shake(EditText etext) {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        etext.startAnimation(shake);
    }
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin_setup);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle(getResources().getString(R.string.changepin));
		
		titleText = (TextView) findViewById(R.id.TextView03);
        titleText.setText(getResources().getString(R.string.pinsetup) +getResources().getString(R.string.app_name));
        
        newPin = (EditText)findViewById(R.id.editText1);
		confirmPin = (EditText)findViewById(R.id.EditText01);
		
		Button OKButton = (Button)findViewById(R.id.TextView02);
		OKButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String passTxt = newPin.getText().toString();
				String cpassTxt = confirmPin.getText().toString();
				// Checks run in order and stop at the first failure: empty new PIN, empty
				// confirmation, mismatch, then length. For example "1234"/"1235" shakes the
				// confirmation field, while "123"/"123" passes the first three checks and ends at
				// the toast.
				if (passTxt.equals("")) {
					shake(newPin);
				}else if (cpassTxt.equals("")) {
					shake(confirmPin);
				}else if (!passTxt.equals(cpassTxt)) {
					shake(confirmPin);
				}else if (passTxt.equals(cpassTxt) && passTxt.length()>=4) {
					SharedPreferences prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(AppConstants.PASSWORD_KEY, passTxt);
					// commit() writes synchronously, so the new PIN is stored before finish()
					// hands control back to the previous screen.
					editor.commit();
                    finish();
                }else{
                    Toast.makeText(Activity_PIN_Change.this, R.string.password4, Toast.LENGTH_SHORT).show();
                }
			}
		});
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // finishAndRemoveTask() exists only from API 21 (Lollipop), so older devices fall
                // back to finish().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                }else{
                    finish();
                }
                handled = true;
                break;
        }
        // Any item other than home is passed on to the superclass.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
