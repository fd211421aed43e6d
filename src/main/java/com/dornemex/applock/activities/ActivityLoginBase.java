/*
 * Writes captured bitmaps as JPEG files into a two-level folder under the app's internal files
 * directory, creating any missing folder first. The login activity calls both methods: saveBitmap
 * for each intruder photo, and ensureDirectories after a permission grant.
 */
package com.dornemex.applock.activities;

import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;

import com.dornemex.applock.utils.AppConstants;

public class ActivityLoginBase extends AppCompatActivity {

    /**
     * Returns the absolute path even when writing fails; an existing file with the same name is
     * replaced.
     */
    public String saveBitmap(Bitmap bitmap, String name) {
        ensureDirectories();
        File file = new File(new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN
                + "/" + AppConstants.ALERTS_FOLDER), name);
        if (file.exists()) file.delete();
        try {
            // write the bitmap to file compressed as a jpeg
            FileOutputStream out = new FileOutputStream(file);
            // Quality 60 on the 0–100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    public void ensureDirectories() {
        // Creates the folders with single-level mkdir calls, parent first, so the child can be
        // created.
        if (!new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN).exists()) {
            new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN).mkdir();
        }
        if (!new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER).exists()) {
            new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER).mkdir();
        }
    }
}
