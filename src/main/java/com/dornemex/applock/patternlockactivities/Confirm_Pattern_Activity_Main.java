/*
 * Shows the lock screen for the app, built on the pattern lock library's confirm activity. A
 * correct pattern opens MainActivity with skipAuth and finishes this screen. So does a fingerprint
 * read through Reprint, but only when both fingerprint preferences are "true". Wrong patterns can
 * beep, and while alerts are on, every third one captures a front-camera photo. In that chain,
 * onResume shows a hidden preview surface, its callback opens the camera and builds the picture
 * callback, and that callback saves a JPEG and records it through DatabaseHelper. A receiver for
 * closed system dialogs sends the user home on the home key; it is unregistered when leaving and
 * registered again in onResume.
 */
package com.dornemex.applock.patternlockactivities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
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
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.zhanghai.android.patternlock.ConfirmPatternActivity;
import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

public class Confirm_Pattern_Activity_Main extends ConfirmPatternActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Created at the end of isStealthModeEnabled. savePhoto writes alert rows through it and
     * CapturePhotoTask closes it.
     */
    DatabaseHelper lockHelper;
    ImageView fingerprintIcon;
    /**
     * Holds an open camera only between surfaceCreated and surfaceDestroyed, and only on a device
     * with a front camera; otherwise it stays null, which takePhoto checks before shooting.
     */
    private Camera camera;
    private SurfaceView previewView;
    private SurfaceHolder previewHolder;
    private Camera.Parameters cameraParams;
    /**
     * Stays null until surfaceChanged has completed once with an open camera.
     */
    android.hardware.Camera.PictureCallback pictureCallback;
    /**
     * Passes the decoded picture from onPictureTaken to savePhoto; each new picture replaces it.
     */
    private Bitmap capturedPhoto;
    /**
     * A photo is taken when failureCount reaches this value, and the count then returns to 0. With
     * 3, photos come on the 3rd, 6th and 9th wrong pattern while alerts stay on.
     */
    int maxFailures = 3;
    /**
     * Counts only while ALERT_ON_OFF is "true" and lives as long as this activity instance.
     */
    int failureCount = 0;
    private AdView adView;
    /**
     * Assigned in isStealthModeEnabled and read again in onResume for the alert and fingerprint
     * settings.
     */
    SharedPreferences prefs;
    /**
     * Header whose background setBackgroundFromAppIcon tints, or sets to black when the icon
     * cannot be read.
     */
    public LinearLayout headerLayout;

    /**
     * Ties the camera's lifetime to the preview surface added in startCameraPreviewDelayed:
     * creation opens the camera, a change configures it and starts the preview, and destruction
     * releases it.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        /**
         * Picks a preview size between 1200 and 1400 px wide, else 320x240, and starts the preview.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            try {

                // Used together with the 240 below whenever no supported size falls in the width
                // range.
                int preview_Width = 320;

                int preview_Height = 240;

                cameraParams = camera.getParameters();

                List<Camera.Size> supportedPreviewSizes;

                supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();

                // Every size is checked with no break, so the last qualifying one wins. For
                // example, sizes 1920x1080, 1280x720, 1280x960 give 1280x960, while a list of only
                // 1920x1080 and 640x480 keeps 320x240.
                for (int i = 0; i < supportedPreviewSizes.size(); ++i) {


                    if (supportedPreviewSizes.get(i).width > 1200 && supportedPreviewSizes.get(i).width < 1400) {

                        preview_Width = supportedPreviewSizes.get(i).width;

                        preview_Height = supportedPreviewSizes.get(i).height;
                    }

                }

                if (preview_Width != 0 && preview_Height != 0) {
                    cameraParams.setPreviewSize(preview_Width, preview_Height);

                }

                // The parameters must be applied before startPreview for the new size to take
                // effect on this preview.
                camera.setParameters(cameraParams);

                camera.startPreview();

                // The callback is only created here, after the preview has started. It decodes the
                // JPEG bytes into capturedPhoto and saves it as a break-in alert.
                pictureCallback = new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {

                        capturedPhoto = BitmapFactory.decodeByteArray(data, 0, data.length);
                        savePhoto();

                    }
                };

            } catch (Exception e) {
                // A null camera, as when no front camera was found, fails at getParameters and
                // lands here, leaving pictureCallback as it was.
                e.printStackTrace();
            }

        }

        /**
         * Opens the front camera, if any, on the given surface.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            try {
                // -1 means no front camera. camera then stays null, so takePhoto does nothing and
                // surfaceChanged fails into its catch.
                int cameraId = findFrontCameraId();
                if (cameraId != -1) {
                    camera = Camera.open(findFrontCameraId());
                    camera.setPreviewDisplay(holder);
                }
            } catch (IOException e) {
                // Only setPreviewDisplay throws IOException here, so the camera is already open;
                // it is released and cleared so that takePhoto skips it.
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Stops the preview and releases the camera.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

            try {
                // Null when no front camera was opened or when an earlier pass already released
                // it.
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
     * create directories.
     */
    private void createAppDirectories() {
        // create main directory if not exists
        if (!new File(getApplicationContext().getFilesDir()
                + "/" + AppConstants.APP_FOLDER_HIDDEN).exists()) {
            new File(getApplicationContext().getFilesDir()
                    + "/" + AppConstants.APP_FOLDER_HIDDEN).mkdir();
        }

        // Comes after the parent step because mkdir creates only one level and does not make
        // missing parents. When the folders already exist, both steps do nothing, so repeated
        // calls change nothing.
        if (!new File(getApplicationContext().getFilesDir()
                + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER)
                .exists()) {
            new File(getApplicationContext().getFilesDir()
                    + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER)
                    .mkdir();
        }
    }

    /**
     * Starts a Reprint fingerprint session. Its success path stops the receiver and launches
     * MainActivity just as a correct pattern does in isPatternCorrect.
     */
    private void startFingerprintAuth() {
        // Stops any earlier session first, because isStealthModeEnabled and onResume both call
        // this and a second listener must not stay active.
        Reprint.cancelAuthentication();

        // Reprint is initialized with this activity before authenticate is called on it.
        Reprint.initialize(this);
        Reprint.authenticate(new AuthenticationListener() {

            @Override
            public void onSuccess(int moduleTag) {

                // The receiver is removed before leaving so that this finishing activity does not
                // keep it registered.
                unregisterHomeReceiver();
                Intent intent = new Intent(Confirm_Pattern_Activity_Main.this, com.dornemex.applock.activities.MainActivity.class);
                // Same extra as isPatternCorrect sends, so both unlock routes reach MainActivity
                // in the same way.
                intent.putExtra("skipAuth", true);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {

                // A failure only changes the message text; the pattern view stays usable.
                mMessageText.setText(getString(R.string.errormsg));
            }
        });

    }

    /**
     * Colors the header from the locked app's icon, named by the APP_PACKAGE_NAME extra; the
     * dominant Palette swatch gives the color.
     */
    private void setBackgroundFromAppIcon() {
        try {
            Intent intent = getIntent();
            // With no extras bundle, getExtras returns null and the NullPointerException catch
            // below turns the header black.
            String packageName = intent.getExtras().getString("APP_PACKAGE_NAME");

            Drawable icon = null;
            try {
                icon = getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // The header is set black here, but the code goes on with icon still null.
                headerLayout.setBackgroundColor(Color.BLACK);
            }

            Bitmap rawBitmap = IconBitmapHelper.drawableToBitmap(icon);
            IconBitmapHelper.cacheBitmap(rawBitmap);

            Palette.Swatch swatch = Palette.from(rawBitmap).generate().getDominantSwatch();
            // With no dominant swatch, the header keeps whatever background it had.
            if (null != swatch) {
                headerLayout.setBackgroundColor(swatch.getRgb());

            }

        } catch (NullPointerException e) {
            headerLayout.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * find FrontCamera.
     *
     * @return cameraId, or -1 if there is no front camera.
     */
    private int findFrontCameraId() {
        // Stays -1 when no camera faces front, including on a device that reports zero cameras.
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        // Stops at the first front-facing camera. For example, with camera 0 facing back and
        // camera 1 facing front, it returns 1.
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
     * takePhoto.
     */
    private void takePhoto() {

        try {
            // Runs on the CapturePhotoTask worker thread and acts only once surfaceCreated has
            // opened the camera. The preview is restarted because taking a picture stops it, and
            // the image arrives later in pictureCallback.
            if (camera != null) {
                camera.startPreview();
                // Passing null shutter and raw callbacks means only the JPEG data reaches
                // pictureCallback.
                camera.takePicture(null, null, pictureCallback);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the captured photo in the alerts folder and records it in AlertTable.
     */
    private void savePhoto() {
        // The folders are created first because FileOutputStream cannot create a file inside a
        // missing folder.
        createAppDirectories();
        // The file name is a dot plus this second-resolution timestamp with no extension. Two
        // photos in the same second share a name, and the later one overwrites the earlier.
        String timestamp = new SimpleDateFormat("dd-MM-yyyy_HHmmss", Locale.getDefault()).format(new Date());
        File file = new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN
                + "/" + AppConstants.ALERTS_FOLDER, "." + timestamp);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The bitmap is recompressed as JPEG at quality 60 before it is written.
            capturedPhoto.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even when writing failed, because the IOException is only logged. insertAlert
        // receives the label, the timestamp and the file's absolute path.
        lockHelper.insertAlert("APP Lock", timestamp, file.getAbsolutePath());
    }

    /**
     * Runs first on every wrong pattern; does nothing.
     */
    private void onWrongPatternHook() {

    }

    /**
     * requestCameraPermission.
     */
    private void requestCameraPermission() {
        // Check the SDK version and whether the permission is already granted or
        // not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 is the one onRequestPermissionsResult answers with the camera
            // denial toast. Below M nothing is asked, since permissions are granted at install.
            requestPermissions(
                    new String[]{android.Manifest.permission.CAMERA
                    },
                    100);
        }
    }

    /**
     * Shows the camera preview surface after one second.
     */
    private void startCameraPreviewDelayed() {

        // After a one-second delay, the surface view is made visible, and the callback added in
        // the same run receives surfaceCreated and surfaceChanged when the surface appears.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                previewView = (SurfaceView) findViewById(R.id.surfaceView);
                previewView.setVisibility(View.VISIBLE);
                previewHolder = previewView.getHolder();
                previewView.getHolder().addCallback(surfaceCallback);
                previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }, 1000);

    }

    /**
     * Cleared by unregisterHomeReceiver after a successful unregister. onResume registers a new
     * receiver only while this is null.
     */
    HomeKeyReceiver homeKeyReceiver;

    /**
     * Goes to the home screen when the home key is pressed.
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        /**
         * Reacts to system dialogs being closed by the home key.
         *
         * @param context Context
         * @param intent  Intent
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Acts only on the "homekey" reason; a missing reason or any other reason for closing
            // system dialogs is ignored.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.
                    equals(intent.getAction())) {

                String reason = intent.getStringExtra(
                        "reason");

                if (reason != null) {

                    if (reason.equals("homekey")) {

                        try {

                            goToHomeScreen();

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    }

                }
            }

        }

    }

    /**
     * Unregisters at most once, because the field is cleared on success, so later calls from the
     * other exit paths do nothing. If Android rejects the receiver as not registered, the message
     * is printed and the field stays set.
     */
    private void unregisterHomeReceiver() {

        if (homeKeyReceiver != null) {

            try {

                this.unregisterReceiver(homeKeyReceiver);

                homeKeyReceiver = null;

            } catch (IllegalArgumentException e) {

                System.out.printf(e.getMessage());
            }

        }

    }

    /**
     * Stops the receiver and the fingerprint session, then launches the home screen as a new task;
     * this activity is not finished here.
     */
    public void goToHomeScreen() {

        unregisterHomeReceiver();
        Reprint.cancelAuthentication();

        try {

            Intent intent = new Intent(Intent.ACTION_MAIN);

            intent.addCategory(Intent.CATEGORY_HOME);

            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Checks the entered pattern against the stored one.
     */
    @Override
    protected boolean isPatternCorrect(final List<PatternView.Cell> pattern) {
        // The stored value is a SHA-1 string of the pattern made by the library's PatternUtils, so
        // the entered pattern is hashed the same way before the strings are compared.
        String encoded = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE).getString(AppConstants.PATTERN, null);
        if (TextUtils.equals(PatternUtils.patternToSha1String(pattern), encoded)) {
            // The unlock happens inside the check itself: receiver and fingerprint are stopped,
            // MainActivity is started and this screen finishes.
            unregisterHomeReceiver();
            Reprint.cancelAuthentication();
            Intent intent = new Intent(Confirm_Pattern_Activity_Main.this, com.dornemex.applock.activities.MainActivity.class);
            intent.putExtra("skipAuth", true);
            startActivity(intent);
            finish();
        }

        // Hashes the pattern a second time and returns the same result the branch above used.
        return TextUtils.equals(PatternUtils.patternToSha1String(pattern), encoded);
    }

    /**
     * Sets up the lock screen.
     *
     * @return true unless the pattern visibility setting is "visible"
     */
    @Override
    protected boolean isStealthModeEnabled() {

        // Used as this screen's setup step as well as the answer to the question: the zero
        // transition removes the opening animation, and the library's button row is hidden.
        overridePendingTransition(0, 0);
        mButtonContainer.setVisibility(View.GONE);

//*****************************************************************************************
// ******************** HOME KEY RECEIVER **********************************
//*****************************************************************************************
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter filter = new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        // Because the field is set here, onResume skips its own registration until an exit path
        // has cleared it.
        this.registerReceiver(homeKeyReceiver, filter);


//*****************************************************************************************
// ******************** FORGOT PASSWORD BUTTON **********************************
//*****************************************************************************************
        final ImageView forgotPasswordView = (ImageView) findViewById(R.id.pl_forget_password);
        forgotPasswordView.setVisibility(View.VISIBLE);
        fingerprintIcon = (ImageView) findViewById(R.id.fingerprint_icon);
        // headerLayout must be found here, before setBackgroundFromAppIcon uses it further down.
        headerLayout = (LinearLayout) findViewById(R.id.Main_Layout1);

//*****************************************************************************************
// ******************** CREATE APP DIRECTORY BELOW M ****************************************
//*****************************************************************************************
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            // On M and later, savePhoto creates the folders itself, as does the handler for a
            // granted request 101.
            createAppDirectories();

        }


        try {

            // action handler on forgot password clicked
            forgotPasswordView.setOnClickListener(new View.OnClickListener() {
                /**
                 * Leaves the lock screen and opens ActivitySecurityQuestionForget after one second.
                 *
                 * @param v View
                 */
                @Override
                public void onClick(View v) {

                    // onBackPressed unregisters the receiver, cancels the fingerprint session and
                    // sends the user home before this screen goes away.
                    Confirm_Pattern_Activity_Main.this.onBackPressed();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On Lollipop and later, the task is also removed from the recent apps
                        // list.
                        finishAndRemoveTask();

                    } else {
                        finish();

                    }

                    // The activity is finishing, so ActivitySecurityQuestionForget is started from
                    // the application context. That needs FLAG_ACTIVITY_NEW_TASK.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Intent forgotPasswordIntent = new Intent(
                                    Confirm_Pattern_Activity_Main.this,
                                    ActivitySecurityQuestionForget.class);
                            // The flag is sent as the string "true", not as a boolean.
                            forgotPasswordIntent.putExtra("FROM_PATTERN", "true");

                            forgotPasswordIntent.setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            forgotPasswordIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            getApplicationContext().startActivity(forgotPasswordIntent);

                        }
                    }, 1000);


                }
            });

        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        }


//*****************************************************************************************
// ******************** Set header layout color ****************************
//*****************************************************************************************
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME,
                MODE_PRIVATE);

        // WARNING_BACKGROUND defaults to "false", so the header is tinted only when this setting
        // is switched on.
        if (prefs.getString(AppConstants.WARNING_BACKGROUND,
                "false").equals("true")) {

            setBackgroundFromAppIcon();
        }

//*****************************************************************************************
// ******************** Start Fingerprint if it's enabled ****************************
//*****************************************************************************************
        try {

            boolean fingerPrintpref = (prefs.getString(AppConstants.FINGERPRINT_SUPPORTED,
                    "false").equals("true"));

            boolean fingerUnlockpref = (prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true")).equals("true");

            // Fingerprint starts only when both FINGERPRINT_SUPPORTED and FINGERPRINT_UNLOCK are
            // "true". FINGERPRINT_SUPPORTED defaults to "false" and FINGERPRINT_UNLOCK to "true".
            if (fingerPrintpref && fingerUnlockpref) {

                startFingerprintAuth();

                mMessageText.setText(getString(R.string.use_fingerprint_or_enter_pattern));
                fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_white_48dp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

//*****************************************************************************************
// ******************** CREATE APP DIRECTORY BELOW M ****************************
//*****************************************************************************************
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            createAppDirectories();

        }

        // Must exist before any wrong pattern, because savePhoto and CapturePhotoTask both use it.
        lockHelper = new DatabaseHelper(
                Confirm_Pattern_Activity_Main.this);


        // PATTERN_VISIBILITY defaults to "visible", which gives false; any other stored value
        // makes the method return true.
        return !getSharedPreferences(
                AppConstants.PREFERENCES_NAME, MODE_PRIVATE)
                .getString(AppConstants.PATTERN_VISIBILITY, "visible")
                .equals("visible");
    }

    /**
     * Called on a wrong pattern.
     */
    @Override
    protected void onWrongPattern() {
        onWrongPatternHook();

        SharedPreferences prefs;

        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME,
                MODE_PRIVATE);

        // ALERT_ON_OFF defaults to "false", so photos are taken only after the setting is switched
        // on.
        boolean pref = (prefs.getString(AppConstants.ALERT_ON_OFF,
                "false").equals("true"));

        if (pref) {

            // take a photo after every maxFailures wrong attempts
            if (++failureCount >= maxFailures) {

                // The capture goes through an AsyncTask so that takePhoto is called off the main
                // thread.
                new CapturePhotoTask().execute();

                failureCount = 0;
            }
        }

        // WARNING defaults to "true", so the beep plays unless the setting is switched off.
        boolean failPref = (prefs.getString(AppConstants.WARNING,
                "true").equals("true"));

        if (failPref) {

            try {
                // A beep at volume 100 on the notification stream.
                ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);                 //Play sound if enabled
                tg.startTone(ToneGenerator.TONE_PROP_BEEP2);
                // The generator holds native audio resources: released once the beep has played.
                new Handler(Looper.getMainLooper()).postDelayed(tg::release, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Calls takePhoto on a background thread and returns a fixed string. onPostExecute then runs
     * on the main thread and closes lockHelper.
     */
    private class CapturePhotoTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            takePhoto();
            return "Done";
        }

        protected void onPostExecute(String result) {
            lockHelper.close();
        }
    }

    @Override
    public void onBackPressed() {

        // Sends the user to the home screen rather than the app beneath. The receiver and
        // fingerprint session are stopped first, and then the library's back handling runs.
        unregisterHomeReceiver();
        Reprint.cancelAuthentication();

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy; it does nothing if an earlier exit path already cleared the
        // receiver.
        unregisterHomeReceiver();
        if (adView != null) {
            adView.destroy();
        }

        try {
            Reprint.cancelAuthentication();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pauses the ad and moves this task back to the front.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }

        // On M and later, each pause moves this task back to the front, so switching away brings
        // the lock screen back. A failure is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            try {

                ((ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE)).
                        moveTaskToFront(getTaskId(), 0);

            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // An empty result array, which comes from a cancelled request, is treated the same
                // as a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // permission denied, Disable the functionality that depends on this permission.
                    Toast.makeText(this, getResources().getString(R.string.cameraintruder), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 101: {

                // A grant of request 101 leads on to the camera request and to creating the alert
                // folders.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permission granted
                    requestCameraPermission();
                    createAppDirectories();

                } else {

                    Toast.makeText(this, getResources().getString(R.string.storagecamneed), Toast.LENGTH_SHORT).show();
                }

                break;
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        // onStop unregisters the home key receiver, so it is registered again on return.
        if (homeKeyReceiver == null) {
            homeKeyReceiver = new HomeKeyReceiver();
            this.registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }

//*****************************************************************************************
// ******************** TAKE IMAGE ****************************
//*****************************************************************************************
        try {

            // prefs is assigned in isStealthModeEnabled. Any exception here, including a null prefs, is caught and
            // only logged.
            boolean pref = (prefs.getString(AppConstants.ALERT_ON_OFF,
                    "false").equals("true"));

            // The preview appears after a delay, and only while alerts are on, since only then can
            // a photo be needed.
            if (pref) {

                startCameraPreviewDelayed();

            }

        } catch (Exception e) {

            e.printStackTrace();
        }

//*****************************************************************************************
// ******************** START FINGER PRINT ****************************
//*****************************************************************************************
        try {

            boolean fingerPrintpref = (prefs.getString(AppConstants.FINGERPRINT_SUPPORTED,
                    "false").equals("true"));
            boolean fingerUnlockpref = (prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true")).equals("true");

            if (fingerPrintpref && fingerUnlockpref) {
                // Restarts fingerprint on each resume after onStop cancelled it.
                // startFingerprintAuth cancels any running session before starting a new one.
                startFingerprintAuth();

                mMessageText.setText(getString(R.string.use_fingerprint_or_enter_pattern));
                fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_white_48dp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        if (adView != null) {
            adView.pause();
        }

        try {
            // Paired with onResume, which registers the receiver again and restarts fingerprint
            // when the screen returns.
            unregisterHomeReceiver();
            Reprint.cancelAuthentication();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
