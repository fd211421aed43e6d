package com.dornemex.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dornemex.applock.activities.MainActivity;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * The device the lock screens run on in tests: a front camera whose takePicture delivers a real
 * JPEG (Robolectric's own ShadowCamera hands over an empty array), its preview surface, and an
 * enrolled fingerprint sensor. Use with {@code @Config(shadows = LockTestDevice.class)}.
 */
@Implements(Camera.class)
public class LockTestDevice extends ShadowCamera {
    @RealObject private Camera camera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        jpeg.onPictureTaken(out.toByteArray(), camera);
    }

    public static void addFrontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    /** What the window does once the hidden preview surface exists and has its size. */
    public static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 640);
    }

    public static ShadowFingerprintManager enrolledSensor(Context context) {
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    /** Break-in photos so far: each file in the alerts folder has its AlertTable row naming the app. */
    public static int breakinPhotos(Context context, String appName) {
        File[] files = new File(context.getFilesDir(), AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER).listFiles();
        int count = files == null ? 0 : files.length;
        Cursor rows = new DatabaseHelper(context).getAlerts();
        assertEquals(count, rows.getCount());
        while (rows.moveToNext()) {
            assertEquals(appName, rows.getString(rows.getColumnIndex("AlertAppName")));
            File photo = new File(rows.getString(rows.getColumnIndex("AlertImage")));
            assertTrue(photo.length() > 0);
            assertEquals(files[0].getParentFile(), photo.getParentFile());
        }
        rows.close();
        return count;
    }

    /** The lock opened MainActivity with skipAuth. */
    public static void assertOpensHomeWithSkipAuth(Activity lock) {
        Intent next = shadowOf(lock).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("skipAuth", false));
    }
}
