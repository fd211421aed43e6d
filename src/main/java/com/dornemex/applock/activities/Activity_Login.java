/*
 * Runs the PIN lock screen: it compares a PIN typed on a ten-key pad, or a fingerprint match,
 * against the PIN stored in shared preferences, then either opens the app's own screens or lets a
 * locked app through. onCreate wires the views, reads the stored PIN and the launch extras, and
 * sets up ads, the fingerprint helper and a hidden camera preview surface. Each key press appends
 * a digit and calls checkPin. A wrong full-length PIN or an unrecognised fingerprint can fire a
 * front-camera photo that is saved and recorded in the database. onStop always finishes the
 * activity, so every unlock attempt starts from a fresh instance.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.palette.graphics.Palette;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.applock.R;
import com.dornemex.applock.ServiceWindowChangeDetecting;
import com.dornemex.applock.help.IconBitmapHelper;
import com.dornemex.applock.help.WarnSoundPlayer;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pro100svitlo.fingerprintAuthHelper.FahErrorType;
import com.pro100svitlo.fingerprintAuthHelper.FahListener;
import com.pro100svitlo.fingerprintAuthHelper.FingerprintAuthHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Activity_Login extends AppCompatActivity implements SurfaceHolder.Callback, FahListener {

    public RelativeLayout mainLayout;
    Typeface robotoLightFont;
    Typeface robotoThinFont;
    Typeface robotoMediumFont;
    /**
     * Read from PASSWORD_KEY in onCreate. Its length decides when a typed entry counts as
     * complete.
     */
    String storedPin = "";
    /**
     * Digits typed so far. It is cleared 500 ms after a wrong full-length attempt, and it is set
     * to storedPin on a fingerprint match.
     */
    String enteredPin = "";
    /**
     * True only when the launch extra DATA equals "from_service". A correct PIN then sets the
     * service's skip flag instead of opening MainActivity.
     */
    boolean fromService = false;
    String appName = "";
    String appPackageName = "";
    String senderEmail = "sender_email@gmail.com";
    String senderPassword = "sender_email_password";
    LinearLayout keypadLayout;
    TextView pinDisplay;
    TextView wrongPinText;
    ImageView appIconView;
    ImageView fingerprintIcon;
    TextView digitView1;
    TextView digitView2;
    TextView digitView3;
    TextView digitView4;
    TextView digitView5;
    TextView digitView6;
    TextView digitView7;
    TextView digitView8;
    TextView digitView9;
    TextView digitView10;
    TextView headerText;
    RelativeLayout keyLayout1;
    RelativeLayout keyLayout2;
    RelativeLayout keyLayout3;
    RelativeLayout keyLayout4;
    RelativeLayout keyLayout5;
    RelativeLayout keyLayout6;
    RelativeLayout keyLayout7;
    RelativeLayout keyLayout8;
    RelativeLayout keyLayout9;
    RelativeLayout keyLayout10;
    RelativeLayout backLayout;
    RelativeLayout adLayout;
    /**
     * Built in surfaceChanged. Until then takePicture passes null and no photo is saved.
     */
    Camera.PictureCallback pictureCallback;
    DatabaseHelper databaseHelper;
    private AdView adView;
    private WarnSoundPlayer warnSoundPlayer;
    private com.facebook.ads.AdView adBanner;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private Camera.Parameters cameraParameters;
    /**
     * Written by the picture callback and read by SavePhotoTask, so only the latest capture is
     * saved.
     */
    private Bitmap capturedBitmap;
    private FingerprintAuthHelper fingerprintHelper;
    SharedPreferences prefs;
    /**
     * Rotates around the origin and lets createBitmap size the result to the rotated bounds. A
     * 640x480 image turned 270 degrees comes back as 480x640, with filtering on.
     */
    public static Bitmap rotateBitmap(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Writes a JPEG at quality 60 into the alerts folder, replacing any file of the same name. The
     * absolute path is returned whatever the write outcome, so the caller always gets a path to
     * store.
     */
    private String saveBitmap(Bitmap bitmap, String fileName) {
        File file = null;
        File alertsDir = null;
        alertsDir = new File(getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER);
        file = new File(alertsDir, fileName);
        if (file.exists())
            file.delete();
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

    /**
     * Enables or disables the ten digit keys together. The back key is not part of this set.
     */
    private void setKeypadClickable(boolean b) {
        keyLayout1.setClickable(b);
        keyLayout2.setClickable(b);
        keyLayout3.setClickable(b);
        keyLayout4.setClickable(b);
        keyLayout5.setClickable(b);
        keyLayout6.setClickable(b);
        keyLayout7.setClickable(b);
        keyLayout8.setClickable(b);
        keyLayout9.setClickable(b);
        keyLayout10.setClickable(b);
        keyLayout1.setClickable(b);
    }

    /**
     * Loads the AdMob banner. Only when it fails to load does the listener reveal the alternative
     * header layout and load the Facebook banner into banner_container.
     */
    private void setupAds() {
        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdFailedToLoad(int errorCode) {
                try {
                    RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layMainHeaderad);
                    relativeLayout.setVisibility(View.VISIBLE);
                    loadFacebookAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onAdLeftApplication() {
            }

            public void onAdLoaded() {
            }

            public void onAdOpened() {
            }
        });
    }

    /**
     * Runs takePicture off the UI thread. The result string "Done" is passed to an empty onResult
     * and not used.
     */
    private class TakePhotoTask extends AsyncTask<String, String, String> {

        protected String runInBackground(String... uri) {
            takePicture();
            return "Done";
        }

        protected void onResult(String result) {

        }

        @Override
        protected String doInBackground(String... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            onResult(s);
        }
    }

    /**
     * Sizes the keypad from dp to pixels for screens at or below 240 dpi. For example, density 1.5
     * gives 367 by 435 pixels. Denser screens keep the layout's own size.
     */
    private void adjustLayoutSize() {
        final float density = getResources().getDisplayMetrics().density;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        ViewGroup.LayoutParams params;
        if (densityDpi <= 240) {
            params = keypadLayout.getLayoutParams();
            params.width = (int) (245.0f * density);
            params.height = (int) (290.0f * density);
            keypadLayout.setLayoutParams(params);
        } else if (densityDpi == 160) {
            params = keypadLayout.getLayoutParams();
            params.width = (int) (275.0f * density);
            params.height = (int) (330.0f * density);
            keypadLayout.setLayoutParams(params);
        }
    }

    /**
     * Draws the ten digit strings without replacement, so each key gets a different digit.
     * Math.random times the remaining size gives an index from 0 to size minus 1. remove(s)
     * removes by value because the list holds Strings.
     */
    private void shuffleKeypadDigits() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            arrayList.add(i + "");
        }
        String s = arrayList.get((int) (Math.random() * arrayList.size()));
        arrayList.remove(s);
        digitView1.setText(s);
        s = arrayList.get((int) (Math.random() * arrayList.size()));
        arrayList.remove(s);
        digitView2.setText(s);
        s = arrayList.get((int) (Math.random() * arrayList.size()));
        arrayList.remove(s);
        digitView3.setText(s);
        s = arrayList.get((int) (Math.random() * arrayList.size()));
        arrayList.remove(s);
        digitView4.setText(s);
        s = arrayList.get((int) (Math.random() * arrayList.size()));
        arrayList.remove(s);
        digitView5.setText(s);
        s = arrayList.get((int) (Math.random() * arrayList.size()));
        arrayList.remove(s);
        digitView6.setText(s);
        s = arrayList.get((int) (Math.random() * arrayList.size()));
        arrayList.remove(s);
        digitView7.setText(s);
        s = arrayList.get((int) (Math.random() * arrayList.size()));
        arrayList.remove(s);
        digitView8.setText(s);
        s = arrayList.get((int) (Math.random() * arrayList.size()));
        arrayList.remove(s);
        digitView9.setText(s);
        s = arrayList.get((int) (Math.random() * arrayList.size()));
        arrayList.remove(s);
        digitView10.setText(s);
    }

    /**
     * Called after every key press and after a fingerprint match. An entry shorter than storedPin
     * only hides the wrong-PIN text. With stored "1234", the entry "12" does nothing more, "1234"
     * unlocks, and "1235" takes the wrong-PIN branch.
     */
    private void checkPin() {

        wrongPinText.setVisibility(View.GONE);
        // On a match, the loading text replaces the wrong-PIN message until finish closes the
        // screen.
        if (enteredPin.equals(storedPin)) {
            setKeypadClickable(true);
            pinDisplay.setVisibility(View.INVISIBLE);
            wrongPinText.setVisibility(View.VISIBLE);
            wrongPinText.setText(getResources().getString(R.string.loading));
            if (!fromService) {
                // An empty security question means setup is not finished, so the user is sent to
                // set one before reaching MainActivity.
                if (prefs.getString(AppConstants.QUESTION, "").equals("")) {
                    startActivity(new Intent(Activity_Login.this, Activity_Security_Question_Setup.class));
                } else
                    startActivity(new Intent(Activity_Login.this, MainActivity.class));
            } else {
                // Coming from the service, no activity is started. Finishing uncovers the locked
                // app, and the static flag tells the service to let it through.
                ServiceWindowChangeDetecting.skipLockCheck = true;
            }
            finish();
        } else if (enteredPin.length() == storedPin.length()) {

            shakeAnimation();
            // Keys stay disabled for the 500 ms shake so no digits pile onto the failed entry. The
            // delayed runnable clears the entry and turns them back on.
            setKeypadClickable(false);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    try {
                        enteredPin = "";
                        pinDisplay.setText(enteredPin);
                        wrongPinText.setVisibility(View.VISIBLE);
                        setKeypadClickable(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
            // Both alert settings default to "true" when the preference was never written.
            if (prefs.getString(AppConstants.ALERT_ON_OFF, "true").equals("true"))
                new TakePhotoTask().execute();
            if (prefs.getString(AppConstants.WARNING, "true").equals("true"))
                try {
                    warnSoundPlayer.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * A 50 ms buzz. From Android O the VibrationEffect API is used, and earlier versions use the
     * plain duration overload.
     */
    private void vibrate() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
        }
    }

    private void shakeAnimation() {
        Animation shakeAnimation = AnimationUtils.loadAnimation(Activity_Login.this, R.anim.shake);
        pinDisplay.startAnimation(shakeAnimation);
    }

    /**
     * Request code 100 matches the CAMERA branch of onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // request permission
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    100);
        }
    }

    /**
     * Creates the hidden app folder, then the alerts folder inside it, in that order, because
     * mkdir does not create missing parents.
     */
    private void createPhotoFolders() {
        File appDir = new File(getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN);
        if (!appDir.exists()) {
            new File(getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN).mkdir();
        }
        appDir = new File(getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER);
        if (!appDir.exists()) {
            new File(getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER).mkdir();
        }
    }

    /**
     * Restarts the preview before each shot because the Camera API stops the preview after
     * takePicture. With no front camera, camera stays null and nothing happens.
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

    private void loadFacebookAd() {
        adBanner = new com.facebook.ads.AdView(this, "YOUR_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adBanner);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        adBanner.loadAd();
    }

    /**
     * Runs on the SavePhotoTask thread. Landscape frames are turned 270 degrees to portrait. The
     * file name is a dot followed by a day-month-year and hour-minute-second stamp. The same stamp
     * and the file path are stored with the app label.
     */
    private void saveIntruderPhoto() {

        if (capturedBitmap.getHeight() < capturedBitmap.getWidth()) {
            capturedBitmap = rotateBitmap(capturedBitmap, 270);
        }
        //create a SimpleDateFormat
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy_HHmmss");

//Get the string from the SimpleDateFormat
        String timestamp = format.format(new Date());
        createPhotoFolders();
        String filePath = saveBitmap(capturedBitmap, "." + timestamp);
        // A missing or empty app name, as when the lock screen guards this app itself, is recorded
        // as "APP Lock".
        if (appName == null)
            appName = "APP Lock";
        else if (appName.equals(""))
            appName = "APP Lock";
        databaseHelper.insertAlert(appName, timestamp, filePath);

    }

    /**
     * Returns the index of the first front-facing camera, or -1 when there is none. surfaceCreated
     * uses -1 to skip opening a camera.
     */
    private int findFrontCameraIndex() {
        int index = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The forgot button closes this screen before starting the recovery activity. On Lollipop and
     * later the task is also removed, which is why the intent carries NEW_TASK.
     */
    public void setupForgotButton() {
        try {
            ((ImageView) findViewById(R.id.Button12)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else
                        finish();

                    Intent intent = new Intent(Activity_Login.this, Activity_Security_Question_Forget.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    Activity_Login.this.startActivity(intent);
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the helper with a 90 second retry timeout. The fingerprint header and icon appear
     * only when hardware is present and enrolled. The stored preferences can still switch it off:
     * FINGERPRINT_SUPPORTED defaults to "false" and FINGERPRINT_UNLOCK to "true", and either being
     * "false" stops listening and restores the PIN-only header.
     */
    private void setupFingerprint() {
        fingerprintHelper = new FingerprintAuthHelper.Builder(this, this)
                .setTryTimeOut(90000L)
                .setKeyName(MainActivity.class.getSimpleName())
                .setLoggingEnable(true)
                .build();

        if (fingerprintHelper.isHardwareEnable() && fingerprintHelper.isFingerprintEnrolled()) {
            headerText.setText(getString(R.string.use_fingerprint_or_enter_pin));
            fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_white_48dp);
        } else {
            Log.d("TAG", "Fingerprint not supported");
        }
        String fingerprintSupported = prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "false");
        String fingerprintUnlock = prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true");
        if (fingerprintSupported.equals("false") || fingerprintUnlock.equals("false")) {
            fingerprintHelper.stopListening();
            fingerprintIcon.setImageResource(R.drawable.nothing);
            headerText.setText(getString(R.string.enter_pin_to_unlock));
        }
    }

    /**
     * Reuses the PIN path by copying storedPin into the entry, so checkPin's navigation and
     * service flag apply to fingerprint unlocks too.
     */
    private void onFingerprintAuthenticated() {

        enteredPin = storedPin;
        checkPin();
    }

    private void showFingerprintHint() {
        headerText.setText(getString(R.string.use_fingerprint_or_enter_pin));
    }

    private void showNoMatchMessage() {
        headerText.setText(getString(R.string.no_match));
    }

    /**
     * Colours the background with the vibrant swatch of the locked app's icon. If the package is
     * not found, black is set and the code goes on with a null icon. A NullPointerException
     * anywhere, such as missing extras, ends with black. With no vibrant swatch, the background is
     * left as it was.
     */
    private void loadAppIconBackground() {

        try {
            Intent intent = this.getIntent();
            Bundle bundle = intent.getExtras();
            String packageName = bundle.getString("APP_PACKAGE_NAME");

            Drawable icon = null;
            try {
                icon = getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                mainLayout.setBackgroundColor(Color.BLACK);
            }
            Bitmap bitmap = IconBitmapHelper.drawableToBitmap(icon);
            IconBitmapHelper.cacheBitmap(bitmap);

            Palette palette = Palette.from(bitmap).generate();

            Palette.Swatch swatch = palette.getVibrantSwatch();
            if (swatch != null) {
                mainLayout.setBackgroundColor(swatch.getRgb());
            }
        } catch (NullPointerException e) {
            // When there are nullPointException, use black as background color
            mainLayout.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Removes the last typed digit. An empty entry is left alone.
     */
    public void BACK(View v) {

        if (enteredPin.length() > 0) {
            enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
            pinDisplay.setText(enteredPin);
        }
    }

    /**
     * Each key handler appends the text currently shown on its digit view, not a fixed digit. With
     * the random keyboard on, the shuffled label is what gets entered.
     */
    public void BEIGHT(View v) {

        String temp = digitView8.getText().toString();
        enteredPin += temp;
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    public void BFIVE(View v) {
        String temp = digitView5.getText().toString();
        enteredPin += temp;
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    public void BFOUR(View v) {

        String temp = digitView4.getText().toString();
        enteredPin += temp;
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    public void BNINE(View v) {

        String temp = digitView9.getText().toString();
        enteredPin += temp;
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    public void BONE(View v) {

        String temp = digitView1.getText().toString();
        enteredPin += temp;
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    public void BSEVEN(View v) {

        String temp = digitView7.getText().toString();
        enteredPin += temp;
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    public void BSIX(View v) {

        String temp = digitView6.getText().toString();
        enteredPin += temp;
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    public void BTHREE(View v) {

        String temp = digitView3.getText().toString();
        enteredPin += temp;
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    public void BTWO(View v) {

        String temp = digitView2.getText().toString();
        enteredPin += temp;
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    /**
     * The zero key reads digitView10, the tenth slot.
     */
    public void BZERO(View v) {

        String temp = digitView10.getText().toString();
        enteredPin += temp;
        pinDisplay.setText(enteredPin);
        checkPin();
    }

    /**
     * Exit sends the user to the home screen through onBackPressed.
     */
    public void EXIT(View v) {

        onBackPressed();
    }

    @Override
    public void onFingerprintStatus(boolean success, int fingerprintError, CharSequence errorMessage) {

        // A match unlocks first and then vibrates. After checkPin, the activity has already called
        // finish.
        if (success) {
            onFingerprintAuthenticated();
            vibrate();
            return;
        }
        // Other error codes, and every error while the helper is null, change nothing on screen.
        if (fingerprintHelper != null) {
            // Disabled hardware and no enrolled fingerprint share the same handling.
            switch (fingerprintError) {
                case FahErrorType.General.HARDWARE_DISABLED:
                    fingerprintHelper.showSecuritySettingsDialog();
                    break;
                case FahErrorType.General.NO_FINGERPRINTS:
                    fingerprintHelper.showSecuritySettingsDialog();
                    break;
                // An unrecognised fingerprint is handled like a wrong PIN: the message is shown, then a
                // photo and the warning sound, controlled by the same preferences as checkPin.
                case FahErrorType.Auth.AUTH_NOT_RECOGNIZED:
                    headerText.setText(errorMessage);
                    if (prefs.getString(AppConstants.ALERT_ON_OFF, "true").equals("true"))
                        new TakePhotoTask().execute();
                    if (prefs.getString(AppConstants.WARNING, "true").equals("true"))
                        try {
                            warnSoundPlayer.play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFingerprintListening(boolean listening, long timeLeft) {

        if (listening) {
            showFingerprintHint();
        } else {
            showNoMatchMessage();
        }
        if (timeLeft > 0) {
            headerText.setText(getString(R.string.no_match));
        }
    }

    /**
     * Starts the launcher first so that finishing this screen does not reveal the locked app
     * underneath.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * The order matters: prefs must be loaded before the stored-PIN check, the fingerprint setup
     * and the random-keyboard check, and the digit views must be found before they are shuffled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_circle);
        overridePendingTransition(0, 0);
        getSupportActionBar().hide();
        databaseHelper = new DatabaseHelper(this);
        mainLayout = (RelativeLayout) findViewById(R.id.Main_Layout1);
        loadAppIconBackground();
        // The full-screen flag is set only on KitKat and later. Earlier versions keep the default
        // window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        try {
            warnSoundPlayer = new WarnSoundPlayer(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For quick change of font
        robotoLightFont = Typeface.createFromAsset(getAssets(), "fonts/roboto_light.ttf");
        robotoThinFont = Typeface.createFromAsset(getAssets(), "fonts/roboto_thin.ttf");
        robotoMediumFont = Typeface.createFromAsset(getAssets(), "fonts/roboto_medium.ttf");
        keypadLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        pinDisplay = (TextView) findViewById(R.id.textView1);
        wrongPinText = (TextView) findViewById(R.id.textView1WrongPIN);
        appIconView = (ImageView) findViewById(R.id.imageView1);
        fingerprintIcon = (ImageView) findViewById(R.id.fingerprint_icon);
        try {
            setupAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setupForgotButton();

        headerText = (TextView) findViewById(R.id.textView2);
        // The header animation is loaded but not started on any view.
        AnimationUtils.loadAnimation(Activity_Login.this, R.anim.fragment_locker_header);

        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
        storedPin = prefs.getString(AppConstants.PASSWORD_KEY, "");
        // With no PIN saved yet, PIN setup is opened. finish does not return, so the rest of
        // onCreate still runs on this closing instance.
        if (storedPin.equals("")) {
            startActivity(new Intent(Activity_Login.this, Activity_PIN_Setup.class));
            finish();
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("DATA") != null) {
                if (extras.getString("DATA").equals("from_service")) {
                    fromService = true;
                }
            }
            // APP_NAME may be null here. saveIntruderPhoto replaces null or empty with a default
            // label.
            appName = extras.getString("APP_NAME");
            appPackageName = extras.getString("APP_PACKAGE_NAME");
            if (appPackageName != null) {
                if (!appPackageName.equals("")) {
                    try {
                        Drawable icon = getPackageManager().getApplicationIcon(appPackageName);
                        appIconView.setImageDrawable(icon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        digitView1 = (TextView) findViewById(R.id.Button01);
        digitView2 = (TextView) findViewById(R.id.Button02);
        digitView3 = (TextView) findViewById(R.id.Button03);
        digitView4 = (TextView) findViewById(R.id.Button04);
        digitView5 = (TextView) findViewById(R.id.Button05);
        digitView6 = (TextView) findViewById(R.id.Button06);
        digitView7 = (TextView) findViewById(R.id.Button07);
        digitView8 = (TextView) findViewById(R.id.Button08);
        digitView9 = (TextView) findViewById(R.id.Button09);
        digitView10 = (TextView) findViewById(R.id.Button10);
        keyLayout1 = (RelativeLayout) findViewById(R.id.layOne);
        keyLayout2 = (RelativeLayout) findViewById(R.id.layTwo);
        keyLayout3 = (RelativeLayout) findViewById(R.id.layThree);
        keyLayout4 = (RelativeLayout) findViewById(R.id.layFour);
        keyLayout5 = (RelativeLayout) findViewById(R.id.layFive);
        keyLayout6 = (RelativeLayout) findViewById(R.id.laySix);
        keyLayout7 = (RelativeLayout) findViewById(R.id.laySeven);
        keyLayout8 = (RelativeLayout) findViewById(R.id.layEight);
        keyLayout9 = (RelativeLayout) findViewById(R.id.layNine);
        keyLayout10 = (RelativeLayout) findViewById(R.id.layZero);
        backLayout = (RelativeLayout) findViewById(R.id.back);
        adLayout = (RelativeLayout) findViewById(R.id.AD24);

        digitView1.setTypeface(robotoLightFont);
        digitView2.setTypeface(robotoLightFont);
        digitView3.setTypeface(robotoLightFont);
        digitView4.setTypeface(robotoLightFont);
        digitView5.setTypeface(robotoLightFont);
        digitView6.setTypeface(robotoLightFont);
        digitView7.setTypeface(robotoLightFont);
        digitView8.setTypeface(robotoLightFont);
        digitView9.setTypeface(robotoLightFont);
        digitView10.setTypeface(robotoLightFont);

        headerText.setTypeface(robotoMediumFont);
        wrongPinText.setTypeface(robotoMediumFont);
        // RANDOM_KEYBOARD defaults to "false", so the layout's digit order is kept unless
        // shuffling was turned on.
        if (prefs.getString(AppConstants.RANDOM_KEYBOARD, "false").equals("true"))
            shuffleKeypadDigits();

        // Take images in background

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Below Android M the folders are created up front. On later versions the storage grant
        // (code 101) creates them, and saveIntruderPhoto also creates them before every write.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            createPhotoFolders();
        }

        adjustLayoutSize();

        try {
            setupFingerprint();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keeps the last launch day as yyyyMMdd in a separate preferences file. It is written only
        // when today's stamp is not already in it.
        SharedPreferences settings = getSharedPreferences("PREFS_NAME", MODE_PRIVATE);
        //get the current date
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String lastLaunchDate = settings.getString("LAST_LAUNCH_DATE", "nodate");
        if (!lastLaunchDate.contains(today)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("LAST_LAUNCH_DATE", today);
            editor.commit();
        }
    }

    /**
     * The banners are destroyed if they exist. The fingerprint call sits in a try because the
     * helper stays null when setupFingerprint throws.
     */
    @Override
    protected void onDestroy() {

        if (adBanner != null)
            adBanner.destroy();
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        try {
            fingerprintHelper.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 100 only warns when camera access is refused. Code 101, the storage grant, goes on
        // to request the camera and create the alert folders.
        switch (requestCode) {
            case 100:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "CAMERA permission is necessary for Break-in Alerts", Toast.LENGTH_SHORT).show();
                }
                break;
            case 101:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "WRITE_EXTERNAL_STORAGE permission is necessary for Break-in Alerts", Toast.LENGTH_SHORT).show();
                } else {
                    requestCameraPermission();
                    createPhotoFolders();
                }
                break;
            default:

                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            fingerprintHelper.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-registers the surface callback on each resume and starts fingerprint listening only when
     * both fingerprint preferences are "true". The icon is made visible either way.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        try {
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String fingerprintSupported = prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "false");
            String fingerprintUnlock = prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true");
            if (fingerprintSupported.equals("true") && fingerprintUnlock.equals("true")) {
                fingerprintHelper.startListening();
            }
            fingerprintIcon.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            fingerprintHelper.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android M and later the task is asked to come to the front. The ad is destroyed and
     * fingerprint listening stops. Then the activity always finishes, so returning to a locked app
     * builds a new lock screen.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
                am.moveTaskToFront(getTaskId(), 0);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (adView != null) {
            adView.destroy();
        }
        try {
            fingerprintHelper.stopListening();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else
            finish();
    }

    /**
     * Picks a preview size whose width lies strictly between 1200 and 1400. The last such entry in
     * the supported list wins, and 320x240 is used otherwise. The picture callback is created
     * here, so photos work only after the surface has reported a size.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            cameraParameters = camera.getParameters();

            //get the possible sizes of the camera
            int previewWidth = 320;
            int previewHeight = 240;
            List<Camera.Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();
            for (int i = 0; i < previewSizes.size(); i++) {
                if (previewSizes.get(i).width > 1200 && previewSizes.get(i).width < 1400) {
                    previewWidth = previewSizes.get(i).width;
                    previewHeight = previewSizes.get(i).height;
                }
            }
            //check if have no error
            if (previewWidth != 0 && previewHeight != 0) {
                //set the preview
                cameraParameters.setPreviewSize(previewWidth, previewHeight);

            }
            camera.setParameters(cameraParameters);
            camera.startPreview();
            pictureCallback = new Camera.PictureCallback() {

                @Override
                public void onPictureTaken(byte[] data, Camera camera) {

                    // The callback receives JPEG bytes, decodes them into capturedBitmap, and
                    // hands the saving to a background task.
                    capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    new SavePhotoTask().execute();
                }
            };

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the first front camera and attaches this surface as its preview. If setPreviewDisplay
     * fails with an IOException, the camera is released and cleared so takePicture skips it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (findFrontCameraIndex() != -1) {
                camera = Camera.open(findFrontCameraIndex());
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException exception) {
            camera.release();
            camera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the preview and releases the camera so other apps can open it, then clears the field.
     */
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

    /**
     * Runs saveIntruderPhoto off the UI thread. Its result is ignored.
     */
    private class SavePhotoTask extends AsyncTask<String, String, String> {

        protected String runInBackground(String... uri) {
            saveIntruderPhoto();
            return "";
        }

        protected void onResult(String result) {
        }

        @Override
        protected String doInBackground(String... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            onResult(s);
        }
    }
}
