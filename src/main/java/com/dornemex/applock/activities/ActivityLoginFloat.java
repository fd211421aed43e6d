/*
 * Builds a full-screen overlay view in onCreate and attaches it through WindowManager. PIN entry
 * (onPinEntered) and Reprint fingerprint callbacks both end in dismissOverlay on success. Setup is
 * staged with main-looper handlers: views are wired 50 ms after inflation, the icon theme is
 * applied after 100 ms, and the camera surface is prepared after 1000 ms when photo alerts are on.
 * Failures from either source share one counter, and the third failure starts CapturePhotoTask,
 * whose picture reaches pictureCallback and is saved and logged by SavePhotoTask. Leaving through
 * the home button or the back key goes through goToHome, which opens the home screen and then
 * removes the overlay.
 */
package com.dornemex.applock.activities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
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
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.palette.graphics.Palette;

import com.dornemex.applock.help.IconBitmapHelper;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;
import com.dornemex.applock.views.PinView;
import com.dornemex.applockfinger.R;
import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.ViewUtils;

/**
 * Lock screen shown as a system overlay window: unlocks by PIN or fingerprint,
 * can take a front-camera photo after three failed attempts, and can colour its
 * background from the locked app's icon. The back key sends the user home.
 */
public class ActivityLoginFloat extends ActivityLoginBase {

    ImageView appIconView;
    TextView errorText;
    /**
     * Counts failed PIN and fingerprint attempts only while photo alerts are on. A capture fires
     * only when the count equals 3 exactly, and the count only ever grows, so each instance
     * requests at most one photo.
     */
    int failedAttempts = 0;
    Drawable appIconDrawable;
    /**
     * Package of the locked app, read from the "APP_PACKAGE_NAME" extra in applyAppIconTheme.
     */
    String packageName = "";
    SharedPreferences prefs;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private Camera.Parameters cameraParameters;
    /**
     * Assigned in surfaceChanged after the preview starts. It decodes the camera bytes into photo
     * and hands them to SavePhotoTask.
     */
    Camera.PictureCallback pictureCallback;
    /**
     * Written by pictureCallback, then read and possibly replaced by savePhoto on the worker
     * thread.
     */
    private Bitmap photo;
    DatabaseHelper database;
    /**
     * Root of the overlay, added to windowManager in onCreate and removed by dismissOverlay or
     * finishOverlay. Every findViewById in this class searches this view, not an activity content
     * view.
     */
    private View layout;
    private ImageView homeButton;
    private PinView pinView;
    private WindowManager windowManager;
    /**
     * Also serves as a guard: onCreate builds and adds the overlay only while this is still null.
     */
    WindowManager.LayoutParams layoutParams;


    /**
     * Rotates about the origin, and createBitmap fits the turned pixels into a new bitmap,
     * smoothing them because filter is true. For example, a 640x480 source rotated by 270 comes
     * back as 480x640.
     */
    static public Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * A photo wider than it is tall is turned 270 degrees first, so 1280x720 becomes 720x1280. The
     * minute-precision timestamp serves both as the saved name (after a dot) and as the alert
     * time, which is stored with the path that saveBitmap returns. The helper stays in the
     * database field so SavePhotoTask can close it.
     */
    private void savePhoto() {

        if (photo.getHeight() < photo.getWidth()) {
            photo = rotateBitmap(photo, 270);
        }
        // The pattern gives day, month, year, hour and minute joined by hyphens. Two captures in
        // the same minute therefore get the same name.
        String dateTime = new SimpleDateFormat("dd-MM-yyyy-HH-mm").format(new Date());
        String photoPath = saveBitmap(photo, "." + dateTime);
        database = new DatabaseHelper(ActivityLoginFloat.this);
        database.insertAlert("APP Lock", dateTime, photoPath);
    }

    /**
     * Waits one second, then builds the camera surface on the main looper, because
     * setupSurfaceView touches views.
     */
    private void scheduleSurfaceSetup() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setupSurfaceView();
            }
        }, 1000);
    }

    /**
     * Any earlier Reprint authentication is cancelled before initializing and listening again.
     * Exceptions from the library are printed and swallowed, which leaves PIN entry as the only
     * way to unlock.
     */
    private void startFingerprintListening() {
        try {
            Reprint.cancelAuthentication();
            Reprint.initialize(this);
            Reprint.authenticate(new AuthenticationListener() {
                @Override
                public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
                    // Every failure, fatal or not, vibrates and shows the same error string. The
                    // reason and the message from Reprint are not displayed.
                    vibrate();
                    errorText = (TextView) layout.findViewById(R.id.textView2);
                    errorText.setText(getString(R.string.errormsg));
                    try {
                        SharedPreferences photoPref = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
                        String photoFlag = photoPref.getString(AppConstants.ALERT_ON_OFF, "false");
                        // The counter advances only while ALERT_ON_OFF is "true", so failures made
                        // while alerts are off do not count toward the three.
                        if (photoFlag.equals("true")) {
                            failedAttempts++;
                            if (failedAttempts == 3) {
                                new CapturePhotoTask().execute();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(int moduleTag) {
                    try {
                        // A recognised fingerprint unlocks exactly as a correct PIN does.
                        dismissOverlay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the cameras in index order and returns the first front-facing one. It returns -1 when
     * none exists, and surfaceCreated then opens nothing.
     */
    private int getFrontCameraId() {
        Camera.CameraInfo ci = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, ci);
            if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                return i;
        }
        return -1;
    }

    /**
     * Runs takePicture on an AsyncTask worker thread. The returned string goes to an empty
     * onPostExecute.
     */
    private class CapturePhotoTask extends AsyncTask<String, Void, String> {
        /**
         * The photo arrives later through pictureCallback, which starts SavePhotoTask to save it
         * off the main thread.
         */
        protected String doInBackground(String... args) {
            try {
                takePicture();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Done";
        }

        protected void onPostExecute(String result) {
        }
    }

    /**
     * Making the surface view visible lets the system create its surface. Because surfaceCallback
     * is registered here first, it will open the camera when that happens.
     */
    private void setupSurfaceView() {
        try {
            surfaceView = (SurfaceView) layout.findViewById(R.id.surfaceView);
            surfaceView.setVisibility(View.VISIBLE);
            surfaceHolder = surfaceView.getHolder();
            surfaceView.getHolder().addCallback(surfaceCallback);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from goToHome's 100 ms runnable. Exceptions from finishOverlay are printed here
     * instead of reaching the handler.
     */
    private void finishOverlayDelayed() {
        try {
            finishOverlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when the extras or the package name are missing or empty, which leaves the
     * black default from inflateLayout. Loading the icon has its own catch, so the theme step
     * still runs. When WARNING_BACKGROUND is "true", the icon's dominant colour fills both the PIN
     * view and linear2, and any exception there sets both to black.
     */
    private void applyAppIconTheme(SharedPreferences prefs) {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                packageName = extras.getString("APP_PACKAGE_NAME");
                if (packageName == null || packageName.equals("")) return;
                try {
                    appIconDrawable = getPackageManager().getApplicationIcon(packageName);
                    appIconView.setImageDrawable(appIconDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String enabled = prefs.getString(AppConstants.WARNING_BACKGROUND, "false");
                if (enabled.equals("true")) {
                    try {
                        // Palette's dominant swatch is the colour group covering the most icon
                        // pixels. For a mostly blue icon, getRgb gives that blue.
                        Palette.Swatch palette = Palette.from(IconBitmapHelper.drawableToBitmap(appIconDrawable)).generate().getDominantSwatch();
                        if (palette != null) {
                            pinView = (PinView) layout.findViewById(R.id.pinview_float);
                        }
                        pinView.setBackgroundColor(palette.getRgb());
                        ((LinearLayout) layout.findViewById(R.id.linear2)).setBackgroundColor(palette.getRgb());
                    } catch (Exception e) {
                        e.printStackTrace();
                        LinearLayout linear = (LinearLayout) layout.findViewById(R.id.linear2);
                        pinView = (PinView) layout.findViewById(R.id.pinview_float);
                        pinView.setBackgroundColor(Color.BLACK);
                        linear.setBackgroundColor(Color.BLACK);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes only the back key, returning true so it goes no further. Every other key returns
     * false and is handled normally.
     */
    private boolean handleKeyEvent(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToHome();
            return true;
        }
        return false;
    }

    /**
     * Owns the camera for the overlay. It opens the camera when the surface is created, configures
     * it and starts the preview when the surface changes, and releases it when the surface is
     * destroyed.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Only a front camera is opened. If setPreviewDisplay throws IOException, the
                // camera is released and cleared, and takePicture then does nothing.
                int camId = getFrontCameraId();
                if (camId != -1) {
                    camera = Camera.open(camId);
                    camera.setPreviewDisplay(holder);
                }
            } catch (IOException exception) {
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
                // Fallback preview size, kept when no supported size has a width in range.
                int cameraWidth = 320;
                int cameraHeight = 240;
                List<android.hardware.Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
                // Prefer a preview size whose width lies between 1200 and 1400 pixels
                for (int i = 0; i < sizes.size(); i++) {
                    // Both bounds are exclusive and the last match wins. With sizes 1280x720 then
                    // 1360x768, the result is 1360x768. Neither 1920x1080 nor 1400x1050 ever
                    // matches.
                    if (sizes.get(i).width > 1200 && sizes.get(i).width < 1400) {
                        cameraHeight = sizes.get(i).height;
                        cameraWidth = sizes.get(i).width;
                    }
                }
                if (cameraWidth != 0 && cameraHeight != 0) {
                    cameraParameters.setPreviewSize(cameraWidth, cameraHeight);
                }

                camera.setParameters(cameraParameters);
                camera.startPreview();
                // Rebuilt on every surface change, replacing the previous callback.
                pictureCallback = new Camera.PictureCallback() {

                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // The camera delivers compressed image bytes, which BitmapFactory decodes.
                        // Saving runs on another thread through SavePhotoTask.
                        photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                        new SavePhotoTask().execute();
                    }
                };
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {
                // After release the field is set to null, so a later takePicture skips the
                // capture.
                if (null != camera) {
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
     * When the manufacturer matches none of the listed names, goToHome runs first. For all
     * manufacturers, a home intent is then started from the application context. Any exception
     * here is dropped without logging.
     */
    private void onHomeClicked(View v) {
        try {
            String manufacturer = Build.MANUFACTURER;
            if (!("xiaomi".equalsIgnoreCase(manufacturer) || "poco".equalsIgnoreCase(manufacturer) || "readme".equalsIgnoreCase(manufacturer) || "mi".equalsIgnoreCase(manufacturer))) {
                goToHome();
            }
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starts the intent only if some activity answers it, which avoids
            // ActivityNotFoundException when no home screen matches MATCH_DEFAULT_ONLY.
            if (getApplicationContext().getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                getApplicationContext().startActivity(i);
            }
        } catch (Exception e) {
        }
    }



    /**
     * Checks only input whose length matches the stored PIN's length. With a stored PIN of "1234",
     * "1243" takes the wrong-PIN path, while "123" or "12345" does nothing here.
     */
    private void onPinEntered(String pin) {
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
        String savedPin = prefs.getString(AppConstants.PASSWORD_KEY, "");
        if (savedPin.length() == pin.length()) {
            if (pin.equals(savedPin)) {
                try {
                    dismissOverlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A wrong PIN clears the input, vibrates, turns both backgrounds to
                // colorPrimaryDark2, counts toward the photo alert and may beep. Each step has its
                // own catch, so one failing does not stop the rest.
                pinView.clearPin();
                vibrate();
                try {
                    LinearLayout linear = (LinearLayout) layout.findViewById(R.id.linear2);
                    pinView = (PinView) layout.findViewById(R.id.pinview_float);
                    pinView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark2));
                    linear.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    SharedPreferences photoPref = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
                    String photoFlag = photoPref.getString(AppConstants.ALERT_ON_OFF, "false");
                    if (photoFlag.equals("true")) {
                        failedAttempts++;
                        if (failedAttempts == 3) {
                            new CapturePhotoTask().execute();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
                    // WARNING defaults to "true", so the beep sounds unless the preference holds
                    // something else.
                    boolean soundEnabled = prefs.getString(AppConstants.WARNING, "true").equals("true");
                    if (soundEnabled) {
                        try {
                            // 100 is the top of ToneGenerator's 0 to 100 volume range, played on
                            // the notification stream.
                            ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                            toneG.startTone(ToneGenerator.TONE_PROP_BEEP2);
                            // The generator holds native audio resources: released once the beep has played.
                            new Handler(Looper.getMainLooper()).postDelayed(toneG::release, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs 50 ms after inflation. It finds the icon, error text and home button and attaches the
     * click and PIN-entered listeners, both as method references.
     */
    private void setupViews() {
        appIconView = (ImageView) layout.findViewById(R.id.imageView1);
        errorText = (TextView) layout.findViewById(R.id.textView2);
        homeButton = layout.findViewById(R.id.pin_button_home);
        homeButton.setOnClickListener(this::onHomeClicked);
        ViewUtils.setupPinView(this, layout, pinView);
        pinView.setOnPINEnteredListener(this::onPinEntered);
    }

    /**
     * Inflates with the base context and no parent, because the view goes straight to
     * WindowManager. pinView is assigned at once so the delayed setupViews and applyAppIconTheme
     * can use it.
     */
    private void inflateLayout() {
        layout = View.inflate(getBaseContext(), R.layout.pin_layout_float, null);
        pinView = (PinView) layout.findViewById(R.id.pinview_float);
        layout.setBackgroundColor(getResources().getColor(R.color.black));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setupViews();
            }
        }, 50);

    }

    /**
     * Removes the overlay, then finishes and drops the task. Reprint is cancelled only under the
     * same two preferences that made onCreate start listening. overridePendingTransition(0, 0)
     * suppresses the exit animation.
     */
    private void dismissOverlay() {
        windowManager.removeView(layout);
        finishAndRemoveTask();
        if (Settings.canDrawOverlays(this)) {
            try {
                SharedPreferences pref = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
                String fingerprintEnabled = pref.getString(AppConstants.FINGERPRINT_SUPPORTED, "false");
                String autoShow = pref.getString(AppConstants.FINGERPRINT_UNLOCK, "true");
                if (fingerprintEnabled.equals("true") && autoShow.equals("true")) Reprint.cancelAuthentication();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        overridePendingTransition(0, 0);
    }

    /**
     * Runs the same steps as dismissOverlay. It is reached through goToHome rather than through a
     * successful unlock.
     */
    private void finishOverlay() {
        windowManager.removeView(layout);
        finishAndRemoveTask();
        if (Settings.canDrawOverlays(this)) {
            try {
                SharedPreferences pref = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
                String fingerprintEnabled = pref.getString(AppConstants.FINGERPRINT_SUPPORTED, "false");
                String autoShow = pref.getString(AppConstants.FINGERPRINT_UNLOCK, "true");
                if (fingerprintEnabled.equals("true") && autoShow.equals("true")) Reprint.cancelAuthentication();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        overridePendingTransition(0, 0);
    }

    /**
     * savePhoto runs on a worker thread. onPostExecute then runs on the main thread once saving
     * has finished or failed.
     */
    private class SavePhotoTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                savePhoto();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the database opened in savePhoto.
            database.close();
        }
    }

    /**
     * The preview is restarted first, because the legacy Camera API needs a running preview for
     * takePicture and stops the preview after each capture. A null camera, from no front camera or
     * a failed open, skips the capture.
     */
    private void takePicture() {
        try {
            if (null != camera) {
                camera.startPreview();
                camera.takePicture(null, null, pictureCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void vibrate() {
        try {
            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // One 50 ms pulse at the default strength. VibrationEffect needs API 26, and errors
            // are only printed.
            vibe.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the overlay permission is still granted, in which case the overlay
     * stays. Otherwise it starts the home screen in a new task and, 100 ms later, removes the
     * overlay and finishes.
     */
    public void goToHome() {
        if (Settings.canDrawOverlays(this)) {
            try {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishOverlayDelayed();
                }
            }, 100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (layoutParams == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // A full-screen TYPE_APPLICATION_OVERLAY window (API 26 and up, needs the overlay
            // permission). It is drawn over the status bar area, is translucent, and receives
            // ACTION_OUTSIDE for touches outside it.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // This local shadows the field. It is captured by the 100 ms runnable that calls
            // applyAppIconTheme.
            SharedPreferences prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
            inflateLayout();
            try {
                String fingerprintEnabled = prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "false");
                String autoShow = prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true");
                // Fingerprint listening starts only when both preferences are "true".
                // FINGERPRINT_UNLOCK defaults to "true", but FINGERPRINT_SUPPORTED defaults to
                // "false".
                if (fingerprintEnabled.equals("true") && autoShow.equals("true")) {
                    startFingerprintListening();
                    ImageView fingerprintIcon = (ImageView) layout.findViewById(R.id.fingerprint_icon);
                    fingerprintIcon.setVisibility(View.VISIBLE);
                    errorText = (TextView) layout.findViewById(R.id.textView2);
                    errorText.setText(getString(R.string.use_fingerprint_or_enter_pin));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                SharedPreferences photoPref = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
                String photoOnFailure = photoPref.getString(AppConstants.ALERT_ON_OFF, "false");
                // The camera surface is prepared only when photo alerts are on, so otherwise no
                // camera is ever opened.
                if (photoOnFailure.equals("true")) scheduleSurfaceSetup();
            } catch (Exception e) {
                e.printStackTrace();
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyAppIconTheme(prefs);
                }
            }, 100);
            // The view must be focusable in touch mode to receive key events, or the back key
            // would never reach handleKeyEvent.
            layout.setFocusableInTouchMode(true);
            layout.setOnKeyListener(this::handleKeyEvent);
            // Attached last. The posted runnables run on the main looper after onCreate returns,
            // so the view is already attached when they fire.
            windowManager.addView(layout, layoutParams);
        }
    }

    public class ScreenOnOffReceiver extends BroadcastReceiver {
        ActivityLoginFloat activity;

        public void onReceive(Context context, Intent intent) {
            // Reacts to screen-off only. It calls goToHome on the instance held in activity, and
            // exceptions from that call are swallowed.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                try {
                    activity.goToHome();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Bring the lock screen task back to the front when something else takes over
        try {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // moveTaskToFront needs the REORDER_TASKS permission. Without it, the
            // SecurityException is printed and ignored.
            activityManager.moveTaskToFront(getTaskId(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
