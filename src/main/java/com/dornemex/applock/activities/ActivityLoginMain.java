/*
 * Shows a PIN entry screen for the package passed in the APP_PACKAGE_NAME extra, and also accepts
 * a fingerprint through Reprint. onCreate reads the stored PIN and the preference flags, can tint
 * the background from that app's icon, can shuffle the keypad labels and starts the fingerprint
 * listener. Each digit handler appends to enteredPin and calls checkEnteredPin, which opens
 * MainActivity on a match, or shakes, vibrates and resets once the entry reaches the PIN's length.
 * When the alert preference is on, PIN and fingerprint failures share one counter, and every third
 * failure takes a front-camera photo through the surface callback, saves it and records it in
 * DatabaseHelper. Back press and the forgot button both leave through the home screen.
 */
package com.dornemex.applock.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityLoginMain extends ActivityLoginBase implements ActivityCompat.OnRequestPermissionsResultCallback{

    TextView pinDisplay;
    TextView digitButton1;
    TextView digitButton2;
    TextView digitButton3;
    TextView digitButton4;
    TextView digitButton5;
    TextView digitButton6;
    TextView digitButton7;
    TextView digitButton8;
    TextView digitButton9;
    TextView zeroDigitButton;
    LinearLayout keypadLayout;
    SharedPreferences prefs;
    /**
     * Failures allowed before an intruder photo. With 3, the third counted failure starts
     * TakePictureTask and the counter returns to 0.
     */
    int maxFailedAttempts = 3;
    /**
     * Shared by PIN and fingerprint failures, and incremented only while ALERT_ON_OFF is "true".
     */
    int failedAttempts = 0;
    /**
     * Loaded from PASSWORD_KEY in onCreate. Its length decides when a partial entry is judged
     * wrong.
     */
    String correctPin = "";
    /**
     * Holds the labels of the keys pressed so far, which can differ from the key positions when
     * the keypad is shuffled.
     */
    String enteredPin = "";
    Typeface typeface;
    ImageView appIconView;
    ImageView fingerprintIcon;
    String packageName = "";
    TextView messageText;

    RelativeLayout oneLayout;
    RelativeLayout twoLayout;
    RelativeLayout threeLayout;
    RelativeLayout fourLayout;
    RelativeLayout fiveLayout;
    RelativeLayout sixLayout;
    RelativeLayout sevenLayout;
    RelativeLayout eightLayout;
    RelativeLayout nineLayout;
    RelativeLayout zeroLayout;
    RelativeLayout backspaceLayout;
    RelativeLayout adLayout;
    public RelativeLayout mainLayout;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private Camera.Parameters cameraParameters;
    /**
     * Set by the picture callback from the captured bytes and read by saveCapturedPhoto, which may
     * replace it with a rotated copy.
     */
    private Bitmap capturedBitmap;
    /**
     * Receives one alert row per saved photo. SavePhotoTask closes it after each save.
     */
    DatabaseHelper imageStore;
    /**
     * Registered with the back-press dispatcher in onCreate. Its handleOnBackPressed() leaves
     * through goToHomeScreen.
     */
    private final OnBackPressedCallback backPressCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            ActivityLoginMain.this.goToHomeScreen();
        }
    };
    TextView wrongPinText;

    private void setKeypadClickable(boolean clickable) {
        oneLayout.setClickable(clickable);
        twoLayout.setClickable(clickable);
        threeLayout.setClickable(clickable);
        fourLayout.setClickable(clickable);
        fiveLayout.setClickable(clickable);
        sixLayout.setClickable(clickable);
        sevenLayout.setClickable(clickable);
        eightLayout.setClickable(clickable);
        nineLayout.setClickable(clickable);
        zeroLayout.setClickable(clickable);
        oneLayout.setClickable(clickable);
    }

    /**
     * Launches the home screen with a home intent in a new task, then finishes this activity.
     */
    public void goToHomeScreen() {

        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);

        finish();
    }

    /**
     * Called after every digit. With a stored PIN of "1234", the entry "12" matches neither branch
     * and waits, "1234" succeeds, and "1235" has the same length but differs, so the failure path
     * runs. An entry is therefore judged only once it reaches the PIN's length.
     */
    private void checkEnteredPin() {
        wrongPinText.setVisibility(View.GONE);
        if (enteredPin.equals(correctPin)) {
            setKeypadClickable(true);
            // On success the digits are hidden and wrongPinText is reused to show the loading text
            // while MainActivity starts with skipAuth set.
            pinDisplay.setVisibility(View.INVISIBLE);
            wrongPinText.setVisibility(View.VISIBLE);
            wrongPinText.setText(getResources().getString(R.string.loading));
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            mainActivityIntent.putExtra("skipAuth", true);
            startActivity(mainActivityIntent);
            finish();
        } else if (enteredPin.length() == correctPin.length()) {
            mainLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark2));
            vibrate();
            playShakeAnimation();
            setKeypadClickable(false);
            // Clears the entry after 500 ms, so the shake and vibration play while the digit keys
            // are disabled.
            new Handler(Looper.getMainLooper()).postDelayed(this::resetPinEntry, 500);
            // The intruder photo counter advances only when the alert preference is "true".
            if (prefs.getString(AppConstants.ALERT_ON_OFF, "false").equals("true")) {
                failedAttempts++;
                if (failedAttempts >= maxFailedAttempts) {
                    new TakePictureTask().execute();
                    failedAttempts = 0;
                }
            }
            // WARNING defaults to "true", so the beep plays unless the preference holds another
            // value.
            if (prefs.getString(AppConstants.WARNING, "true").equals("true")) {
                try {
                    // Volume 100 is the top of ToneGenerator's 0 to 100 range.
                    ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                    tone.startTone(ToneGenerator.TONE_PROP_BEEP2);
                    // The generator holds native audio resources: released once the beep has played.
                    new Handler(Looper.getMainLooper()).postDelayed(tone::release, 1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks for the camera only when it is not already granted. The answer arrives in
     * onRequestPermissionsResult with code 100.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // An empty result array counts as a denial. A denial only shows a toast.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(this, getResources().getString(R.string.cameraintruder), Toast.LENGTH_SHORT).show();
                break;
            case 101:
                // Granting code 101 leads straight into the camera request and then into the
                // inherited ensureDirectories.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                    ensureDirectories();
                } else
                    Toast.makeText(this, getResources().getString(R.string.storagecamneed), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Drives the camera through the surface's life. surfaceCreated opens the front camera on the
     * holder, surfaceChanged sets the preview size, starts the preview and installs
     * pictureCallback, and surfaceDestroyed releases the camera. takePicture needs the first two
     * to have run, because camera is null before then.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        // Decodes the captured bytes into capturedBitmap, then hands the file and database writes
        // to SavePhotoTask so they run in the background.
        private void handlePictureData(byte[] data, Camera cam) {
            capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            new SavePhotoTask().execute();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            try {
                cameraParameters = camera.getParameters();
                List<Camera.Size> supportedSizes = camera.getParameters().getSupportedPreviewSizes();
                // This 320x240 fallback is kept when no supported size qualifies.
                int previewHeight = 240;
                int previewWidth = 320;
                // prefer a preview size whose width lies between 1200 and 1400
                for (int i = 0; i < supportedSizes.size(); i++) {
                    // The bounds are strict. With 1280x720 and 1920x1080 supported, only 1280x720
                    // qualifies. If several sizes qualify, the last one in the list wins.
                    if (supportedSizes.get(i).width > 1200 && supportedSizes.get(i).width < 1400) {
                        previewHeight = supportedSizes.get(i).height;
                        previewWidth = supportedSizes.get(i).width;
                    }
                }
                if( previewWidth != 0 && previewHeight != 0 ) {
                    cameraParameters.setPreviewSize(previewWidth, previewHeight);
                }
                camera.setParameters(cameraParameters);
                camera.startPreview();
                // pictureCallback stays null until a surface has reached this point.
                pictureCallback = (data, cam) -> handlePictureData(data, cam);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Without a front camera (-1) nothing is opened and camera stays null, so later
                // takePicture calls do nothing.
                if (findFrontCameraId() != -1) {
                    camera = Camera.open(findFrontCameraId());
                    camera.setPreviewDisplay(holder);
                }
            } catch (IOException e) {
                // If attaching the preview display fails, the camera that was just opened is
                // released and cleared.
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {
                // Setting camera to null lets the next surfaceCreated open a camera afresh.
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns a new bitmap rotated by the given degrees. With 270, a 1280x720 image becomes
     * 720x1280. The filter flag smooths the resampling.
     */
    public static Bitmap rotateBitmap(Bitmap bm, float orientationDegree) {
        Matrix m = new Matrix();
        m.postRotate(orientationDegree);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                bm.getHeight(), m, true);
    }

    /**
     * Installed by surfaceChanged. takePicture passes it as the JPEG callback.
     */
    Camera.PictureCallback pictureCallback;

    /**
     * Landscape frames, whose height is smaller than their width, are turned 270 degrees. Portrait
     * frames are kept as they are. The id is the current time in day-month-year_hourminutesecond
     * form. It names the file, with a leading dot, and is stored through insertAlert together with
     * the path that saveBitmap returns.
     */
    private void saveCapturedPhoto() {
        if (capturedBitmap.getHeight() < capturedBitmap.getWidth()) {
            capturedBitmap = rotateBitmap(capturedBitmap, 270);
        }
        String photoId = new SimpleDateFormat("dd-MM-yyyy_HHmmss").format(new Date());
        String imagePath = saveBitmap(capturedBitmap, "." + photoId);
        imageStore.insertAlert("APP Lock", photoId, imagePath);
    }

    /**
     * Posts initSurfaceView to run 1000 ms later on the main thread.
     */
    private void scheduleCameraSetup() {
        new Handler(Looper.getMainLooper()).postDelayed(this::initSurfaceView, 1000);
    }

    private void startFingerprintListener() {
        // The same call is made in onStop and onDestroy. It runs here before initialize and
        // authenticate each time the listener starts.
        Reprint.cancelAuthentication();
        Reprint.initialize(this);
        Reprint.authenticate(new AuthenticationListener() {
            // failed fingerprint attempt
            @Override
            public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
                // Gives the same background colour and vibration as a wrong PIN but no shake or
                // reset. The failure also counts toward the shared photo counter.
                mainLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark2));
                vibrate();
                messageText.setText(getString(R.string.errormsg));
                if (prefs.getString(AppConstants.ALERT_ON_OFF, "false").equals("true")) {
                    failedAttempts++;
                    if (failedAttempts >= maxFailedAttempts) {
                        new TakePictureTask().execute();
                        failedAttempts = 0;
                    }
                }
            }

            // fingerprint accepted
            @Override
            public void onSuccess(int moduleTag) {
                vibrate();
                // Routes through the PIN check by copying the stored PIN into the entry, so a
                // fingerprint success follows the same path as typing the PIN.
                acceptEnteredPin();
            }
        });
    }

    /**
     * Colours the background with the dominant swatch of that app's icon. Missing extras throw a
     * NullPointerException here, which leaves the background black. An unknown package sets black
     * first. When the palette finds no dominant swatch, the earlier background stays.
     */
    private void applyIconBackground() {
        try {
            String appPackage = getIntent().getExtras().getString("APP_PACKAGE_NAME");
            Drawable iconDrawable = null;
            try {
                iconDrawable = getPackageManager().getApplicationIcon(appPackage);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                mainLayout.setBackgroundColor(Color.BLACK);
            }
            Palette.Swatch swatchColor = Palette.from(IconBitmapHelper.drawableToBitmap(iconDrawable)).generate().getDominantSwatch();
            if (swatchColor != null) {
                mainLayout.setBackgroundColor(swatchColor.getRgb());
            }
        } catch (NullPointerException e) {
            mainLayout.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Scans the cameras in index order and returns the first front-facing one, or -1 if there is
     * none. With a back camera at 0 and a front camera at 1, it returns 1.
     */
    private int findFrontCameraId() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pasword);
        // Back presses go to backPressCallback, registered against this activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);
        // Zero animation resources make the screen appear without a transition.
        overridePendingTransition(0, 0);
        imageStore = new DatabaseHelper(this);

        mainLayout = findViewById(R.id.Main_Layout1);
        keypadLayout = findViewById(R.id.linearLayout1);
        pinDisplay = findViewById(R.id.textView1);
        wrongPinText = findViewById(R.id.textView1WrongPIN);
        appIconView = findViewById(R.id.imageView1);
        fingerprintIcon = findViewById(R.id.fingerprint_icon);
        messageText = findViewById(R.id.textView2);
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        correctPin = prefs.getString(AppConstants.PASSWORD_KEY, "");
        // With no PIN stored, the user is sent to PIN setup. finish() does not end onCreate, so
        // the setup below still runs on this instance.
        if (correctPin.equals("")) {
            startActivity(new Intent(this, ActivityPINSetup.class));
            finish();
        }
        // Clears a flag in a separate preferences file. commit writes it synchronously.
        SharedPreferences firstLaunchCheck = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        if (firstLaunchCheck.getBoolean("my_first_timea", true)) {
            firstLaunchCheck.edit().putBoolean("my_first_timea", false).commit();
        }
        if (prefs.getString(AppConstants.WARNING_BACKGROUND, "false").equals("true")) {
            applyIconBackground();
        }
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            packageName = intentExtras.getString("APP_PACKAGE_NAME");
            // A null or empty package leaves appIconView unchanged.
            if (packageName != null && !packageName.equals("")) {
                try {
                    Drawable icon = getPackageManager().getApplicationIcon(packageName);
                    appIconView.setImageDrawable(icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        digitButton1 = findViewById(R.id.Button01);
        digitButton2 = findViewById(R.id.Button02);
        digitButton3 = findViewById(R.id.Button03);
        digitButton4 = findViewById(R.id.Button04);
        digitButton5 = findViewById(R.id.Button05);
        digitButton6 = findViewById(R.id.Button06);
        digitButton7 = findViewById(R.id.Button07);
        digitButton8 = findViewById(R.id.Button08);
        digitButton9 = findViewById(R.id.Button09);
        zeroDigitButton = findViewById(R.id.Button10);
        oneLayout = findViewById(R.id.layOne);
        twoLayout = findViewById(R.id.layTwo);
        threeLayout = findViewById(R.id.layThree);
        fourLayout = findViewById(R.id.layFour);
        fiveLayout = findViewById(R.id.layFive);
        sixLayout = findViewById(R.id.laySix);
        sevenLayout = findViewById(R.id.laySeven);
        eightLayout = findViewById(R.id.layEight);
        nineLayout = findViewById(R.id.layNine);
        zeroLayout = findViewById(R.id.layZero);
        backspaceLayout = findViewById(R.id.backspace);
        adLayout = findViewById(R.id.AD24);
        digitButton1.setTypeface(typeface);
        digitButton2.setTypeface(typeface);
        digitButton3.setTypeface(typeface);
        digitButton4.setTypeface(typeface);
        digitButton5.setTypeface(typeface);
        digitButton6.setTypeface(typeface);
        digitButton7.setTypeface(typeface);
        digitButton8.setTypeface(typeface);
        digitButton9.setTypeface(typeface);
        zeroDigitButton.setTypeface(typeface);
        // The digit handlers read the labels at press time, so a shuffled key still enters the
        // digit it shows.
        if (prefs.getString(AppConstants.RANDOM_KEYBOARD, "false").equals("true")) {
            shuffleDigitButtons();
        }
        try {
            if (prefs.getString(AppConstants.ALERT_ON_OFF, "false").equals("true")) {
                scheduleCameraSetup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bindForgotButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The listener starts here only when both the fingerprint flag and
            // FINGERPRINT_UNLOCK are "true". Their defaults are "false" and "true".
            String fpEnabled = prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "false");
            String fpUnlock = prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true");
            if (fpEnabled.equals("true")) {
                if (fpUnlock.equals("true")) {
                    startFingerprintListener();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only backspace gets a click listener here.
        backspaceLayout.setOnClickListener(view -> onBackspaceClicked(view));
    }

    private void acceptEnteredPin() {
        enteredPin = correctPin;
        checkEnteredPin();
    }

    /**
     * Empties both the entry and its display, shows wrongPinText and re-enables the digit layouts.
     */
    private void resetPinEntry() {
        try {
            enteredPin = "";
            pinDisplay.setText("");
            wrongPinText.setVisibility(View.VISIBLE);
            setKeypadClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the preview surface visible and attaches surfaceCallback. The camera is opened only
     * once the surface is actually created.
     */
    private void initSurfaceView() {
        surfaceView = findViewById(R.id.surfaceView);
        surfaceView.setVisibility(View.VISIBLE);
        surfaceHolder = surfaceView.getHolder();
        surfaceView.getHolder().addCallback(surfaceCallback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Goes home and removes this task, then starts the security-question screen from the
     * application context. That context is not an activity, so the start needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void openForgotPassword(View view) {
        goToHomeScreen();
        finishAndRemoveTask();
        Intent forgotPasswordIntent = new Intent(this, ActivitySecurityQuestionForget.class);
        forgotPasswordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        forgotPasswordIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getApplicationContext().startActivity(forgotPasswordIntent);
    }

    /**
     * Removes one character from the displayed text and copies the result back into enteredPin. An
     * empty or blank display is left alone.
     */
    private void onBackspaceClicked(View v) {
        String currentDisplay = pinDisplay.getText().toString();
        if (!currentDisplay.trim().isEmpty()) {
            String newDisplay = currentDisplay.substring(0, currentDisplay.length() - 1);
            pinDisplay.setText(newDisplay);
            enteredPin = newDisplay;
        }
    }

    /**
     * Does the same one-character delete, but works from enteredPin. Empty input does nothing. It
     * is public with one View parameter, the form that layout onClick handlers take.
     */
    public void BACK(View v) {
        if (enteredPin.length() > 0) {
            enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
            pinDisplay.setText(enteredPin);
        }
    }

    /**
     * Appends the label that key 9 currently shows, which is not 9 after a shuffle, then re-checks
     * the entry. The other digit handlers below follow the same steps for their own keys.
     */
    public void BNINE(View v) {
        String digit = digitButton9.getText().toString();
        enteredPin = enteredPin + digit;
        pinDisplay.setText(enteredPin);
        checkEnteredPin();
    }

    public void BEIGHT(View v) {
        String digit = digitButton8.getText().toString();
        enteredPin = enteredPin + digit;
        pinDisplay.setText(enteredPin);
        checkEnteredPin();
    }

    public void BSEVEN(View v) {
        String digit = digitButton7.getText().toString();
        enteredPin = enteredPin + digit;
        pinDisplay.setText(enteredPin);
        checkEnteredPin();
    }

    public void BSIX(View v) {
        String digit = digitButton6.getText().toString();
        enteredPin = enteredPin + digit;
        pinDisplay.setText(enteredPin);
        checkEnteredPin();
    }

    public void BFIVE(View v) {
        String digit = digitButton5.getText().toString();
        enteredPin = enteredPin + digit;
        pinDisplay.setText(enteredPin);
        checkEnteredPin();
    }

    public void BFOUR(View v) {
        String digit = digitButton4.getText().toString();
        enteredPin = enteredPin + digit;
        pinDisplay.setText(enteredPin);
        checkEnteredPin();
    }

    public void BTHREE(View v) {
        String digit = digitButton3.getText().toString();
        enteredPin = enteredPin + digit;
        pinDisplay.setText(enteredPin);
        checkEnteredPin();
    }

    public void BTWO(View v) {
        String digit = digitButton2.getText().toString();
        enteredPin = enteredPin + digit;
        pinDisplay.setText(enteredPin);
        checkEnteredPin();
    }

    public void BONE(View v) {
        String digit = digitButton1.getText().toString();
        enteredPin = enteredPin + digit;
        pinDisplay.setText(enteredPin);
        checkEnteredPin();
    }

    public void BZERO(View v) {
        String digit = zeroDigitButton.getText().toString();
        enteredPin = enteredPin + digit;
        pinDisplay.setText(enteredPin);
        checkEnteredPin();
    }

    /**
     * Gives each key a distinct label. The pool starts as "0" to "9", and each pick is removed by
     * value, so the pool shrinks 10, 9 and so on down to 1 and no digit repeats. The index
     * (int)(Math.random() * size) lies in 0 to size-1. With 10 labels left and a random value of
     * 0.37, the index is 3, which picks "3".
     */
    private void shuffleDigitButtons() {
        ArrayList<String> digits = new ArrayList<>();
        for (int i = 0; i < 10; i++) digits.add(i + "");
        String randomDigit = digits.get((int) (Math.random() * digits.size()));
        digits.remove(randomDigit);
        digitButton1.setText(randomDigit);
        randomDigit = digits.get((int) (Math.random() * digits.size()));
        digits.remove(randomDigit);
        digitButton2.setText(randomDigit);
        randomDigit = digits.get((int) (Math.random() * digits.size()));
        digits.remove(randomDigit);
        digitButton3.setText(randomDigit);
        randomDigit = digits.get((int) (Math.random() * digits.size()));
        digits.remove(randomDigit);
        digitButton4.setText(randomDigit);
        randomDigit = digits.get((int) (Math.random() * digits.size()));
        digits.remove(randomDigit);
        digitButton5.setText(randomDigit);
        randomDigit = digits.get((int) (Math.random() * digits.size()));
        digits.remove(randomDigit);
        digitButton6.setText(randomDigit);
        randomDigit = digits.get((int) (Math.random() * digits.size()));
        digits.remove(randomDigit);
        digitButton7.setText(randomDigit);
        randomDigit = digits.get((int) (Math.random() * digits.size()));
        digits.remove(randomDigit);
        digitButton8.setText(randomDigit);
        randomDigit = digits.get((int) (Math.random() * digits.size()));
        digits.remove(randomDigit);
        digitButton9.setText(randomDigit);
        randomDigit = digits.get((int) (Math.random() * digits.size()));
        digits.remove(randomDigit);
        // Only one value remains at this point, so the zero key gets it.
        zeroDigitButton.setText(randomDigit);
    }

    /**
     * Connects the forgot button to openForgotPassword. An IllegalArgumentException is only
     * printed.
     */
    public void bindForgotButton() {
        try {
            ImageView button = findViewById(R.id.Button12);
            button.setOnClickListener(this::openForgotPassword);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the preview before capturing, because Camera needs a running preview to take a
     * picture. Nothing happens while camera is null.
     */
    private void takePicture() {
        try {
            if (camera != null) {
                camera.startPreview();
                camera.takePicture(null, null, pictureCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A 50 ms one-shot at default amplitude, used on PIN and fingerprint failures and on
     * fingerprint success.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    private void playShakeAnimation() {
        Animation shakeAnim = AnimationUtils.loadAnimation(ActivityLoginMain.this, R.anim.shake);
        pinDisplay.startAnimation(shakeAnim);
    }

    /**
     * Starts the capture from doInBackground. The photo itself arrives later through
     * pictureCallback.
     */
    private class TakePictureTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            takePicture();
            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Saves the photo and writes its row in the background, then closes imageStore on the main
     * thread.
     */
    private class SavePhotoTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            saveCapturedPhoto();
            return "";
        }

        @Override
        protected void onPostExecute(String msg) {
            imageStore.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Asks ActivityManager to bring this activity's task back to the front whenever the
            // activity pauses. Failures are only printed.
            activityManager.moveTaskToFront(getTaskId(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so on first start both onCreate and onResume post
            // initSurfaceView.
            if (prefs.getString(AppConstants.ALERT_ON_OFF, "false").equals("true")) {
                scheduleCameraSetup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String fpEnabled = prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "false");
            // Reads the same FINGERPRINT_UNLOCK key as onCreate. When both flags are "true", the
            // listener starts again on every resume and the fingerprint hint is shown.
            String fpUnlock = prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true");
            if (fpEnabled.equals("true")) {
                if (fpUnlock.equals("true")) {
                    startFingerprintListener();
                    fingerprintIcon.setVisibility(View.VISIBLE);
                    messageText.setText(getString(R.string.use_fingerprint_or_enter_pin));
                    fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_white_48dp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Stops fingerprint scanning once the screen is no longer visible. onResume starts it
            // again.
            Reprint.cancelAuthentication();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Reprint.cancelAuthentication();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
