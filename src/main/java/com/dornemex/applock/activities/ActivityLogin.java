/*
 * Shows a PIN keypad, with optional fingerprint unlock, and closes every activity of its affinity
 * once the stored PIN is matched. Each key handler appends that key's current label to enteredPin
 * and calls checkPin. When the entry reaches the stored length without matching, checkPin flashes,
 * vibrates and shakes the display, locks the digit keys for 500 ms and counts the failure. When
 * the alert preference is "true", a front-camera preview is set up after a 1 s delay, and each
 * attemptLimit-th counted failure from the keypad or the fingerprint reader takes a picture. That
 * picture is decoded, turned upright if landscape, written by the base class and logged through
 * DatabaseHelper on a background task. PIN, attempt and camera state are fields shared by UI
 * callbacks, delayed handlers and AsyncTasks.
 */
package com.dornemex.applock.activities;

import android.Manifest;
import android.app.ActivityManager;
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

import unnamed.PlotColor;

/**
 * Implements the permission-result callback so that request codes 100 and 101 are answered in
 * onRequestPermissionsResult.
 */
public class ActivityLogin extends ActivityLoginBase implements ActivityCompat.OnRequestPermissionsResultCallback {

    // ─── Runtime state ────────────────────────────────────────────────────────
    String          correctPin  = "";
    /**
     * Digits typed so far, compared with correctPin after every key press and cleared by
     * resetPinInput.
     */
    String          enteredPin  = "";
    /**
     * Counted only while the alert flag is "true", shared by keypad and fingerprint failures, and
     * reset to 0 whenever a picture is triggered.
     */
    int             attemptCount = 0;
    /**
     * With 3, the 3rd, 6th, 9th and later counted failures each trigger a picture.
     */
    int             attemptLimit = 3;

    /**
     * Taken from the APP_PACKAGE_NAME extra and used only to show that app's icon.
     */
    String          targetPackage = "";

    // ─── Camera state ─────────────────────────────────────────────────────────
    private Camera                  camera;
    private SurfaceView             surfaceView;
    private SurfaceHolder           surfaceHolder;
    private Camera.Parameters       cameraParameters;
    private Bitmap                  capturedBitmap;
    /**
     * Assigned in surfaceChanged, so it stays null until the preview surface has been sized.
     */
    Camera.PictureCallback          pictureCallback;

    // ─── Helpers & preferences ────────────────────────────────────────────────
    DatabaseHelper photoSaver;
    SharedPreferences              prefs;

    // ─── Back-press interceptor ───────────────────────────────────────────────
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            onBackToHome();
        }
    };

    // ─── Views ────────────────────────────────────────────────────────────────
    TextView     pinDisplay;
    TextView     errorText;
    TextView     wrongPinText;
    LinearLayout keypadLayout;
    public RelativeLayout mainLayout;
    RelativeLayout backspaceLayout;
    RelativeLayout adLayout;
    TextView       digit0, digit1, digit2, digit3, digit4,
                   digit5, digit6, digit7, digit8, digit9;
    RelativeLayout digit1Layout, digit2Layout, digit3Layout,
                   digit4Layout, digit5Layout, digit6Layout,
                   digit7Layout, digit8Layout, digit9Layout,
                   digit0Layout;
    ImageView      appIcon;
    ImageView      fingerprintIcon;
    Typeface       typeface;

    // ─── Camera surface callbacks ─────────────────────────────────────────────

    SurfaceHolder.Callback cameraCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Only a front-facing camera is opened; without one, camera stays null, and
                // surfaceChanged's calls on it throw into its catch, which prints the stack trace.
                if (findFrontCameraId() != -1) {
                    camera = Camera.open(findFrontCameraId());
                    camera.setPreviewDisplay(holder);
                }
            } catch (IOException e) {
                // If the preview display cannot be attached, the opened camera is released so the
                // device is not held.
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            try {
                cameraParameters = camera.getParameters();

                // Pick a preview resolution whose width is in the 1200–1400 px range
                List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
                int selectedWidth  = 320;
                int selectedHeight = 240;
                for (int i = 0; i < sizes.size(); i++) {
                    if (sizes.get(i).width > 1200 && sizes.get(i).width < 1400) {
                        selectedHeight = sizes.get(i).height;
                        selectedWidth  = sizes.get(i).width;
                    }
                }

                if (selectedWidth != 0 && selectedHeight != 0) {
                    cameraParameters.setPreviewSize(selectedWidth, selectedHeight);
                }
                camera.setParameters(cameraParameters);
                // The preview must be running before takePicture can capture a frame.
                camera.startPreview();

                // Decodes the captured JPEG and saves it in the background
                pictureCallback = (bytes, cam) -> {
                    // Stored in a shared field that savePhoto reads from the SavePhotoTask thread.
                    capturedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    new SavePhotoTask().execute();
                };

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {
                // The null check covers the case where no front camera was found and the case
                // where preview setup failed.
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

    // ─── Keypad helpers ───────────────────────────────────────────────────────

    /** Enables or disables all numeric keys. */
    private void setKeypadClickable(boolean clickable) {
        // Only the ten digit layouts are toggled; the backspace layout stays clickable, so digits
        // can still be removed during the 500 ms lock.
        digit1Layout.setClickable(clickable);
        digit2Layout.setClickable(clickable);
        digit3Layout.setClickable(clickable);
        digit4Layout.setClickable(clickable);
        digit5Layout.setClickable(clickable);
        digit6Layout.setClickable(clickable);
        digit7Layout.setClickable(clickable);
        digit8Layout.setClickable(clickable);
        digit9Layout.setClickable(clickable);
        digit0Layout.setClickable(clickable);
        digit1Layout.setClickable(clickable);
    }

    // ─── PIN logic ────────────────────────────────────────────────────────────

    private void checkPin() {
        // Called after every key press and by acceptFingerprint; the wrong-PIN text is hidden
        // before the entry is judged.
        wrongPinText.setVisibility(View.GONE);

        // On a match, finishAffinity closes every activity of this affinity, and the zero
        // transition suppresses the closing animation.
        if (enteredPin.equals(correctPin)) {
            setKeypadClickable(true);
            pinDisplay.setVisibility(View.INVISIBLE);
            wrongPinText.setVisibility(View.VISIBLE);
            wrongPinText.setText(getResources().getString(R.string.loading));
            finishAffinity();
            overridePendingTransition(0, 0);

        } else if (enteredPin.length() == correctPin.length()) {
            mainLayout.setBackgroundColor(
                    getResources().getColor(R.color.colorPrimaryDark2));
            vibrate();
            shakeIndicator();
            setKeypadClickable(false);
            // After 500 ms, resetPinInput clears the entry and re-enables the digit keys.
            new Handler(Looper.getMainLooper()).postDelayed(this::resetPinInput, 500);

            // Failures are counted toward a picture only while intruder alerts are on.
            if (prefs.getString(AppConstants.ALERT_ON_OFF, "false").equals("true")) {
                attemptCount++;
                if (attemptCount >= attemptLimit) {
                    // The counter resets even when no camera is ready, because takePicture
                    // silently skips a null camera.
                    new TakePictureTask().execute();
                    attemptCount = 0;
                }
            }
            // Unlike the other flags, WARNING defaults to "true", so the beep plays unless it has
            // been explicitly turned off.
            if (prefs.getString(AppConstants.WARNING, "true").equals("true")) {
                try {
                    ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                    toneGen.startTone(ToneGenerator.TONE_PROP_BEEP2);
                    // The generator holds native audio resources: released once the beep has played.
                    new Handler(Looper.getMainLooper()).postDelayed(toneGen::release, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ─── Intruder photo helpers ───────────────────────────────────────────────

    private void requestCameraPermission() {
        // Request code 100 routes the user's answer back into case 100 of
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
        }
    }

    /** Rotates a bitmap by the given angle (degrees). Used to correct front-camera orientation. */
    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        // The rotation is about the origin, and createBitmap re-fits the result, so a 270° turn of
        // a 1280x720 bitmap yields a 720x1280 bitmap.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void savePhoto() {
        // Landscape frames are turned 270° into portrait; portrait frames are kept as they are.
        if (capturedBitmap.getHeight() < capturedBitmap.getWidth()) {
            capturedBitmap = rotateBitmap(capturedBitmap, 270);
        }
        // The pattern day-month-year_hourminutesecond has one-second resolution, so two captures
        // in the same second share a name, and saveBitmap deletes the earlier file.
        String timestamp = new SimpleDateFormat("dd-MM-yyyy_HHmmss").format(new Date());
        // The file name is the timestamp prefixed with a dot.
        String filePath  = saveBitmap(capturedBitmap, "." + timestamp);
        // Runs on the AsyncTask thread and records the label, the timestamp and the absolute path
        // returned by saveBitmap.
        photoSaver.insertAlert("APP Lock", timestamp, filePath);
    }

    // ─── Camera / surface helpers ─────────────────────────────────────────────

    private void scheduleCameraSetup() {
        // Both onCreate and onResume call this, so each resume schedules another setupSurface one
        // second later on the main looper.
        new Handler(Looper.getMainLooper()).postDelayed(this::setupSurface, 1000);
    }

    // ─── Fingerprint helpers ──────────────────────────────────────────────────

    private void startFingerprintListener() {
        // The previous listener is cancelled first because onCreate and onResume both start
        // authentication.
        Reprint.cancelAuthentication();
        Reprint.initialize(this);
        Reprint.authenticate(new AuthenticationListener() {
            @Override
            public void onFailure(AuthenticationFailureReason failureReason, boolean fatal,
                                  CharSequence errorMessage, int moduleTag, int errorCode) {
                // Every failure shows the same error text; the fatal flag and the library's
                // message are not used.
                errorText.setText(getString(R.string.errormsg));
                // Fingerprint failures feed the same counter and limit as wrong PINs.
                if (prefs.getString(AppConstants.ALERT_ON_OFF, "false").equals("true")) {
                    attemptCount++;
                    if (attemptCount >= attemptLimit) {
                        new TakePictureTask().execute();
                        attemptCount = 0;
                    }
                }
            }

            @Override
            public void onSuccess(int moduleTag) {
                vibrate();
                // Success reuses the PIN path rather than unlocking separately.
                acceptFingerprint();
            }
        });
    }

    // ─── UI helpers ───────────────────────────────────────────────────────────

    /** Tints the main layout with the dominant colour of the locked app's icon. */
    private void applyIconColor() {
        try {
            // Missing extras raise a NullPointerException, which the outer catch turns into a
            // black background.
            String packageName = getIntent().getExtras().getString("APP_PACKAGE_NAME");
            Drawable icon;
            try {
                PackageManager pm = getPackageManager();
                icon = pm.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // An uninstalled package also falls back to black before the null icon is passed
                // on.
                mainLayout.setBackgroundColor(Color.BLACK);
                icon = null;
            }
            Bitmap bmp = IconBitmapHelper.drawableToBitmap(icon);
            Palette.Swatch swatch = Palette.from(bmp).generate().getDominantSwatch();
            // The dominant colour of the icon is used; when Palette finds no swatch, the
            // background is left unchanged.
            if (swatch != null) mainLayout.setBackgroundColor(swatch.getRgb());
        } catch (NullPointerException e) {
            mainLayout.setBackgroundColor(Color.BLACK);
        }
    }

    /** Returns the camera ID of the front-facing camera, or -1 if not found. */
    private int findFrontCameraId() {
        // The first front-facing camera in the system's enumeration order is returned.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return i;
        }
        return -1;
    }

    // ─── Interactive feedback helpers ─────────────────────────────────────────

    /** Fills the PIN with the correct value after fingerprint success. */
    private void acceptFingerprint() {
        // Setting the entry equal to the stored PIN makes checkPin take its success branch.
        enteredPin = correctPin;
        checkPin();
    }

    /** Clears the PIN display after a wrong entry so the user can retry. */
    private void resetPinInput() {
        // Runs 500 ms after a wrong entry; wrongPinText is left visible here.
        try {
            enteredPin = "";
            pinDisplay.setText("");
            wrongPinText.setVisibility(View.VISIBLE);
            setKeypadClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupSurface() {
        surfaceView = findViewById(R.id.surfaceView);
        // Making the view visible lets the system create its surface, which triggers
        // cameraCallback.surfaceCreated.
        surfaceView.setVisibility(View.VISIBLE);
        surfaceHolder = surfaceView.getHolder();
        surfaceView.getHolder().addCallback(cameraCallback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /** Launches ActivitySecurityQuestionForget in a new task without animation. */
    private void startForgotActivity() {
        // The start goes through the application context after this activity has finished, which
        // is why FLAG_ACTIVITY_NEW_TASK is set.
        final Intent intent = new Intent(this, ActivitySecurityQuestionForget.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getApplicationContext().startActivity(intent);
    }

    /** "Forgot PIN" button (Button12) OnClickListener handler. */
    private void onForgotClicked(View v) {
        // This activity is finished before the 1 s delayed start, so ActivitySecurityQuestionForget
        // opens in a new task.
        onBackToHome();
        // onBackToHome has already finished this activity; finishAffinity also closes the other
        // activities of its affinity.
        finishAffinity();
        new Handler(Looper.getMainLooper()).postDelayed(this::startForgotActivity, 1000);
    }

    /** Backspace RelativeLayout OnClickListener handler — removes the last digit from the PIN. */
    private void onBackspaceClicked(View v) {
        // The displayed text is read instead of enteredPin; the two are kept equal by the key
        // handlers, and for example "123" becomes "12".
        String currentPin = pinDisplay.getText().toString();
        if (!currentPin.trim().isEmpty()) {
            String updated = currentPin.substring(0, currentPin.length() - 1);
            pinDisplay.setText(updated);
            enteredPin = updated;
        }
    }

    /** Assigns the digits 0–9 to the keys in random order. */
    private void shuffleDigitLabels() {
        // The labels "0" through "9" are drawn without replacement, so each key gets a distinct
        // label: 10 choices for the first key, then 9, and finally 1 for the last.
        ArrayList<String> digits = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            digits.add(i + "");
        }

        // Math.random() is in [0, 1), so multiplying by the size yields an index from 0 to size-1.
        int idx = (int) (Math.random() * digits.size());
        String oneStr = digits.get(idx);
        // remove(Object) removes by value, which takes the drawn label out of the pool.
        digits.remove(oneStr);
        digit1.setText(oneStr);

        idx = (int) (Math.random() * digits.size());
        oneStr = digits.get(idx);
        digits.remove(oneStr);
        digit2.setText(oneStr);

        idx = (int) (Math.random() * digits.size());
        oneStr = digits.get(idx);
        digits.remove(oneStr);
        digit3.setText(oneStr);

        idx = (int) (Math.random() * digits.size());
        oneStr = digits.get(idx);
        digits.remove(oneStr);
        digit4.setText(oneStr);

        idx = (int) (Math.random() * digits.size());
        oneStr = digits.get(idx);
        digits.remove(oneStr);
        digit5.setText(oneStr);

        idx = (int) (Math.random() * digits.size());
        oneStr = digits.get(idx);
        digits.remove(oneStr);
        digit6.setText(oneStr);

        idx = (int) (Math.random() * digits.size());
        oneStr = digits.get(idx);
        digits.remove(oneStr);
        digit7.setText(oneStr);

        idx = (int) (Math.random() * digits.size());
        oneStr = digits.get(idx);
        digits.remove(oneStr);
        digit8.setText(oneStr);

        idx = (int) (Math.random() * digits.size());
        oneStr = digits.get(idx);
        digits.remove(oneStr);
        digit9.setText(oneStr);

        idx = (int) (Math.random() * digits.size());
        oneStr = digits.get(idx);
        digits.remove(oneStr);
        // Only one label remains at this point, so index 0 is always chosen.
        digit0.setText(oneStr);
    }

    private void takePicture() {
        try {
            if (camera != null) {
                // The preview is restarted because the Camera API stops it after each capture.
                camera.startPreview();
                // The JPEG arrives later in pictureCallback, which starts SavePhotoTask.
                camera.takePicture(null, null, pictureCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // A 50 ms pulse at the default amplitude, used for both a wrong PIN and a fingerprint
        // success.
        vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    /** Plays the shake animation on the PIN display after an incorrect attempt. */
    private void shakeIndicator() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        pinDisplay.startAnimation(shake);
    }

    // ─── Key click listeners (XML onClick targets) ────────────────────────────

    /** Backspace — removes the last digit from the entered PIN. */
    public void BACK(View view) {
        // Does nothing when the entry is empty, and keeps the display equal to enteredPin.
        if (enteredPin.length() > 0) {
            enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
            pinDisplay.setText(enteredPin);
        }
    }

    /** Key 8 — appends its label to the entered PIN. */
    public void BEIGHT(View view) {
        // The key's current label is appended, not its position, so when the keyboard is shuffled
        // this key may type another digit.
        enteredPin = enteredPin + digit8.getText().toString();
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    /** Key 5 — appends its label to the entered PIN. */
    public void BFIVE(View view) {
        enteredPin = enteredPin + digit5.getText().toString();
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    /** Key 4 — appends its label to the entered PIN. */
    public void BFOUR(View view) {
        enteredPin = enteredPin + digit4.getText().toString();
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    /** Key 9 — appends its label to the entered PIN. */
    public void BNINE(View view) {
        enteredPin = enteredPin + digit9.getText().toString();
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    /** Key 1 — appends its label to the entered PIN. */
    public void BONE(View view) {
        enteredPin = enteredPin + digit1.getText().toString();
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    /** Key 7 — appends its label to the entered PIN. */
    public void BSEVEN(View view) {
        enteredPin = enteredPin + digit7.getText().toString();
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    /** Key 6 — appends its label to the entered PIN. */
    public void BSIX(View view) {
        enteredPin = enteredPin + digit6.getText().toString();
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    /** Key 3 — appends its label to the entered PIN. */
    public void BTHREE(View view) {
        enteredPin = enteredPin + digit3.getText().toString();
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    /** Key 2 — appends its label to the entered PIN. */
    public void BTWO(View view) {
        enteredPin = enteredPin + digit2.getText().toString();
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    /** Key 0 — appends its label to the entered PIN. */
    public void BZERO(View view) {
        enteredPin = enteredPin + digit0.getText().toString();
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    // ─── Setup helpers ────────────────────────────────────────────────────────

    /** Sets the OnClickListener for the Forgot PIN button (Button12). */
    public void setupButton12Listener() {
        try {
            ImageView btn = (ImageView) findViewById(R.id.Button12);
            // The lambda forwards the clicked view to onForgotClicked.
            btn.setOnClickListener(v -> onForgotClicked(v));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /** Sends the device to the home screen (used to dismiss the PIN screen). */
    public void onBackToHome() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        // CATEGORY_HOME targets the launcher, and finish removes this activity.
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        finish();
    }

    // ─── Activity lifecycle ───────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pasword);
        // Zero transitions suppress the opening animation.
        this.overridePendingTransition(0, 0);

        // Bound to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        photoSaver = new DatabaseHelper(this);
        mainLayout = findViewById(R.id.Main_Layout1);
        keypadLayout = findViewById(R.id.linearLayout1);

        PlotColor.PlotColor(this, mainLayout, keypadLayout);

        pinDisplay = (TextView) findViewById(R.id.textView1);
        wrongPinText = (TextView) findViewById(R.id.textView1WrongPIN);
        appIcon = (ImageView) findViewById(R.id.imageView1);
        fingerprintIcon = (ImageView) findViewById(R.id.fingerprint_icon);
        errorText = (TextView) findViewById(R.id.textView2);

        // Flags are stored as the strings "true"/"false", not booleans.
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
        // An empty string is the default when no PIN has been stored.
        correctPin = prefs.getString(AppConstants.PASSWORD_KEY, "");

        if (correctPin.equals("")) {
            startActivity(new Intent(this, ActivityPINSetup.class));
            // finish() does not return from onCreate, so the remaining setup still runs on this
            // finishing activity.
            finish();
        }

        if (prefs.getString(AppConstants.WARNING_BACKGROUND, "false").equals("true")) {
            // The background is tinted by the locked app's icon only when this flag is "true".
            applyIconColor();
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            targetPackage = extras.getString("APP_PACKAGE_NAME");
            // A null or empty package name skips the icon.
            if (targetPackage != null && !targetPackage.equals("")) {
                try {
                    Drawable icon = getPackageManager().getApplicationIcon(targetPackage);
                    appIcon.setImageDrawable(icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        digit1 = (TextView) findViewById(R.id.Button01);
        digit2 = (TextView) findViewById(R.id.Button02);
        digit3 = (TextView) findViewById(R.id.Button03);
        digit4 = (TextView) findViewById(R.id.Button04);
        digit5 = (TextView) findViewById(R.id.Button05);
        digit6 = (TextView) findViewById(R.id.Button06);
        digit7 = (TextView) findViewById(R.id.Button07);
        digit8 = (TextView) findViewById(R.id.Button08);
        digit9 = (TextView) findViewById(R.id.Button09);
        digit0 = (TextView) findViewById(R.id.Button10);

        digit1Layout = (RelativeLayout) findViewById(R.id.layOne);
        digit2Layout = (RelativeLayout) findViewById(R.id.layTwo);
        digit3Layout = (RelativeLayout) findViewById(R.id.layThree);
        digit4Layout = (RelativeLayout) findViewById(R.id.layFour);
        digit5Layout = (RelativeLayout) findViewById(R.id.layFive);
        digit6Layout = (RelativeLayout) findViewById(R.id.laySix);
        digit7Layout = (RelativeLayout) findViewById(R.id.laySeven);
        digit8Layout = (RelativeLayout) findViewById(R.id.layEight);
        digit9Layout = (RelativeLayout) findViewById(R.id.layNine);
        digit0Layout = (RelativeLayout) findViewById(R.id.layZero);
        backspaceLayout = (RelativeLayout) findViewById(R.id.backspace);
        adLayout = (RelativeLayout)       findViewById(R.id.AD24);

        digit1.setTypeface(typeface);
        digit2.setTypeface(typeface);
        digit3.setTypeface(typeface);
        digit4.setTypeface(typeface);
        digit5.setTypeface(typeface);
        digit6.setTypeface(typeface);
        digit7.setTypeface(typeface);
        digit8.setTypeface(typeface);
        digit9.setTypeface(typeface);
        digit0.setTypeface(typeface);

        // The labels are shuffled once per creation; onResume does not reshuffle them.
        if (prefs.getString(AppConstants.RANDOM_KEYBOARD, "false").equals("true")) {
            shuffleDigitLabels();
        }

        try {
            // The camera is prepared only when intruder alerts are enabled.
            if (prefs.getString(AppConstants.ALERT_ON_OFF, "false").equals("true")) {
                scheduleCameraSetup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            setupButton12Listener();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Fingerprint unlock needs both flags; FINGERPRINT_UNLOCK defaults to "true".
            if (prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "false").equals("true")
                    && prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true").equals("true")) {
                startFingerprintListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Backspace key removes the last digit
        backspaceLayout.setOnClickListener(v -> onBackspaceClicked(v));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any pending fingerprint authentication is cancelled when the activity is destroyed.
            Reprint.cancelAuthentication();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
            // Each time the activity pauses, its task is asked to return to the front; any
            // exception is printed and ignored.
            am.moveTaskToFront(getTaskId(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // Each request asks for a single permission, so index 0 is its result; an interrupted
                // request delivers none, counted as a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getResources().getString(R.string.cameraintruder), Toast.LENGTH_SHORT).show();
                }
                break;
            case 101:
                // Only a grant for code 101 goes on to request the camera and create the photo
                // folders.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                    // Creates the two-level photo folder ahead of the first capture.
                    ensureDirectories();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.storagecamneed),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // This repeats the camera and fingerprint setup from onCreate, so a fresh launch runs
            // both twice; the second fingerprint start cancels the first.
            if (prefs.getString(AppConstants.ALERT_ON_OFF, "false").equals("true")) {
                scheduleCameraSetup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "false").equals("true")
                    && prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true").equals("true")) {
                startFingerprintListener();
                // The fingerprint icon and hint are shown only here, on resume.
                fingerprintIcon.setVisibility(View.VISIBLE);
                errorText.setText(getString(R.string.use_fingerprint_or_enter_pin));
                fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_white_48dp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // onStop cancels the reader and onResume restarts it, so the sensor is idle while the
            // screen is hidden.
            Reprint.cancelAuthentication();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ─── Inner AsyncTasks ─────────────────────────────────────────────────────

    private class SavePhotoTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Decoding, rotating, writing and the database insert all run on the background
            // thread.
            savePhoto();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the insert.
            photoSaver.close();
        }
    }

    private class TakePictureTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs takePicture off the main thread; the returned string is not used, since
            // onPostExecute is empty.
            takePicture();
            return getString(R.string.done);
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
