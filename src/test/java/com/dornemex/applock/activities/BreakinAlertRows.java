package com.dornemex.applock.activities;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/** AlertTable rows for the break-in screens' tests, with photos in the folder those screens list. */
final class BreakinAlertRows {
    private BreakinAlertRows() {
    }

    static File folder() {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir() + "/"
                + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER);
        folder.mkdirs();
        return folder;
    }

    /** Adds an AlertTable row; with a photo, its file is written into the alerts folder first. */
    static File add(String appName, String date, boolean withFile) throws Exception {
        File photo = new File(folder(), "." + date);
        if (withFile) {
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertAlert(appName, date, photo.getAbsolutePath());
        return photo;
    }

    /**
     * Adds an AlertTable row whose file in the alerts folder is not a photo; as on a device, it
     * then decodes to no bitmap.
     */
    static void addUndecodable(String appName, String date) throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        try (FileOutputStream out = new FileOutputStream(add(appName, date, false))) {
            out.write("not a photo".getBytes());
        }
    }

    static int count() {
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getAlerts()) {
            return c.getCount();
        }
    }
}
