/*
 * Runs a PIN and fingerprint lock screen for the app package named in the launching intent, and
 * opens MainActivity with a skip flag once the stored PIN is matched. Keypad handlers build
 * enteredPin and pass each keystroke to checkEnteredPin, while a fingerprint success feeds the
 * stored PIN into that same check. PIN and fingerprint failures share one counter, and when the
 * alert preference is on, every third failure takes a front-camera photo. That photo flows through
 * the surface callback's picture callback into a background save and a database record. Lifecycle
 * callbacks restart the camera preview and fingerprint listening on resume and cancel listening on
 * stop and destroy.
 */
package com.dornemex.applock.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.dornemex.applock.help.IconBitmapHelper;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;
import com.dornemex.applockfinger.R;
import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;
import com.telriro.ads.config.PHAdSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import unnamed.AdBannerConfig;
import unnamed.AdProvider;

public class Activity_Login_Main extends AppCompatActivity implements AdProvider, ActivityCompat.OnRequestPermissionsResultCallback{
	/**
	 * Clickable containers of the ten digit keys, toggled together by setKeypadEnabled to block
	 * input during the wrong-PIN delay.
	 */
	RelativeLayout keypadLayoutOne;
	RelativeLayout keypadLayoutTwo;
	RelativeLayout keypadLayoutThree;
	RelativeLayout keypadLayoutFour;
	RelativeLayout keypadLayoutFive;
	RelativeLayout keypadLayoutSix;
	RelativeLayout keypadLayoutSeven;
	RelativeLayout keypadLayoutEight;
	RelativeLayout keypadLayoutNine;
	RelativeLayout keypadLayoutZero;
	TextView pinDisplay;
	TextView wrongPinText;
	/**
	 * Number of failed attempts, PIN or fingerprint, that triggers a photo: with 3, the third
	 * failure captures and resets the counter to zero.
	 */
	int maxAttempts = 3;
	/**
	 * Shared by the PIN path and the fingerprint onFailure callback, and only incremented while
	 * the alert preference is "true".
	 */
	int failedAttempts = 0;
	SharedPreferences prefs;
	/**
	 * Loaded from preferences in onCreate; its length decides when a typed entry counts as a
	 * complete wrong attempt.
	 */
	String savedPin = "";
	/**
	 * Digits typed so far; keypad handlers append to it, BACK trims it, and a wrong full-length
	 * entry clears it after a delay.
	 */
	String enteredPin = "";
	String packageName = "";
	public RelativeLayout mainLayout;
	ImageView appIconView;

	/**
	 * Receives one alert row per saved photo and is closed by SavePhotoTask once the save
	 * finishes.
	 */
	DatabaseHelper intruderHelper;
	private Camera camera;
	private Camera.Parameters cameraParams;
	private android.view.SurfaceHolder sHolder;
	private android.view.SurfaceView sView;
	/**
	 * Assigned only in surfaceChanged, so takePhoto depends on the surface having been laid out
	 * first.
	 */
	Camera.PictureCallback pictureCallback;
	/**
	 * Written by onPictureTaken on the camera callback and read by savePhoto on the background
	 * task's thread.
	 */
	private android.graphics.Bitmap capturedPhoto;
	/**
	 * Moves the rotate, compress and write steps of a captured photo off the UI thread.
	 */
	private class SavePhotoTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... strings) {

			savePhoto();

			return "";
		}

		/**
		 * Runs on the UI thread after savePhoto, so the helper is closed only once the alert row
		 * is inserted.
		 */
		@Override
		protected void onPostExecute(String result) {

			intruderHelper.close();
		}
	}
	/**
	 * Starts listening for a fingerprint; called from both onCreate and onResume when the
	 * fingerprint preferences allow it.
	 */
	private void startFingerprintListening() {
		// Any earlier authentication is cancelled first, so a resume does not leave an older
		// listener running beside the new one.
		Reprint.cancelAuthentication();

		Reprint.initialize(this);

		AuthenticationListener callback = new AuthenticationListener() {
			@Override
			public void onSuccess(int moduleTag) {
				vibrateDevice();
				onPinAccepted();
			}

			// Every failure updates the status text, but it counts toward a photo only when alerts
			// are on, because the && short-circuits the increment.
			@Override
			public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
				statusText.setText(getString(R.string.errormsg));
				if(prefs.getString(AppConstants.ALERT_ON_OFF, "false").equals("true") && ++failedAttempts >=maxAttempts) {

					new CapturePhotoTask().execute();
					failedAttempts = 0;
				}
			}
		};

		Reprint.authenticate(callback);
	}
	private android.widget.ImageView fingerprintIcon;

	private android.widget.TextView statusText;

	android.graphics.Typeface keypadTypeface;
	android.widget.TextView digit1Label;
	android.widget.TextView digit2Label;
	android.widget.TextView digit3Label;
	android.widget.TextView digit4Label;
	android.widget.TextView digit5Label;
	android.widget.TextView digit6Label;
	android.widget.TextView digit7Label;
	android.widget.TextView digit8Label;
	android.widget.TextView digit9Label;
	android.widget.TextView digit0Label;



	/**
	 * Paints the screen in the dominant colour of the locked app's icon, generated with Palette
	 * from the icon bitmap.
	 */
	private void applyAppIconBackground() {
		try {
			String appPkg = getIntent().getExtras().getString("APP_PACKAGE_NAME");
			android.graphics.drawable.Drawable rawIcon = null;
			try {
				rawIcon = getPackageManager().getApplicationIcon(appPkg);
			} catch(android.content.pm.PackageManager.NameNotFoundException nnf) {
				nnf.printStackTrace();
				mainLayout.setBackgroundColor(android.graphics.Color.BLACK);
			}

			android.graphics.Bitmap iconBmp = IconBitmapHelper.drawableToBitmap(rawIcon);
			IconBitmapHelper.cacheBitmap(iconBmp);
			// getDominantSwatch can return null for an icon with no usable colours, in which case
			// the background is left unchanged.
			Palette.Swatch colorSwatch = Palette.from(iconBmp).generate().getDominantSwatch();
			if(colorSwatch != null) mainLayout.setBackgroundColor(colorSwatch.getRgb());
		} catch(NullPointerException npe) {
			mainLayout.setBackgroundColor(android.graphics.Color.BLACK);
		}
	}

	/**
	 * Runs takePhoto off the UI thread; the picture result arrives later through pictureCallback,
	 * not through this task's result.
	 */
	private class CapturePhotoTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... strings) {

			takePhoto();
			return "Done";
		}

		@Override
		protected void onPostExecute(String result) {


		}
	}


	/**
	 * Gives a 50 ms buzz on fingerprint success, using VibrationEffect from Android O and the
	 * older millisecond call below it.
	 */
	private void vibrateDevice() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
		}else{
			((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(50);
		}
	}


	/**
	 * Copies the stored PIN into the entry so that checkEnteredPin takes its match branch exactly
	 * as a typed correct PIN would.
	 */
	private void onPinAccepted() {
		enteredPin = savedPin;
		checkEnteredPin();
	}
	/**
	 * Deletes the last typed digit; an empty entry is left as it is.
	 */
	public void BACK(View v)
	{
		if(enteredPin.length()>0) {
			enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
			pinDisplay.setText(enteredPin);

		}
	}



	/**
	 * Assigns the ten digits to the ten keys in random order by drawing without replacement, so
	 * each digit appears on exactly one key.
	 */
	private void shuffleKeypadDigits() {
		// rearrange keys
		ArrayList<String> digitKeys = new ArrayList<String>();
		for(int index = 0; index < 10; index++)
			digitKeys.add(index+"");

		// set first button
		String randDigKey = digitKeys.get((int)(Math.random()*digitKeys.size()));
		// remove is called with a String, so it removes that element by equality rather than by
		// index; the pick range then shrinks from 10 to 9, and so on down to 1.
		digitKeys.remove(randDigKey);
		digit1Label.setText(randDigKey);

		// set second button
		randDigKey = digitKeys.get((int)(Math.random()*digitKeys.size()));
		digitKeys.remove(randDigKey);
		digit2Label.setText(randDigKey);

		// set third button
		randDigKey = digitKeys.get((int)(Math.random()*digitKeys.size()));
		digitKeys.remove(randDigKey);
		digit3Label.setText(randDigKey);

		// set fourth button
		randDigKey = digitKeys.get((int)(Math.random()*digitKeys.size()));
		digitKeys.remove(randDigKey);
		digit4Label.setText(randDigKey);

		// set fifth button
		randDigKey = digitKeys.get((int)(Math.random()*digitKeys.size()));
		digitKeys.remove(randDigKey);
		digit5Label.setText(randDigKey);

		// set sixth button
		randDigKey = digitKeys.get((int)(Math.random()*digitKeys.size()));
		digitKeys.remove(randDigKey);
		digit6Label.setText(randDigKey);

		// set seventh button
		randDigKey = digitKeys.get((int)(Math.random()*digitKeys.size()));
		digitKeys.remove(randDigKey);
		digit7Label.setText(randDigKey);

		// set eighth button
		randDigKey = digitKeys.get((int)(Math.random()*digitKeys.size()));
		digitKeys.remove(randDigKey);
		digit8Label.setText(randDigKey);

		// set ninth button
		randDigKey = digitKeys.get((int)(Math.random()*digitKeys.size()));
		digitKeys.remove(randDigKey);
		digit9Label.setText(randDigKey);

		// set tenth button
		randDigKey = digitKeys.get((int)(Math.random()*digitKeys.size()));
		digitKeys.remove(randDigKey);
		digit0Label.setText(randDigKey);
	}

	/**
	 * Starts the preview before capturing, because takePicture needs a running preview; it does
	 * nothing while no camera is open.
	 */
	private void takePhoto(){

		try {
			if (camera != null) {
				camera.startPreview();
				camera.takePicture(null, null, pictureCallback);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void shakePinDisplay() {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		pinDisplay.startAnimation(shake);
	}
	/**
	 * Sets the clickable flag on the ten digit containers; BACK and the other buttons are not
	 * affected.
	 */
	private void setKeypadEnabled(boolean enabled) {
		keypadLayoutOne.setClickable(enabled);
		keypadLayoutTwo.setClickable(enabled);
		keypadLayoutThree.setClickable(enabled);
		keypadLayoutFour.setClickable(enabled);
		keypadLayoutFive.setClickable(enabled);
		keypadLayoutSix.setClickable(enabled);
		keypadLayoutSeven.setClickable(enabled);
		keypadLayoutEight.setClickable(enabled);
		keypadLayoutNine.setClickable(enabled);
		keypadLayoutZero.setClickable(enabled);
		keypadLayoutOne.setClickable(enabled);

	}
	/**
	 * Checks the entry after every keystroke; a wrong entry is judged only once it reaches the
	 * stored PIN's length.
	 */
	private void checkEnteredPin() {
		wrongPinText.setVisibility(View.GONE);

		// On a match, the keypad is re-enabled and a loading message is shown before MainActivity
		// starts and this screen finishes.
		if(enteredPin.equals(savedPin)) {
			setKeypadEnabled(true);
			pinDisplay.setVisibility(View.INVISIBLE);
			wrongPinText.setVisibility(View.VISIBLE);
			wrongPinText.setText(getResources().getString(R.string.loading));
			Intent intent = new Intent(this, MainActivity.class);
			// Passes skipAuth so MainActivity can tell it is being opened after this screen has
			// already checked the PIN.
			intent.putExtra("skipAuth", true);
			startActivity(intent);
			finish();
		} else {
			// For example, with a 4-digit stored PIN the fourth wrong digit lands here, while the
			// first three only update the display.
			if(enteredPin.length() == savedPin.length()) {

				shakePinDisplay();


				// The keypad is disabled for 500 ms so that no digits are added to the wrong entry
				// before it is cleared.
				setKeypadEnabled(false);

				// After 500 ms the entry and display are cleared, the wrong-PIN text is shown, and
				// the keypad is re-enabled on the main thread.
				new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {

						try {
							enteredPin = "";
							pinDisplay.setText(enteredPin);
							wrongPinText.setVisibility(View.VISIBLE);
							setKeypadEnabled(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 500);
				// With alerts on, each wrong full-length PIN adds to the shared counter, and on
				// reaching maxAttempts a photo is taken and the count starts over.
				if(prefs.getString(AppConstants.ALERT_ON_OFF, "false").equals("true")) {
                    if (++failedAttempts >= maxAttempts) {
                        new CapturePhotoTask().execute();
                        failedAttempts = 0;
                    }
                }

					// The warning beep defaults to on when the preference is missing, unlike the
					// alert and background options, which default to off.
					if(prefs.getString(AppConstants.WARNING, "true").equals("true")) {
						try{
							ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
							toneGen.startTone(ToneGenerator.TONE_PROP_BEEP2);
							// The generator holds native audio resources: released once the beep has played.
							new Handler(Looper.getMainLooper()).postDelayed(toneGen::release, 1000);
						}catch (Exception e){
							e.printStackTrace();
						}
					}




			}
		}
	}

	/**
	 * Each digit handler appends the text currently shown on its key, so a shuffled keypad still
	 * enters the digit the user sees.
	 */
	public void BTHREE(View v)
	{
		String digit3 = digit3Label.getText().toString();
		enteredPin += digit3;
		pinDisplay.setText(enteredPin);
		checkEnteredPin();
	}
	public void EXIT(View v)
	{
		onBackPressed();
	}

	/**
	 * Sends the user to the home screen instead of back into the locked app, and then lets the
	 * default handling finish this activity.
	 */
	@Override
	public void onBackPressed() {




		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		// FLAG_ACTIVITY_NEW_TASK lets the home screen launch in its own task rather than on this
		// one.
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(homeIntent);
		super.onBackPressed();
	}

	public void BTWO(View v)
	{
		String digit2 = digit2Label.getText().toString();
		enteredPin += digit2;
		pinDisplay.setText(enteredPin);
		checkEnteredPin();
	}
	public void BONE(View v)
	{
		String digit1 = digit1Label.getText().toString();
		enteredPin += digit1;
		pinDisplay.setText(enteredPin);
		checkEnteredPin();
	}
	public void BSIX(View v)
	{
		String digit6 = digit6Label.getText().toString();
		enteredPin += digit6;
		pinDisplay.setText(enteredPin);
		checkEnteredPin();
	}
	public void BFIVE(View v)
	{
		String digit5 = digit5Label.getText().toString();
		enteredPin += digit5;
		pinDisplay.setText(enteredPin);
		checkEnteredPin();
	}
	public void BSEVEN(View v)
	{
		String digit7 = digit7Label.getText().toString();
		enteredPin += digit7;
		pinDisplay.setText(enteredPin);
		checkEnteredPin();
	}
	public void BFOUR(View v)
	{
		String digit4 = digit4Label.getText().toString();
		enteredPin += digit4;
		pinDisplay.setText(enteredPin);
		checkEnteredPin();
	}
	public void BEIGHT(View v)
	{
		String digit8 = digit8Label.getText().toString();
		enteredPin += digit8;
		pinDisplay.setText(enteredPin);
		checkEnteredPin();
	}
	public void BNINE(View v)
	{
		String digit9 = digit9Label.getText().toString();
		enteredPin += digit9;
		pinDisplay.setText(enteredPin);
		checkEnteredPin();
	}
	public void BZERO(View v)
	{
		String digit0 = digit0Label.getText().toString();
		enteredPin += digit0;
		pinDisplay.setText(enteredPin);
		checkEnteredPin();
	}
	/**
	 * Asks for the camera permission only on Android M and above, and only while it has not been
	 * granted; older versions grant it at install.
	 */
	private void requestCameraPermission() {

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
				&& ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			// Handled in onRequestPermissionsResult.
			requestPermissions(new String[]{android.Manifest.permission.CAMERA}, ACTION_REQ_GRANT_CAMERA);
		}
	}
	/**
	 * Waits one second before showing the SurfaceView and registering surfaceCallback, so the
	 * camera is opened only when the surface is created.
	 */
	private void initCameraPreview() {
		new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				sView = (SurfaceView)findViewById(R.id.surfaceView);
				sView.setVisibility(View.VISIBLE);

				sHolder = sView.getHolder();

				sView.getHolder()
						.addCallback(surfaceCallback);

				// SURFACE_TYPE_PUSH_BUFFERS is the surface type the legacy Camera preview expects
				// on older Android versions.
				sHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}, 1000);
	}

	/**
	 * Ties the front camera's life to the preview surface: it opens on create, is configured and
	 * started on change, and is released on destroy.
	 */
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			try {
				cameraParams = camera.getParameters();
				int w = 320;
				int h = 240;

				List<Camera.Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();

				// The last supported size with a width strictly between 1200 and 1400 wins; with
				// none in range the preview stays at 320x240.
				for (int i = 0; i < previewSizes.size(); i++) {
					if (previewSizes.get(i).width > 1200 && previewSizes.get(i).width < 1400) {
						w = previewSizes.get(i).width;
						h = previewSizes.get(i).height;
					}
				}


				if (w != 0 && h != 0) {
					cameraParams.setPreviewSize(w, h);
				}

				camera.setParameters(cameraParams);
				camera.startPreview();


				// The callback decodes the JPEG bytes into capturedPhoto and hands saving to
				// SavePhotoTask, so the camera callback does no file I/O.
				pictureCallback = new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {

						capturedPhoto = BitmapFactory.decodeByteArray(data, 0, data.length);

						new SavePhotoTask().execute();

					}
				};
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Opens the first front-facing camera and binds it to the preview surface; with no front
		// camera, camera stays null and takePhoto does nothing.
		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			try {
				if (findFrontCameraIndex() != -1) {
					camera = Camera.open(findFrontCameraIndex());
					camera.setPreviewDisplay(holder);
				}
			} catch (IOException ioE) {
				// If the surface cannot be attached, the opened camera is released so the device
				// is not left locked by this activity.
				camera.release();
				camera = null;
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		// Stops and releases the camera whenever the surface goes away, and nulls the field so
		// takePhoto skips capture until a new surface opens one.
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

			try {
				if (camera != null) {
					camera.stopPreview();
					camera.release();
					camera = null;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns the index of the first camera reporting front-facing, or -1 if there is none.
	 */
	private int findFrontCameraIndex() {
		Camera.CameraInfo camInfo = new Camera.CameraInfo();

		for(
				int camIndex = 0;
				camIndex < android.hardware.Camera.getNumberOfCameras();
				camIndex++
		) {
			android.hardware.Camera.getCameraInfo(camIndex, camInfo);
			if(camInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) return camIndex;
		}

		return -1;
	}

	/**
	 * Creates the hidden app folder and then its alerts subfolder in internal storage; mkdir
	 * creates one level only, so the parent must come first.
	 */
	private void createPhotoDirectories() {

		if(!new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN).exists())
			new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN).mkdir();

		if(!new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER).exists())
			new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER).mkdir();
	}



	/**
	 * Turns the captured bitmap into a stored alert: it makes the image portrait, writes it as a
	 * file and records it in the database.
	 */
	private void savePhoto() {

        // A landscape capture is turned 270 degrees: for example a 1280x960 frame becomes
        // 960x1280.
        if (capturedPhoto.getHeight() < capturedPhoto.getWidth()) {
            capturedPhoto = rotateBitmap(capturedPhoto, 270);
        }

        // The timestamp names both the file and the database row; its pattern gives one file per
        // second, and a second capture in the same second replaces it.
        String timestamp = new SimpleDateFormat("dd-MM-yyyy_HHmmss").format(new Date());

        // The leading dot gives the file a hidden-style name inside the alerts folder.
        String photoPath = saveBitmapToFile(capturedPhoto, "." + timestamp);
        intruderHelper.insertAlert("APP Lock", timestamp, photoPath);
    }

    /**
     * Writes the bitmap as a JPEG at quality 60 and returns the file's absolute path, which is
     * returned even if the write threw.
     */
    private String saveBitmapToFile(android.graphics.Bitmap img, String fName) {

        createPhotoDirectories();
        File photoFile = new File(new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER), fName);

        // A file with the same name is deleted before the new image is written.
        if (photoFile.exists()) photoFile.delete();

        try {
            FileOutputStream fOut = new FileOutputStream(photoFile);
            img.compress(android.graphics.Bitmap.CompressFormat.JPEG, 60, fOut);
            fOut.flush();
            fOut.close();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }

        return photoFile.getAbsolutePath();
    }

	/**
	 * Rotates by the given degrees about the origin with bitmap filtering; for 90 or 270 degrees
	 * the width and height of the result are swapped.
	 */
	public static android.graphics.Bitmap rotateBitmap(android.graphics.Bitmap source, float angle) {

		android.graphics.Matrix matrix = new android.graphics.Matrix();
		matrix.postRotate(angle);

		return android.graphics.Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Request codes that onRequestPermissionsResult uses to tell apart the camera and folder
	 * permission answers.
	 */
	private static final int ACTION_REQ_GRANT_CAMERA = 100;
	private static final int ACTION_REQ_GRANT_FOLDER = 101;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Results for any other request code are ignored.
		if(requestCode != ACTION_REQ_GRANT_CAMERA && requestCode != ACTION_REQ_GRANT_FOLDER) return;

		switch(requestCode) {
			case ACTION_REQ_GRANT_CAMERA:
				// An empty grantResults array, as when the request was interrupted, is treated the
				// same as a denial.
				if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
					Toast.makeText(this, getResources().getString(R.string.cameraintruder), Toast.LENGTH_SHORT).show();
				return;

			case ACTION_REQ_GRANT_FOLDER:
				// A granted folder permission leads straight into the camera permission request
				// and the creation of the photo folders.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					requestCameraPermission();
					createPhotoDirectories();
				} else {
					Toast.makeText(this, getResources().getString(R.string.storagecamneed), Toast.LENGTH_SHORT).show();
				}
				return;
		}
	}

	/**
	 * Wires the forgot-PIN image so it dismisses the lock screen and then opens the
	 * security-question screen.
	 */
	public void setupForgotButton() {

		try {
			ImageView btnForgot = (ImageView) findViewById(R.id.Button12);
			btnForgot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The lock screen is first sent home and finished, so the recovery screen does
					// not open on top of it.
					onBackPressed();

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						finishAndRemoveTask();
					} else {
						finish();
					}

					Intent intent = new Intent(Activity_Login_Main.this, Activity_Security_Question_Forget.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// The application context needs FLAG_ACTIVITY_NEW_TASK, set above, in order to
					// start an activity.
					getApplicationContext().startActivity(intent);
				}
			});
		} catch(IllegalArgumentException iae) {
			iae.printStackTrace();
		}
	}

	/**
	 * Binds the views, loads the stored PIN and preferences, and starts the optional background
	 * colour, shuffled keypad, camera preview and fingerprint listening.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pasword);
		overridePendingTransition(0, 0);


        intruderHelper = new DatabaseHelper(this);

        mainLayout = (RelativeLayout)findViewById(R.id.Main_Layout1);


        RelativeLayout Button12 = (RelativeLayout)findViewById(R.id.adView);
	    android.widget.LinearLayout linearLayout1 = (android.widget.LinearLayout)findViewById(R.id.linearLayout1);

        //Button/TextView bindings
        pinDisplay = (TextView)findViewById(R.id.textView1);
        wrongPinText = (TextView)findViewById(R.id.textView1WrongPIN);

        appIconView = (ImageView)findViewById(R.id.imageView1);
        fingerprintIcon = (android.widget.ImageView)findViewById(R.id.fingerprint_icon);
        statusText = (TextView)findViewById(R.id.textView2);

        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
        // An empty string here means no PIN has been set yet.
        savedPin = prefs.getString(AppConstants.PASSWORD_KEY, "");


        // With no stored PIN the user is sent to PIN setup and this screen is asked to finish.
        if (savedPin.equals("")) {

            Intent intent = new Intent(this, Activity_PIN_Setup.class);
            startActivity(intent);
            finish();
        }
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		// A one-time flag in a separate preferences file; it is written with commit so it is
		// stored before execution goes on.
		if (settings.getBoolean("my_first_timea", true)) {


			Log.d("Comments", "First timea");

			settings.edit().putBoolean("my_first_timea", false).commit();
		}
        // The icon-colour background is used only when its preference is "true".
        if(prefs.getString(AppConstants.WARNING_BACKGROUND, "false").equals("true")) applyAppIconBackground();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            packageName = bundle.getString("APP_PACKAGE_NAME");
            // The locked app's icon is shown above the keypad; a missing package only logs the
            // error and leaves the image as it is.
            if(packageName!=null && !packageName.equals("") ){
                try{
                    android.graphics.drawable.Drawable draw = getPackageManager().getApplicationIcon(packageName);
                    appIconView.setImageDrawable(draw);

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }

        // The digit labels are the text views the keypad handlers read and shuffleKeypadDigits
        // relabels.
        digit1Label = (TextView)findViewById(R.id.Button01);
        digit2Label = (TextView)findViewById(R.id.Button02);
        digit3Label = (TextView)findViewById(R.id.Button03);
        digit4Label = (TextView)findViewById(R.id.Button04);
        digit5Label = (TextView)findViewById(R.id.Button05);
        digit6Label = (TextView)findViewById(R.id.Button06);
		digit7Label = (TextView)findViewById(R.id.Button07);
        digit8Label = (TextView)findViewById(R.id.Button08);
        digit9Label = (TextView)findViewById(R.id.Button09);
        digit0Label = (TextView)findViewById(R.id.Button10);

        keypadLayoutOne = (RelativeLayout)findViewById(R.id.layOne);
        keypadLayoutTwo = (RelativeLayout)findViewById(R.id.layTwo);
        keypadLayoutThree = (RelativeLayout)findViewById(R.id.layThree);
        keypadLayoutFour = (RelativeLayout)findViewById(R.id.layFour);
        keypadLayoutFive = (RelativeLayout)findViewById(R.id.layFive);
        keypadLayoutSix = (RelativeLayout)findViewById(R.id.laySix);
        keypadLayoutSeven = (RelativeLayout)findViewById(R.id.laySeven);
        keypadLayoutEight = (RelativeLayout)findViewById(R.id.layEight);
        keypadLayoutNine = (RelativeLayout)findViewById(R.id.layNine);
        keypadLayoutZero = (RelativeLayout)findViewById(R.id.layZero);

        RelativeLayout imageViewBackBbutton1 = (RelativeLayout)findViewById(R.id.back);


        RelativeLayout adView = (RelativeLayout)findViewById(R.id.AD24);

        digit1Label.setTypeface(keypadTypeface);
        digit2Label.setTypeface(keypadTypeface);
        digit3Label.setTypeface(keypadTypeface);
        digit4Label.setTypeface(keypadTypeface);
        digit5Label.setTypeface(keypadTypeface);
        digit6Label.setTypeface(keypadTypeface);
        digit7Label.setTypeface(keypadTypeface);
        digit8Label.setTypeface(keypadTypeface);
        digit9Label.setTypeface(keypadTypeface);
        digit0Label.setTypeface(keypadTypeface);

        TextView labelEnterPin = (TextView)findViewById(R.id.textView2);



        // The random keyboard option is stored as the string "true" or "false", not as a boolean.
        boolean bRandomKeys = prefs.getString(AppConstants.RANDOM_KEYBOARD, "false").equals("true");

        if(bRandomKeys) shuffleKeypadDigits();

        // Below Android M the directories are created at once. Otherwise they are created after
        // the folder permission is granted, or before a photo is saved.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) createPhotoDirectories();

        try {

            // The camera preview is prepared only when intruder alerts are enabled.
            if (prefs.getString(AppConstants.ALERT_ON_OFF, "false").equals("true")) {

                initCameraPreview();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

	    try {
		    setupForgotButton();
	    } catch(java.lang.Exception e) {
		    e.printStackTrace();
	    }

        // Fingerprint listening needs both the supported flag and the unlock flag to be "true"; a
        // missing unlock flag counts as enabled.
        try {
		    String sUseFingerprint = prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "false");
            String sFingerprintUnlock = prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true");
            if (sUseFingerprint.equals("true") && sFingerprintUnlock.equals("true")) {

	            startFingerprintListening();
            }
        } catch(java.lang.Exception e) {
	        e.printStackTrace();
        }
    }

		/**
		 * Stops fingerprint listening when the activity is destroyed so no callback reaches a
		 * finished screen.
		 */
		@Override
		protected void onDestroy() {
			super.onDestroy();
			try {
				Reprint.cancelAuthentication();
			}catch (Exception e){
				e.printStackTrace();
			}
		}

    /**
     * On Android M and above, pausing moves this task back to the front so the lock screen stays
     * in view.
     */
    @Override
    protected void onPause() {

        super.onPause();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			try{
				((android.app.ActivityManager) getApplicationContext().getSystemService(android.content.Context.ACTIVITY_SERVICE)).moveTaskToFront(getTaskId(), 0);
			}catch (Exception e){
				e.printStackTrace();
			}
        }
    }

    /**
     * Prepares the camera preview again and restarts fingerprint listening each time the screen
     * returns, since onStop cancels listening.
     */
    @Override
    public void onResume() {

        super.onResume();

        try {

            if (prefs.getString(AppConstants.ALERT_ON_OFF, "false").equals("true")) {
                initCameraPreview();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
	    String sUseFingerprint = prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "false");
	    String sFingerprintUnlock = prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true");

			// Besides listening, this also shows the fingerprint icon and the prompt to use a
			// fingerprint or enter the PIN.
			if (sUseFingerprint.equals("true") && sFingerprintUnlock.equals("true")) {

				startFingerprintListening();

				fingerprintIcon.setVisibility(View.VISIBLE);
				statusText.setText(getString(R.string.use_fingerprint_or_enter_pin));
				fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_white_48dp);

			}
        }catch (Exception e){
            e.printStackTrace();
        }
    }
	/**
	 * Cancels fingerprint listening whenever the screen is no longer visible; onResume starts it
	 * again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			Reprint.cancelAuthentication();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Supplies a single standard banner placed in the adView container.
	 */
	@Override
	public List<AdBannerConfig> getAdConfigs() {
		// return all the banners you want to show.
		// if you want to show only 1 banner, return just 1 object.
		// if you want to show more banners, just add another object.
		return Arrays.asList(
				new AdBannerConfig(R.id.adView, PHAdSize.BANNER)
		);
	}
}
