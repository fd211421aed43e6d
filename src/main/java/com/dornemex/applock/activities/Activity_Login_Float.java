/*
 * Puts a full-screen PIN pad over a locked app as a system overlay window and removes it when the
 * stored PIN or a fingerprint is accepted. onCreate builds the window parameters, inflates the
 * view through createLockView, optionally starts Reprint fingerprint authentication and a
 * front-camera preview, and posts a delayed task that shows the locked app's icon and can tint the
 * pad from it. Wrong PINs and fingerprint failures share failCount. When the photo option is on,
 * the third failure runs TakePictureTask, whose picture callback starts SavePhotoTask to write a
 * JPEG and add an alert record. dismissLock removes the overlay and finishes; goToHome first
 * launches the home screen and then dismisses the same way.
 */
package com.dornemex.applock.activities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.palette.graphics.Palette;

import com.dornemex.applock.help.IconBitmapHelper;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;
import com.dornemex.applock.views.PinView;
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

import unnamed.AdBannerConfig;
import unnamed.AdProvider;

/**
 * Besides the lock screen, the class supplies banner settings through getAdConfigs for the adView
 * container inside the lock layout.
 */
public class Activity_Login_Float extends AppCompatActivity implements AdProvider {
    ImageView appIconView;
    TextView messageText;
    Drawable appIcon;
    private View lockView;
    private ImageView homeButton;
    private PinView pinView;
    private WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    SharedPreferences prefs;
    /**
     * Incremented by both wrong PINs and fingerprint failures, but only while the photo option is
     * on; a photo is taken when it equals exactly 3, and nothing here resets it, so later failures
     * take no further photos.
     */
    int failCount=0;
    /**
     * Assigned by savePhoto on the background thread and closed by SavePhotoTask.onPostExecute, so
     * the two must run as a pair.
     */
    DatabaseHelper database;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    /**
     * Decoded from the JPEG bytes in pictureCallback and replaced by a rotated copy in savePhoto
     * when it is landscape.
     */
    private Bitmap capturedBitmap;
    private Camera.Parameters cameraParameters;
    /**
     * Created only in surfaceChanged, so no photo can be delivered until the camera surface has
     * been laid out.
     */
    Camera.PictureCallback pictureCallback;
    /**
     * Filled from the APP_PACKAGE_NAME extra by the delayed icon task in onCreate.
     */
    String packageName="";

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // The overlay is built and added only while layoutParams is unset, so one instance adds
        // its view at most once.
        if (layoutParams==null) {

            // Apps may not use the older alert window type from Android O onward, so the overlay
            // type is chosen by SDK level.
            int systemWindowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)   // android O
                systemWindowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            this.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // The window fills the screen and, lacking FLAG_NOT_FOCUSABLE, can take key focus,
            // which is what lets the back-key listener below receive KEYCODE_BACK.
            this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, systemWindowType, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            final SharedPreferences pref = getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
            prefs = pref;

            // createLockView must run first because the fingerprint and camera blocks look up
            // views inside lockView.
            createLockView();

            /**
             * Start Fingerprint Authentication
             */
            try {
                // Settings are stored as the strings "true" and "false"; with the defaults,
                // fingerprint unlock starts only after FINGERPRINT_SUPPORTED has been set to
                // "true".
                String fingerprintEnabled = pref.getString(AppConstants.FINGERPRINT_SUPPORTED, "false");
                String lockEnabled = pref.getString(AppConstants.FINGERPRINT_UNLOCK, "true");
                if (fingerprintEnabled.equals("true") && lockEnabled.equals("true")) {
                    startFingerprintAuth();
                    // The fingerprint icon and the combined prompt are shown only when
                    // authentication was actually started.
                    ImageView fpImg = this.lockView.findViewById(R.id.fingerprint_icon);
                    fpImg.setVisibility(View.VISIBLE);
                    messageText = this.lockView.findViewById(R.id.textView2);
                    messageText.setText(getString(R.string.use_fingerprint_or_enter_pin));
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            /**
             * Start Camera Surface
             */
            try {
                // The same ALERT_ON_OFF flag gates both this camera preview and the photo taken by
                // the failure handlers.
                String photoOnFail = pref.getString(AppConstants.ALERT_ON_OFF, "false");
                if (photoOnFail.equals("true")) {
                    setupCameraSurface();
                }
            }catch (Exception ee) {
                ee.printStackTrace();
            }

            // SET THE APP ICON
            final Handler handlerName = new Handler(Looper.getMainLooper());
            // The 100 ms delay lets createLockView's 50 ms task assign appIconView first; run
            // earlier, setImageDrawable would hit a null view and the icon would be lost to the
            // catch.
            handlerName.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle extras = getIntent().getExtras();
                        if (extras != null) {
                            // A missing or empty package name skips both the icon and the tinting,
                            // leaving the pad on its default colours.
                            packageName = extras.getString("APP_PACKAGE_NAME");
                            if (packageName!=null && (!packageName.equals(""))) {

                                try {
                                    // An unknown package makes getApplicationIcon throw; the catch
                                    // leaves appIcon null and the tinting step below then falls
                                    // into its black fallback.
                                    appIcon = getPackageManager().getApplicationIcon(packageName);
                                    appIconView.setImageDrawable(appIcon);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // APP PREFERENCE SET-UP
                                String iconBasedColor = pref.getString(AppConstants.WARNING_BACKGROUND, "false");
                                if (iconBasedColor.equals("true")) {
                                    // ICON COLOR ENABLED
                                    try {
                                        Bitmap bitmap = IconBitmapHelper.drawableToBitmap(appIcon);
                                        // Palette picks the most common colour group in the icon
                                        // bitmap; its RGB value is applied to both the pin pad and
                                        // the linear2 container so they match.
                                        Palette.Swatch textSwatch = Palette.from(bitmap).generate().getDominantSwatch();

                                        if (textSwatch != null) {
                                            pinView = lockView.findViewById(R.id.pinview_float);
                                        }
                                        // a missing swatch falls through to the black fallback below
                                        pinView.setBackgroundColor(textSwatch.getRgb());

                                        LinearLayout linear = lockView.findViewById(R.id.linear2);
                                        linear.setBackgroundColor(textSwatch.getRgb());

                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        // Any failure while tinting, including a null swatch or
                                        // null icon, paints both views black instead.
                                        LinearLayout linear = lockView.findViewById(R.id.linear2);

                                        pinView = lockView.findViewById(R.id.pinview_float);
                                        pinView.setBackgroundColor(Color.BLACK);
                                        linear.setBackgroundColor(Color.BLACK);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);

            // The view must be focusable in touch mode to hold focus and receive key events
            // without a prior key press.
            this.lockView.setFocusableInTouchMode(true);
            this.lockView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back sends the user to the home screen instead of uncovering the locked app;
                    // returning true consumes the key.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        goToHome();
                        return true;
                    }
                    return false;
                }
            });
            // From here the overlay is on screen, using the window type and flags chosen above.
            this.windowManager.addView(this.lockView, this.layoutParams);

        }

        RelativeLayout mAdViewLayout = lockView.findViewById(R.id.adView);
    }

    @Override
    public List<AdBannerConfig> getAdConfigs() {
        // A single banner entry, sized PHAdSize.BANNER and bound to the adView container.
        return Arrays.asList(
                new AdBannerConfig(R.id.adView, PHAdSize.BANNER));
    }




    /**
     * Sets up the camera surface
     */
    private void setupCameraSurface(){
        // Runs one second after onCreate; the callback is attached in the same pass that makes the
        // view visible, before the surface is created on a later layout pass.
        final Handler handlerName = new Handler(Looper.getMainLooper());
        handlerName.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    surfaceView = lockView.findViewById(R.id.surfaceView);
                    surfaceView.setVisibility(View.VISIBLE);
                    surfaceHolder = surfaceView.getHolder();
                    surfaceView.getHolder().addCallback(surfaceCallback);
                    // Push buffers are what the old Camera preview API expects; newer Android
                    // versions set this type on their own.
                    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 1000);

    }


    /**
     * Surface updater - for Camera feed
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        // Picks a preview size, starts the preview and prepares pictureCallback; if no front
        // camera was opened, camera is null, the exception is caught, and no photo can be taken
        // later.
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            try {
                cameraParameters = camera.getParameters();
                // 320x240 is kept when no supported width lies strictly between 1200 and 1400;
                // otherwise the last such size wins, for example 1280x720 out of 640x480, 1280x720
                // and 1920x1080.
                int previewHeight = 240, previewWidth = 320;

                List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
                for (int i = 0; i < sizes.size(); i++) {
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
                // The callback is built here, after the preview starts, so takePicture can use it
                // only once the surface has changed at least once.
                pictureCallback = new Camera.PictureCallback() {

                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // The JPEG bytes become a bitmap, and writing the file and the database
                        // record are handed to SavePhotoTask so they run off the main thread.
                        capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        new SavePhotoTask().execute();
                    }
                };


            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {

                // -1 means no front-facing camera; camera then stays null and the rest of the
                // camera path does nothing.
                int frontCameraId = findFrontCameraId();
                if (frontCameraId != -1) {
                    camera = Camera.open(findFrontCameraId());
                    camera.setPreviewDisplay(holder);
                }
            } catch (IOException exception) {
                // setPreviewDisplay is the only call here that throws IOException, so the camera
                // is already open when released.
                camera.release();
                camera = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {

                // The camera is released when the surface goes away so other apps can open it
                // again.
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };


    /**
     * Fingerprint Authentication
     */
    private void startFingerprintAuth(){
        try {
            // Any running authentication is cancelled before Reprint is initialised and a new
            // listener is registered.
            Reprint.cancelAuthentication();
            Reprint.initialize(this);
            Reprint.authenticate(new AuthenticationListener() {
                @Override
                public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
                    vibrate();
                    messageText = lockView.findViewById(R.id.textView2);
                    messageText.setText(getString(R.string.errormsg));
                    try {
                        // take photo on failed attempt
                        String photoOnFail = prefs.getString(AppConstants.ALERT_ON_OFF, "false");
                        if (photoOnFail.equals("true")) {
                            failCount++;
                            // The count is shared with wrong PINs, so two wrong PINs followed by
                            // one rejected fingerprint also trigger the photo.
                            if (failCount == 3) {
                                // take 1 photo
                                new TakePictureTask().execute();
                            }
                        }
                    }catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
                @Override
                public void onSuccess(int moduleTag) {
                    try {
                        // A recognised fingerprint removes the overlay exactly like a correct PIN.
                        dismissLock();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Find front camera
     */
    private int findFrontCameraId() {
        // Returns the index of the first camera reporting front facing, or -1 when none does.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }



    /**
     * Asynctask for taking pictures on attempt failure
     */
    private class TakePictureTask extends AsyncTask<String, Void, String> {
        /**
         * Only issues the capture request; the picture itself arrives through pictureCallback and
         * is saved by SavePhotoTask.
         */
        protected String doInBackground(String... params) {
            try {
                takePicture();
            }catch (Exception e){
                e.printStackTrace();
            }
            return("Done");
        }
        protected void onPostExecute(String result) {
        }
    }




    /**
     * Create the pin lock view
     */
    private void createLockView(){
        // Inflated without a parent because the view is added straight to the WindowManager rather
        // than into the activity layout.
        this.lockView = View.inflate(getBaseContext(), R.layout.pin_layout_float, null);
        this.pinView = this.lockView.findViewById(R.id.pinview_float);
        this.lockView.setBackgroundColor(getResources().getColor(R.color.black));

        final Handler handlerName = new Handler(Looper.getMainLooper());
        // Views are looked up and listeners bound 50 ms later; onCreate's icon task relies on
        // appIconView having been set by then.
        handlerName.postDelayed(new Runnable() {
            @Override
            public void run() {

                appIconView = lockView.findViewById(R.id.imageView1);

                messageText = lockView.findViewById(R.id.textView2);

                ImageView forgotPw = lockView.findViewById(R.id.pl_forget_password);
                forgotPw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Handler handlerName = new Handler(Looper.getMainLooper());
                        handlerName.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 1000);
                    }
                });

                // The home button sends the user to the launcher without unlocking.
                homeButton = lockView.findViewById(R.id.pin_button_home);
                homeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intentMain = new Intent(Intent.ACTION_MAIN);
                            intentMain.addCategory(Intent.CATEGORY_HOME);
                            intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            /*
                            Xiaomi devices do not go to the home screen
                             */
                            String manufacturer = android.os.Build.MANUFACTURER;
                            // On these manufacturers goToHome is skipped, so this button only
                            // sends the home intent below and leaves the overlay in place.
                            if ( ("xiaomi".equalsIgnoreCase(manufacturer)) || ("poco".equalsIgnoreCase(manufacturer)) || ("readme".equalsIgnoreCase(manufacturer)) || ("mi".equalsIgnoreCase(manufacturer))
                            ) {

                            } else {

                                goToHome();
                            }

                            PackageManager manager = getApplicationContext().getPackageManager();
                            // The home intent is started only if at least one activity resolves
                            // it.
                            List<ResolveInfo> infos = manager.queryIntentActivities(intentMain, PackageManager.MATCH_DEFAULT_ONLY);
                            if (infos.size() > 0) {
                                getApplicationContext().startActivity(intentMain);
                            }


                        }catch (Exception ee){
                        }
                    }
                });

                pinView.setOnPINEnteredListener(new PinView.OnPinEnteredListener() {
                    @Override
                    public void onPinEntered(String code) {
                        // check pin
                        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
                        String oldPin = prefs.getString(AppConstants.PASSWORD_KEY, "");

                        // wait until the entered pin has the stored length

                        if ( oldPin.length() != code.length() ){
                            return;
                        }
                        // A code of the right length is compared with the stored one exactly; a
                        // correct code dismisses the lock.
                        if ( code.equals(oldPin) ) {
                            // correct
                            try {
                                dismissLock();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            // incorrect
                            pinView.clearPin();
                            // Make the device vibrate
                            vibrate();
                            try {
                                LinearLayout linear = lockView.findViewById(R.id.linear2);
                                pinView = lockView.findViewById(R.id.pinview_float);

                                // A wrong PIN repaints the pad and its container with
                                // colorPrimaryDark2, replacing any icon-based tint.
                                pinView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark2));
                                linear.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark2));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // take photo on failed attempt
                            try {
                                String photoOnFail = prefs.getString(AppConstants.ALERT_ON_OFF, "false");
                                if (photoOnFail.equals("true")) {
                                    failCount++;
                                    // This is the same counter the fingerprint handler increments,
                                    // so the third failure of either kind takes the single photo.
                                    if (failCount == 3) {
                                        // take 1 photo
                                        new TakePictureTask().execute();
                                    }
                                }
                            }catch (Exception ee) {
                                ee.printStackTrace();
                            }


                            // play wrong sound
                            try {
                                prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
                                // The WARNING setting defaults to "true", so the beep plays unless
                                // it has been switched off.
                                String val = prefs.getString(AppConstants.WARNING, "true");
                                if (val.equals("true")) {
                                    // sound enabled
                                    try {
                                        // Beeps at full volume on the notification stream.
                                        ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                                        toneG.startTone(ToneGenerator.TONE_PROP_BEEP2);
                                        // The generator holds native audio resources: released once the beep has played.
                                        new Handler(Looper.getMainLooper()).postDelayed(toneG::release, 1000);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    }
                });

            }
        }, 50);
    }

    /**
     * Dismiss the lock view
     */
    private void dismissLock(){

        // From Lollipop, finishAndRemoveTask also drops the task from the recents list; in both
        // branches the overlay is removed first, because it was added to the WindowManager and
        // would otherwise stay on screen after the activity ends.
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) { // Android 5
            windowManager.removeView(lockView);
            finishAndRemoveTask();
        } else {
            windowManager.removeView(lockView);
            finish();
        }

        // Fingerprint listening is cancelled only on Android 6 or later with overlay permission,
        // and only when both fingerprint settings are "true".
        if (sdk >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            try {
                String fingerprintEnabled = prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "false");
                String lockEnabled = prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true");
                if (fingerprintEnabled.equals("true") && lockEnabled.equals("true")) {
                    Reprint.cancelAuthentication();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Zero animation resources make the activity close without a transition.
        overridePendingTransition( 0, 0);

    }

    /**
     * Performs the same removal and cancellation as dismissLock; it is the step goToHome runs
     * after launching the home screen.
     */
    private void dismissLockAfterHome(){
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) { // Android 5
            windowManager.removeView(lockView);
            finishAndRemoveTask();
        } else {
            windowManager.removeView(lockView);
            finish();
        }
        if (sdk >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            try {
                String fingerprintEnabled = prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "false");
                String lockEnabled = prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true");
                if (fingerprintEnabled.equals("true") && lockEnabled.equals("true")) {
                    Reprint.cancelAuthentication();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        overridePendingTransition( 0, 0);

    }

    /**
     * When the screen turns off, the receiver sends the user home through its activity field and
     * catches any failure; the user-present broadcast only logs.
     */
    public class ScreenOnOffReceiver extends BroadcastReceiver {
        Activity_Login_Float activity;
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                try {

                    activity.goToHome();
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                Log.d("StackOverflow", "Screen On");
            }
        }
    }


    /**
     * Asynctask for saving the captured photo
     */
    private class SavePhotoTask extends AsyncTask<String, Void, String> {
        /**
         * Runs savePhoto on a background thread and closes the helper it opened once the work is
         * done.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                savePhoto();
            }catch (Exception e){
                e.printStackTrace();
            }
            return "";
        }
        @Override
        protected void onPostExecute(String result) {
            // database is the helper opened by savePhoto on the background thread; it is closed
            // here on the main thread after the insert.
            database.close();
        }
    }


    /**
     * Make device vibrate for 50 ms
     */
    private void vibrate() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(50);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }





    /**
     * Returns a new bitmap rotated by the given angle with filtering; rotating a 640x480 source by
     * 270 degrees gives 480x640.
     */
    public static  Bitmap rotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The preview is restarted first because the Camera API stops it after each picture; the
     * shutter and raw callbacks are null, so only the JPEG reaches pictureCallback.
     */
    private void takePicture(){
        try {
            if (camera != null) {
                camera.startPreview();
                camera.takePicture(null, null, pictureCallback);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void savePhoto(){
        // Landscape frames are turned 270 degrees to portrait, for example 1280x720 becomes
        // 720x1280.
        if (capturedBitmap.getHeight() < capturedBitmap.getWidth()) {
            capturedBitmap = rotateBitmap(capturedBitmap, 270);
        }
        // The timestamp goes down to the minute, so two photos taken in the same minute get the
        // same file name and the later one replaces the earlier.
        String currentDateTime = new SimpleDateFormat("dd-MM-yyyy-HH-mm").format(new Date());
        // The file name is a dot followed by the timestamp.
        String imgPath = saveBitmapToFile(capturedBitmap, "." + currentDateTime);

        // save photo to db
        database = new DatabaseHelper(Activity_Login_Float.this);
        // The alert row stores a fixed label, the timestamp and the image path.
        database.insertAlert("APP Lock", currentDateTime, imgPath);
    }


    /**
     * Save given bitmap to internal storage and returns full image file path
     */
    private String saveBitmapToFile(Bitmap bitmap, String title){

        // Photos go to a nested folder under the app's internal files directory; mkdirs creates
        // the folders if needed and has no effect when they exist.
        File dir = new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER);
        dir.mkdirs();

        File file = new File(dir, title);
        // An existing file with the same name is deleted, so the new photo replaces it.
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream fout = new FileOutputStream(file);
            // Compressed as JPEG at quality 60.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fout);
            fout.flush();
            fout.close();
        } catch (Exception e){
            e.printStackTrace();
        }


        // The path is returned even when writing failed, so the database row is still added.
        return file.getAbsolutePath();
    }


    /**
     * Works only on Android 6 or later with overlay permission; otherwise it does nothing. The
     * home screen is launched first and the overlay removed 100 ms later, so the locked app is not
     * uncovered before home comes to the front.
     */
    public void goToHome(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) { // Android 6
            try {
                Intent i = new Intent("android.intent.action.MAIN");
                i.addCategory("android.intent.category.HOME");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Launch Home Activity
                startActivity(i);
            } catch (Exception e){
                e.printStackTrace();
            }
            final Handler handlerName = new Handler(Looper.getMainLooper());
            handlerName.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dismissLockAfterHome();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    }



    @Override
    protected void onPause() {

        super.onPause();

        // From Android 6 this task is moved back to the front whenever the activity pauses,
        // keeping the lock in front of other apps until it is dismissed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                ActivityManager activityManager = (ActivityManager) getApplicationContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.moveTaskToFront(getTaskId(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
