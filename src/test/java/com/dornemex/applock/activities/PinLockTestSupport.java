package com.dornemex.applock.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;


import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;
import com.dornemex.applockfinger.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.time.Duration;

/** Shared set-up of the PIN lock tests: stored keys, front camera, fingerprint sensor. */
final class PinLockTestSupport {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void putPref(String key, String value) {
        context().getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A front camera and the break-in photo setting on. */
    static void enableBreakinPhotos() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        putPref(AppConstants.ALERT_ON_OFF, "true");
    }

    /** Lets the screen attach its camera surface (1 s after start), then creates the surface. */
    static void openCameraSurface(View root) {
        idle(1100);
        SurfaceView surfaceView = root.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 640);
    }

    /** The one photo is a file in the folder the alerts screen lists, with its AlertTable row. */
    static void assertOneBreakinPhoto() {
        shadowOf(getMainLooper()).idle();
        File folder = new File(context().getFilesDir(), AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER);
        File[] photos = folder.listFiles();
        assertEquals(1, photos == null ? 0 : photos.length);
        Cursor rows = new DatabaseHelper(context()).getAlerts();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals(photos[0].getAbsolutePath(), rows.getString(rows.getColumnIndexOrThrow("AlertImage")));
        assertEquals("APP Lock", rows.getString(rows.getColumnIndexOrThrow("AlertAppName")));
        rows.close();
    }

    static void assertNoBreakinPhoto() {
        shadowOf(getMainLooper()).idle();
        Cursor rows = new DatabaseHelper(context()).getAlerts();
        assertEquals(0, rows.getCount());
        rows.close();
    }

    /** A sensor with one enrolled finger, and the fingerprint settings on. */
    static ShadowFingerprintManager enableFingerprint() {
        ShadowFingerprintManager sensor = Shadow.extract(context().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        putPref(AppConstants.FINGERPRINT_SUPPORTED, "true");
        putPref(AppConstants.FINGERPRINT_UNLOCK, "true");
        return sensor;
    }

    private PinLockTestSupport() {
    }
}
