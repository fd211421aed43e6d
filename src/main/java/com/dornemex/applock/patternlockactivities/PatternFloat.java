/*
 * Shows a lock screen as a full-screen window added through WindowManager over other apps, and
 * removes it once the user draws the stored pattern or passes fingerprint authentication. onCreate
 * calls showOverlay, which inflates the view, wires the home and forgot buttons, applies options
 * read as "true"/"false" strings from shared preferences, and starts fingerprint listening when
 * both fingerprint flags are true. Wrong patterns and fingerprint failures share one counter, and
 * with break-in alerts on the third failure takes a front-camera photo that is saved as a JPEG and
 * logged through DatabaseHelper. The camera is opened, configured and released by the surface
 * callbacks once onResume has made the preview surface visible, and unlocking goes through
 * hideOverlay, which removes the window before finishing the activity.
 */
package com.dornemex.applock.patternlockactivities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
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
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.dornemex.applock.activities.ActivitySecurityQuestionForget;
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
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

import unnamed.AdBannerConfig;
import unnamed.AdProvider;

/**
 * Lock screen drawn as a full-screen system overlay on top of the locked app. The activity hosts
 * the overlay and drives its lifecycle, and it offers one banner slot through getAdConfigs.
 */
public class PatternFloat extends AppCompatActivity implements AdProvider {

    TextView messageText;
    ImageView fingerprintIcon;
    SharedPreferences prefs;
    private ImageView homeButton;
    /**
     * Root of the inflated overlay; it stays attached to windowManager until hideOverlay,
     * hideOverlayAfterHome or onDestroy removes it.
     */
    private View floatView;
    /**
     * Non-null once showOverlay has built the window, so a second showOverlay call adds nothing.
     */
    WindowManager.LayoutParams overlayParams;
    private WindowManager windowManager;
    private SurfaceHolder previewHolder;
    /**
     * Front camera opened in surfaceCreated and released in surfaceDestroyed; null while no
     * preview surface exists.
     */
    private Camera camera;
    /**
     * Assigned in surfaceChanged, so takePicture only receives JPEG data after the preview surface
     * has been sized.
     */
    Camera.PictureCallback pictureCallback;
    private Camera.Parameters cameraParameters;
    DatabaseHelper database;
    /**
     * Shared by wrong patterns and fingerprint failures, counted only while break-in alerts are
     * on, and never reset in this class; since captures fire on equality with 3, only the third
     * failure takes a photo and later ones pass it by.
     */
    int wrongAttempts = 0;

    @SuppressLint("InflateParams")
    public void showOverlay() {

        if (overlayParams == null) {
            // TYPE_APPLICATION_OVERLAY is required for app overlay windows from Android O; older
            // releases use TYPE_SYSTEM_ALERT.
            int layoutParamsType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }

            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            overlayParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    layoutParamsType,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);

            // Forces portrait for as long as the overlay window is shown.
            overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            floatView = layoutInflater.inflate(R.layout.pl_base_pattern_float, null);

            // The view is attached before the lookups below; every later access to the overlay's
            // widgets goes through floatView.
            windowManager.addView(floatView, overlayParams);
            ImageView forgetPassword = floatView.findViewById(R.id.pl_forget_password);
            // Starts hidden; the click listener set below only has an effect once the view is made
            // visible.
            forgetPassword.setVisibility(View.INVISIBLE);
            fingerprintIcon = floatView.findViewById(R.id.fingerprint_icon);
            messageText = floatView.findViewById(R.id.textView2);
            mainLayout = floatView.findViewById(R.id.Main_Layout1);
            homeButton = floatView.findViewById(R.id.pin_button_home);

            RelativeLayout adView = floatView.findViewById(R.id.adView);

            // Must follow the inflation above, as it looks up the pattern view inside floatView.
            setupPatternView();

            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent startMain = new Intent();
                        String manufacturer = Build.MANUFACTURER;
                        // Xiaomi-family devices skip the redirect to the home screen
                        if ("xiaomi".equalsIgnoreCase(manufacturer) || "poco".equalsIgnoreCase(manufacturer) || "readme".equalsIgnoreCase(manufacturer) || "mi".equalsIgnoreCase(manufacturer)) {
                        } else {
                            goToHomeScreen();
                        }
                        // startMain carries no action or component, so this launches only if the
                        // package manager resolves it to at least one activity; any exception in
                        // the handler is swallowed.
                        if (getApplicationContext().getPackageManager().queryIntentActivities(startMain, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                            getApplicationContext().startActivity(startMain);
                        }
                    } catch (Exception e) {
                    }
                }

            });

            overridePendingTransition(0, 0);

            try {
                forgetPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onBackPressed sends the home intent and finishes the activity, and
                        // hideOverlay removes the window at once; the security question screen
                        // opens one second later.
                        PatternFloat.this.onBackPressed();
                        hideOverlay();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent forgot = new Intent(PatternFloat.this, ActivitySecurityQuestionForget.class);
                                forgot.putExtra("FROM_PATTERN", "true");
                                // Started from the application context, which is not an activity,
                                // so FLAG_ACTIVITY_NEW_TASK is needed for the launch.
                                forgot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                forgot.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                getApplicationContext().startActivity(forgot);
                            }
                        }, 1000);
                    }
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Flags are stored as the strings "true"/"false", so they are
            // compared with equals.
            prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
            if (prefs.getString(AppConstants.WARNING_BACKGROUND, "false").equals("true")) {
                // Runs after mainLayout is looked up, since it colors that layout.
                setBackgroundFromAppIcon();
            }
            try {
                String fpCheck = prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "false");
                String fpUnlockCheck = prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true");
                // Fingerprint needs both flags. FINGERPRINT_SUPPORTED defaults to false and
                // FINGERPRINT_UNLOCK to true when absent.
                if (fpCheck.equals("true") && fpUnlockCheck.equals("true")) {
                    startFingerprintAuth();
                    // Lookup repeated because the success and failure callbacks also reassign
                    // messageText from the same view.
                    messageText = floatView.findViewById(R.id.textView2);
                    messageText.setText(getString(R.string.use_fingerprint_or_enter_pattern));
                    fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_white_48dp);
                    fingerprintIcon.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Replaced in savePicture and closed in the onPostExecute of both async tasks.
            database = new DatabaseHelper(this);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Optional extra; when it is absent, null or empty the default image in imageView1
                // is kept, and a missing package only prints a stack trace.
                String packageName = extras.getString("APP_PACKAGE_NAME");
                if (packageName != null) {
                    if (!packageName.equals("")) {
                        try {
                            ((ImageView) floatView.findViewById(R.id.imageView1)).setImageDrawable(getPackageManager().getApplicationIcon(packageName));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            prefs.getString(AppConstants.PATTERN_VISIBILITY, "visible");
        }
    }

    private void startFingerprintAuth() {
        // Any authentication still pending is cancelled before Reprint is initialized and a new
        // one is started.
        Reprint.cancelAuthentication();
        Reprint.initialize(this);
        Reprint.authenticate(new AuthenticationListener() {
            @Override
            public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
                vibrate();
                messageText = floatView.findViewById(R.id.textView2);
                messageText.setText(getString(R.string.errormsg));
                try {
                    String takePhoto = prefs.getString(AppConstants.ALERT_ON_OFF, "false");
                    if (takePhoto.equals("true")) {
                        // Fingerprint failures count toward the same three-strike photo as wrong
                        // patterns.
                        wrongAttempts++;
                        if (wrongAttempts == 3) {
                            new CapturePhotoTask().execute();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int moduleTag) {
                // A successful fingerprint unlocks through the same path as a correct pattern.
                hideOverlay();
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the launcher instead of back into the locked app; super then finishes
        // this activity.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        super.onBackPressed();
    }

    @SuppressLint({"NewApi"})
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showOverlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed without an unlock (recreated, or finished by the system): the overlay goes
        // with the activity. An unlock has removed it already.
        if (floatView != null && floatView.getParent() != null) {
            windowManager.removeView(floatView);
        }

        try {
            Reprint.cancelAuthentication();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                // When the activity pauses, its task is pushed back to the front on Android M and
                // later, keeping the lock screen up; failures are only logged.
                activityManager.moveTaskToFront(getTaskId(), 0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 101 chains to the camera request once granted; 100 is the camera request itself.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage granted leads straight into the camera request under code 100.
                    requestCameraPermission();
                } else {
                    Toast.makeText(this, "WRITE_EXTERNAL_STORAGE permission is necessary for Break-in Alerts", Toast.LENGTH_SHORT).show();
                }
                return;
            case 100:
                // Denial, or an empty result from a cancelled request, only shows a toast.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "CAMERA permission is necessary for Break-in Alerts", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            String takePhoto = prefs.getString(AppConstants.ALERT_ON_OFF, "false");
            if (takePhoto.equals("true")) {
                // With break-in alerts on, the preview surface has to be live before a third
                // failure can take a photo.
                startCameraPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            Reprint.cancelAuthentication();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background of the lock screen; wrong patterns recolor it and setBackgroundFromAppIcon tints
     * it from the app icon.
     */
    public LinearLayout mainLayout;

    /**
     * Of the four callbacks only onPatternDetected has a body. It checks the drawn pattern against the stored one.
     */
    private final PatternView.OnPatternListener mPatternViewListener = new PatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
        }

        @Override
        public void onPatternCellAdded(List<PatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<PatternView.Cell> pattern) {
            SharedPreferences patternDb = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
            // Holds the SHA-1 string written by Set_Pattern_Activity_First; with no pattern stored
            // it reads null, which no drawn pattern's hash equals.
            String storedPattern = patternDb.getString(AppConstants.PATTERN, null);
            if (!TextUtils.equals(PatternUtils.patternToSha1String(pattern), storedPattern)) {
                try {
                    patternView.clearPattern();
                    mainLayout = floatView.findViewById(R.id.Main_Layout1);
                    // The wrong-pattern color stays set; nothing in this class restores the
                    // earlier background.
                    mainLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                vibrate();

                try {
                    String takePhoto = patternDb.getString(AppConstants.ALERT_ON_OFF, "false");
                    if (takePhoto.equals("true")) {
                        wrongAttempts++;
                        if (wrongAttempts == 3) {
                            new CapturePhotoTask().execute();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String soundOnWrongPattern = patternDb.getString(AppConstants.WARNING, "true");
                    if (soundOnWrongPattern.equals("true")) {
                        try {
                            // Volume 100 is the maximum on ToneGenerator's 0 to 100 scale.
                            ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                            toneGen.startTone(ToneGenerator.TONE_PROP_BEEP2);
                            // The generator holds native audio resources: released once the beep has played.
                            new Handler(Looper.getMainLooper()).postDelayed(toneGen::release, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Correct pattern: the window is removed and the activity finished without a
                // transition animation.
                hideOverlay();
                overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onPatternCleared() {
        }
    };

    private void setupPatternView() {
        // Applied before the pattern view is used so the view picks up the PatternView style.
        setTheme(R.style.PatternView);
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
        patternView = floatView.findViewById(R.id.pl_pattern);
        Handler handler = new Handler(Looper.getMainLooper());
        // Stealth mode and the listener are attached 50 ms later on the main thread, so a pattern
        // finished before then is not checked.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    String stealth_mode = prefs.getString(AppConstants.PATTERN_VISIBILITY, "visible");
                    if (stealth_mode.equals("invisible")) {
                        patternView.setInStealthMode(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                patternView.setOnPatternListener(mPatternViewListener);
            }
        }, 50);
    }

    private void hideOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removal comes before finishing; on Lollipop and later finishAndRemoveTask also drops
            // the task from recents.
            windowManager.removeView(floatView);
            finishAndRemoveTask();
        } else {
            windowManager.removeView(floatView);
            finish();
        }

        // The fingerprint session is cancelled only on Android M or later with overlay permission
        // granted and both fingerprint flags "true".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(PatternFloat.this)) {
            String fpCheck = null;
            String fpUnlockCheck = null;
            try {
                fpCheck = prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "false");
                fpUnlockCheck = prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true");
                if (fpCheck.equals("true") && fpUnlockCheck.equals("true")) {
                    Reprint.cancelAuthentication();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as hideOverlay; goToHomeScreen calls it 100 ms after launching the home screen.
     */
    private void hideOverlayAfterHome() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            windowManager.removeView(floatView);
            finishAndRemoveTask();
        } else {
            windowManager.removeView(floatView);
            finish();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(PatternFloat.this)) {
            String fpCheck = null;
            String fpUnlockCheck = null;
            try {
                fpCheck = prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "false");
                fpUnlockCheck = prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true");
                if (fpCheck.equals("true") && fpUnlockCheck.equals("true")) {
                    Reprint.cancelAuthentication();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Bitmap capturedBitmap;
    private PatternView patternView;
    private SurfaceView surfaceView;

    private void takePicture() {
        try {
            if (camera != null) {
                // The preview is started again first, because the Camera API takes pictures only
                // while a preview is running.
                camera.startPreview();
                camera.takePicture(null, null, pictureCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls takePicture off the main thread. The image arrives later through pictureCallback,
     * which starts SavePhotoTask.
     */
    private class CapturePhotoTask extends AsyncTask<String, Void, String> {
        private CapturePhotoTask() {

        }

        protected String doInBackground(String... buf) {

            // Returns at once; the JPEG arrives later through pictureCallback, which then starts
            // SavePhotoTask.
            takePicture();

            return ("Done");
        }

        protected void onPostExecute(final String response) {

            // Closes the helper that database holds at this point, which may be the one opened in
            // showOverlay.
            database.close();
        }
    }

    private void startCameraPreview() {
        // One second later surfaceView is shown and surfaceCallback registered, and the surface
        // lifecycle then opens, sizes and releases the camera.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                surfaceView = floatView.findViewById(R.id.surfaceView);
                surfaceView.setVisibility(View.VISIBLE);
                previewHolder = surfaceView.getHolder();
                surfaceView.getHolder().addCallback(surfaceCallback);
                // SURFACE_TYPE_PUSH_BUFFERS is the type the legacy camera preview expects on old
                // releases; newer ones ignore it.
                previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }, 1000);
    }

    /**
     * Returns the index of the first front-facing camera, or -1 when there is none; with a single
     * rear camera at index 0 the loop ends and -1 is returned.
     */
    private int findFrontCameraId() {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    private void requestCameraPermission() {
        // Returns early below Android M, where permissions come with install, or when CAMERA is
        // already granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        requestPermissions(new String[]{"android.permission.CAMERA"}, 100);
    }

    private void vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // On releases before O the vibrate call takes a plain duration of 50 ms, as the
            // one-shot effect above does.
            v.vibrate(50);
        }
    }

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                int camId = findFrontCameraId();
                if (camId != -1) {
                    // Nothing is opened when no front camera exists, leaving camera null so later
                    // camera calls are skipped or caught.
                    camera = Camera.open(findFrontCameraId());
                    camera.setPreviewDisplay(holder);
                }
            } catch (IOException e) {
                // setPreviewDisplay failed, so the open camera is released and the field cleared.
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            try {
                cameraParameters = camera.getParameters();

                // Fallback size 320x240, kept when no supported size qualifies.
                int previewWidth = 320;
                int previewHeight = 240;

                List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();

                for (int i = 0; i < sizes.size(); i++) {
                    // Keeps the last listed size whose width lies strictly between 1200 and 1400:
                    // from 1920x1080, 1280x720 and 640x480 it picks 1280x720.
                    if (sizes.get(i).width > 1200 && sizes.get(i).width < 1400) {
                        previewHeight = sizes.get(i).height;
                        previewWidth = sizes.get(i).width;
                    }
                }

                if (previewWidth != 0 && previewHeight != 0) {
                    cameraParameters.setPreviewSize(previewWidth, previewHeight);
                }
                camera.setParameters(cameraParameters);
                camera.startPreview();

                pictureCallback = new Camera.PictureCallback() {

                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {

                        // Decoded on the main thread and kept in capturedBitmap for savePicture to
                        // read.
                        capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        new SavePhotoTask().execute();
                    }
                };
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private class SavePhotoTask extends AsyncTask<String, Void, String> {
        private SavePhotoTask() {
        }

        protected String doInBackground(String... buf) {

            try {
                // Errors while saving are only logged, and onPostExecute still closes the
                // database.
                savePicture();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        protected void onPostExecute(final String response) {
            database.close();
        }
    }

    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The filter flag smooths the rotated pixels; a 90 or 270 degree turn swaps width and
        // height.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private void savePicture() {

        // Landscape frames are turned 270 degrees, so a 1280x720 capture is stored as 720x1280;
        // square or portrait frames stay as they are.
        if (capturedBitmap.getHeight() < capturedBitmap.getWidth()) {
            capturedBitmap = rotateBitmap(capturedBitmap, 270.0f);
        }

        // Minute precision with a leading dot in the name, so two captures within the same minute
        // share one file name and the later one replaces the earlier.
        String formattedDate = new SimpleDateFormat("dd-MM-yyyy-HH-mm").format(new Date());
        String filePATH = saveBitmap(capturedBitmap, "." + formattedDate);
        // A new DatabaseHelper replaces the field. SavePhotoTask.onPostExecute closes this one.
        database = new DatabaseHelper(this);
        // The alert row stores the timestamp string and the file's absolute path.
        database.insertAlert("APP Lock", formattedDate, filePATH);
    }

    private String saveBitmap(Bitmap bmp, String fileName) {

        // Built as filesDir/APP_FOLDER_HIDDEN/ALERTS_FOLDER/fileName in app-private storage.
        File imageFile = new File(new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER), fileName);
        // The alerts folder (and its parent) is created first when it does not exist yet.
        imageFile.getParentFile().mkdirs();
        if (imageFile.exists()) {
            // An existing file of the same name is deleted, so the new photo replaces it.
            imageFile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // JPEG at quality 60; a failed write is only logged, and the path is returned all the
            // same.
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageFile.getAbsolutePath();
    }

    private void setBackgroundFromAppIcon() {

        try {

            // Missing extras throw NullPointerException here, which the outer catch turns into a
            // black background.
            String packageName = getIntent().getExtras().getString("APP_PACKAGE_NAME");
            Drawable icon = null;
            try {
                icon = getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                mainLayout.setBackgroundColor(Color.BLACK);
            }
            Bitmap originalImage = IconBitmapHelper.drawableToBitmap(icon);
            IconBitmapHelper.cacheBitmap(originalImage);
            // Colors the layout with the icon's dominant Palette swatch; with no swatch the
            // background is left unchanged.
            final Palette.Swatch swatch = Palette.from(originalImage).generate().getDominantSwatch();

            if (swatch != null) {
                mainLayout.setBackgroundColor(swatch.getRgb());
            }
        } catch (NullPointerException e) {
            mainLayout.setBackgroundColor(Color.BLACK);
        }
    }

    public void goToHomeScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Does nothing below Android M or without overlay permission; otherwise it opens the
            // launcher and removes the overlay 100 ms later.
            if (Settings.canDrawOverlays(this)) {
                try {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideOverlayAfterHome();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        }
    }

           private final Runnable mClearPatternRunnable = new Runnable() {
            public void run() {
                // Clears the drawn pattern and forwards to onPatternCleared, whose body is empty.
                patternView.clearPattern();
                mPatternViewListener.onPatternCleared();
            }
        };

    @Override
    public List<AdBannerConfig> getAdConfigs() {
        // Single banner placed in the adView container inflated with the overlay.
        return Arrays.asList(
                new AdBannerConfig(R.id.adView, PHAdSize.BANNER)

        );
    }
}
