/*
 * Shows a lock screen over a protected app and lets the user through only on the stored pattern
 * or, when preferences allow, a fingerprint. Either success sets
 * ServiceWindowChangeDetecting.skipLockCheck and removes the task. The isStealthModeEnabled
 * override also wires the views, loads preferences into pref, colours the background and starts
 * the fingerprint listener, and later methods such as onResume depend on that setup. When intruder
 * alerts are "true", onResume schedules a front camera preview, and every third wrong pattern
 * takes a picture that is saved as a JPEG under the app's files directory and logged through
 * DatabaseHelper. Back presses and forgot-password clicks send the user to the home screen rather
 * than to the locked app.
 */
package com.dornemex.applock.patternlockactivities;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dornemex.applock.ServiceWindowChangeDetecting;
import com.dornemex.applock.activities.ActivitySecurityQuestionForget;
import com.dornemex.applock.help.IconBitmapHelper;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;
import com.dornemex.applockfinger.R;
import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

/**
 * Extends the library's pattern confirmation screen and implements the permission result callback,
 * so camera permission answers arrive in onRequestPermissionsResult.
 */
public class ConfirmPatternActivity extends me.zhanghai.android.patternlock.ConfirmPatternActivity implements ActivityCompat
        .OnRequestPermissionsResultCallback {
    ImageView fingeprintImg;
    public LinearLayout Main_Layout;
    private Camera camera;
    private Camera.Parameters cmparams;
    /**
     * Decoded capture handed from the picture callback to SavePhotoTask; each new picture
     * overwrites it.
     */
    private Bitmap finalbmp;
    /**
     * Assigned in isStealthModeEnabled and read in onResume; before that assignment it is null,
     * and the resulting exception is caught and logged there.
     */
    SharedPreferences pref;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Assigned only in surfaceChanged, after the preview starts; takePhoto passes whatever value
     * it holds to takePicture.
     */
    Camera.PictureCallback PictureCallback;
    DatabaseHelper appModelTableHandler;
    /**
     * Registered in onCreate so that Back opens the home screen instead of only closing this
     * screen.
     */
    private final OnBackPressedCallback mBackPressCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            goToHome();
        }
    };
    /**
     * Counts wrong patterns since the last capture, only while intruder alerts are on. Failures 1
     * and 2 do nothing; failure 3 captures and resets the count to 0.
     */
    int failed_count = 0;
    int set_attempts_after = 3;

    /**
     * Requests the camera with request code 100 only when it is not yet granted;
     * onRequestPermissionsResult handles the answer.
     */
    private void AskPermission() {
        if (ContextCompat.checkSelfPermission(
                ConfirmPatternActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
        }
    }

    private void scheduleCameraSetup() {
        // Waits one second before attaching the surface callback, so the camera opens only after
        // that delay; the main-looper handler runs initCameraSurface on the UI thread, where view
        // lookups are allowed.
        new Handler(Looper.getMainLooper()).postDelayed(this::initCameraSurface, 1000);
    }

    /**
     * Creates the hidden folder first and then the alerts folder inside it; mkdir makes only one
     * level, so this order is required, and existing folders are left as they are.
     */
    private void createPhotoDirectories() {
        if (!new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN).exists()) {
            new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN).mkdir();
        }
        if (!new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER)
                .exists()) {
            new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER).mkdir();
        }
    }

    private void startFingerprintListener() {
        // Cancels any authentication still running from an earlier call before initialising
        // Reprint and starting a new one.
        Reprint.cancelAuthentication();
        Reprint.initialize(this);

        Reprint.authenticate(new AuthenticationListener() {
            @Override
            public void onFailure(AuthenticationFailureReason failureReason,
                          boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
                // Every failure, fatal or not, only replaces the prompt text; the pattern stays
                // usable.
                mMessageText.setText(getString(R.string.errormsg));
            }

            @Override
            public void onSuccess(int moduleTag) {
                vibrate();
                // Same flag isPatternCorrect sets on a match, so a fingerprint unlocks exactly as
                // a correct pattern does.
                ServiceWindowChangeDetecting.skipLockCheck = true;

                finishAndRemoveTask();
                overridePendingTransition(0, 0);
            }
        });
    }

    private void applyAppIconColor() {
        // A missing extras bundle throws NullPointerException, which the outer catch turns into a
        // black background.
        try {
            Bundle bundle = getIntent().getExtras();
            String packageName = bundle.getString("APP_PACKAGE_NAME");
            Drawable icon = null;
            try {
                icon = getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Main_Layout.setBackgroundColor(Color.BLACK);
            }
            // Uses the dominant colour of the locked app's icon; when Palette finds no dominant
            // swatch, the background is left unchanged.
            Palette.Swatch textSwatch = Palette.from(IconBitmapHelper.drawableToBitmap(icon)).generate().getDominantSwatch();
            if (textSwatch != null) {
                Main_Layout.setBackgroundColor(textSwatch.getRgb());
            }
        } catch (NullPointerException e) {
            Main_Layout.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Returns the index of the first front-facing camera, or -1 when the device has none;
     * surfaceCreated relies on that -1.
     */
    private int findFrontfacingCamera() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Ties the camera to the surface: it is opened when the surface is created, configured and
     * previewed when it changes, and released when it is destroyed.
     */
    SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            try {
                cmparams = camera.getParameters();
                List<Camera.Size> previewSizes = camera.getParameters()
                        .getSupportedPreviewSizes();
                int appropriate_width = 320;
                int appropriate_height = 240;
                // Keeps the last supported preview width strictly between 1200 and 1400, together
                // with its height; if none qualifies, the 320x240 default stays. For 1920x1080,
                // 1280x720 and 640x480, the result is 1280x720.
                for (int count = 0; count < previewSizes.size(); count++) {
                    if (previewSizes.get(count).width > 1200 && previewSizes.get(count).width < 1400) {
                        appropriate_width = previewSizes.get(count).width;
                        appropriate_height = previewSizes.get(count).height;
                    }
                }
                if (appropriate_width != 0 && appropriate_height != 0) {
                    cmparams.setPreviewSize(appropriate_width, appropriate_height);
                }
                camera.setParameters(cmparams);
                camera.startPreview();
                // The callback decodes the JPEG bytes into finalbmp and hands saving to a
                // background task.
                PictureCallback = (data, camera1) -> {
                    finalbmp = BitmapFactory
                            .decodeByteArray(data, 0,
                                    data.length);
                    new SavePhotoTask().execute();
                };
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Opens a camera only when a front camera exists; otherwise camera stays null and
                // takePhoto does nothing.
                if (findFrontfacingCamera() != -1) {
                    camera = Camera.open(findFrontfacingCamera());
                    camera.setPreviewDisplay(holder);
                }
            } catch (IOException exception) {
                // If the preview display cannot be set, the camera is released and cleared so that
                // no later step uses it.
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {
                // Stopping and releasing lets other apps open the camera, and clearing the field
                // turns takePhoto into a no-op afterwards.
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

    private void initCameraSurface() {
        surfaceView = findViewById(R.id.surfaceView);
        surfaceView.setVisibility(View.VISIBLE);
        surfaceHolder = surfaceView.getHolder();
        // Adding the callback is what leads to the camera opening, through surfaceCreated once the
        // visible view has a surface.
        surfaceView.getHolder().addCallback(callback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Starts the security question screen from the application context, which is why
     * FLAG_ACTIVITY_NEW_TASK is set; the FROM_PATTERN extra marks the caller.
     */
    private void call_forgotPatternActivity() {
        Intent navIntent = new Intent(this, ActivitySecurityQuestionForget.class);
        navIntent.putExtra("FROM_PATTERN", "true");
        navIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        navIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getApplicationContext().startActivity(navIntent);
    }

    /**
     * Leaves the lock first, then waits one second before opening the recovery screen in its own
     * task.
     */
    private void onForgotPasswordClicked(View v) {
        goToHome();
        finishAndRemoveTask();

        new Handler(Looper.getMainLooper()).postDelayed(this::call_forgotPatternActivity, 1000);
    }

    private void takePhoto() {
        try {
            if (camera != null) {
                // Restarts the preview before each shot, because takePicture stops it and a later
                // capture would otherwise find it stopped.
                camera.startPreview();
                camera.takePicture(null, null, PictureCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single 50 ms pulse at default strength, used both for wrong patterns and for fingerprint
     * success.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    private void clearViewStates() {
    }

    private void savePhoto() {
        // A capture that is wider than tall is rotated by 270 degrees; others are kept as they
        // are.
        if (finalbmp.getHeight() < finalbmp.getWidth()) {
            finalbmp = ConfirmPatternActivityMain.rotateBitmap(finalbmp, 270);
        }
        // The dd-MM-yyyy_HHmmss stamp serves as both the file name and the alert time, so two
        // captures in the same second share one file.
        String timestamp = new SimpleDateFormat("dd-MM-yyyy_HHmmss", Locale.getDefault()).format(new Date());
        createPhotoDirectories();
        // The leading dot gives the file a hidden-style name.
        String photoPath = writeBitmapToFile(finalbmp, "." + timestamp);
        String appName = getIntent().getStringExtra("APP_NAME");
        // Falls back to the label "APP Lock" when the APP_NAME extra is missing or empty.
        appModelTableHandler.insertAlert(TextUtils.isEmpty(appName) ? "APP Lock" : appName, timestamp, photoPath);
    }

    /**
     * Replaces any existing file of the same name and writes the bitmap as JPEG at quality 60; the
     * absolute path is returned even if writing failed, since exceptions are only logged.
     */
    private String writeBitmapToFile(Bitmap bitmap, String filePrefix) {
        File file = new File(new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER), filePrefix);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    @Override
    protected void onWrongPattern() {
        // Each wrong pattern switches the background to colorPrimaryDark2, overriding any
        // icon-based colour.
        Main_Layout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark2));
        vibrate();

        clearViewStates();

        SharedPreferences pref = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
        String enableIntruderSelfie = pref.getString(AppConstants.ALERT_ON_OFF, "false");
        // Captures only while intruder alerts are "true"; with set_attempts_after at 3, one photo
        // is taken per three failures.
        if (enableIntruderSelfie.equals("true")) {
            failed_count++;
            if (failed_count >= set_attempts_after) {
                new CapturePhotoTask().execute();
                failed_count = 0; // reset to 0
            }
        }

        // WARNING gates only the tone. The vibration above runs on every failure regardless of
        // this setting.
        String enableWarningTone = pref.getString(AppConstants.WARNING, "true");
        if (enableWarningTone.equals("true")) {
            try {
                ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                toneG.startTone(ToneGenerator.TONE_PROP_BEEP2);
                // The generator holds native audio resources: released once the beep has played.
                new Handler(Looper.getMainLooper()).postDelayed(toneG::release, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void goToHome() {
        // Launching the home category sends the user to the launcher, and finish then closes this
        // screen without unlocking.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Binding the callback to this activity's lifecycle keeps it active only while the
        // activity exists.
        getOnBackPressedDispatcher().addCallback(this, this.mBackPressCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops any running fingerprint authentication; errors here are only logged.
            Reprint.cancelAuthentication();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Asks the activity manager to bring this task back to the front whenever the screen
        // pauses. moveTaskToFront can throw, for example without REORDER_TASKS permission, so
        // errors are caught.
        try {
            ((ActivityManager) getApplicationContext()
                    .getSystemService(ACTIVITY_SERVICE))
                    .moveTaskToFront(getTaskId(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // A camera denial only shows a toast; a grant needs no action, because the surface
            // callbacks open the camera later.
            case 100: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(ConfirmPatternActivity.this,
                            getResources().getString(R.string.cameraintruder), Toast.LENGTH_SHORT)
                            .show();
                }
                return;
            }
            // Request code 101: on a grant, asks for the camera next and creates the photo
            // folders.
            case 101: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AskPermission();
                    createPhotoDirectories();
                } else {
                    Toast.makeText(ConfirmPatternActivity.this,
                            getResources().getString(R.string.storagecamneed), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Camera setup is scheduled on every resume while intruder alerts are on.
            String enableIntruderSelfie = pref.getString(AppConstants.ALERT_ON_OFF, "false");
            if (enableIntruderSelfie.equals("true")) {
                scheduleCameraSetup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Ends fingerprint listening once the screen is no longer visible.
            Reprint.cancelAuthentication();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isPatternCorrect(List<PatternView.Cell> cells) {
        SharedPreferences pref = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
        String pattern = pref.getString(AppConstants.PATTERN, null);
        // Compares the SHA-1 string of the drawn cells with the stored one; on a match, the task
        // is removed before true is returned.
        if (TextUtils.equals(PatternUtils.patternToSha1String(cells), pattern)) {
            ServiceWindowChangeDetecting.skipLockCheck = true;
            finishAndRemoveTask();
            overridePendingTransition(0, 0);
        }
        // The hash is computed a second time here for the return value.
        return TextUtils.equals(PatternUtils.patternToSha1String(cells), pattern);
    }

    @Override
    protected boolean isStealthModeEnabled() {
        // Besides giving the stealth answer, this override does the screen's setup: it hides the
        // base buttons, shows the forgot-password icon, and binds views and preferences.
        overridePendingTransition(0, 0);
        mButtonContainer.setVisibility(View.GONE);
        ImageView forgot_pass = findViewById(R.id.pl_forget_password);
        forgot_pass.setVisibility(View.VISIBLE);
        fingeprintImg = findViewById(R.id.fingerprint_icon);
        Main_Layout = findViewById(R.id.Main_Layout1);
        try {
            forgot_pass.setOnClickListener(this::onForgotPasswordClicked);
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        }
        pref = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);

        // When WARNING_BACKGROUND is "true", the background is coloured from the locked app's
        // icon.
        String theme_bg = pref.getString(AppConstants.WARNING_BACKGROUND, "false");
        if (theme_bg.equals("true")) {
            applyAppIconColor();
        }
        try {

            String fingerp = pref.getString(AppConstants.FINGERPRINT_SUPPORTED, "false");
            String enableFingerphone = pref.getString(AppConstants.FINGERPRINT_UNLOCK, "true");
            // Fingerprint is offered only when the device is marked as supported and the unlock
            // setting, which defaults to "true", is still on.
            if (fingerp.equals("true") && enableFingerphone.equals("true")) {
                startFingerprintListener();
                mMessageText.setText(getString(R.string.use_fingerprint_or_enter_pattern));
                fingeprintImg.setImageResource(R.drawable.ic_fingerprint_white_48dp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The helper created here is used and then closed by the photo tasks.
        appModelTableHandler = new DatabaseHelper(ConfirmPatternActivity.this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String packageName = bundle.getString("APP_PACKAGE_NAME");
            // Shows the locked app's icon; if the lookup fails, the default image stays.
            if (packageName != null && !packageName.equals("")) {
                try {
                    ImageView imageViewInMain = (ImageView) findViewById(R.id.imageView1);
                    Drawable icon;
                    icon = getPackageManager().getApplicationIcon(packageName);
                    imageViewInMain.setImageDrawable(icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        SharedPreferences getPrefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        boolean isFirstStart = getPrefs.getBoolean("my_first_timea", true);
        // The first-run flag is cleared with commit, which writes synchronously, so the log line
        // appears only once.
        if (isFirstStart) {
            Log.d("Comments", "First timea");
            getPrefs.edit().putBoolean("my_first_timea", false).commit();
        }

        String app_privacy = pref.getString(AppConstants.PATTERN_VISIBILITY, "visible");
        // Stealth mode is on for any stored value other than "visible"; a missing key gives
        // "visible", so it is off.
        return !app_privacy.equals("visible");
    }

    /**
     * Runs takePhoto off the main thread; the picture arrives later through PictureCallback, which
     * starts SavePhotoTask.
     */
    private class CapturePhotoTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            takePhoto();
            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the database helper once the capture request has been issued.
            appModelTableHandler.close();
        }
    }

    /**
     * Writes the captured bitmap and inserts the alert row in the background, then closes the
     * helper.
     */
    private class SavePhotoTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            savePhoto();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            appModelTableHandler.close();
        }
    }
}
