/*
 * Holds the shared names and sizes the app reads: the SharedPreferences file and key names, the
 * folder names, and the buffer and image sizes. Every field is public static and not final, so any
 * class can reassign one at runtime and every later reader sees the new value. DialReceiver reads
 * PREFERENCES_NAME and PASSWORD_KEY from here to find the stored password.
 */
package com.dornemex.applock.utils;

public class AppConstants {

    // SharedPreferences Constants
    public static String PREFERENCES_NAME = "preferences";
    /**
     * DialReceiver compares a dialed number against "#*" followed by the string stored under this
     * key.
     */
    public static String PASSWORD_KEY ="password";
    public static String RANDOM_KEYBOARD ="random_keyboard";
    public static String QUESTION ="question";
    public static String ANSWER ="answer";
    public static String PATTERN ="pattern";
    public static String PATTERN_VISIBILITY ="pattern_visibility";
    public static String UNLOCK_TYPE ="unlock_type";
    public static String ALERT_ON_OFF ="pref_alert_on_off";
    public static String WARNING ="pref_warning";
    public static String WARNING_BATTERY ="pref_warningbattery";
    public static String DEVICE_ADMIN ="device_admin";
    public static String HIDE_APP ="pref_hide_app";
    public static String SELECTED_APP_COLOR ="pref_selected_app_color";
    public static String SELECTED_APP_COLOR_DARK ="pref_selected_app_color_dark";
    public static String SELECTED_APP_NUMBER ="pref_selected_app_number";
    public static String INT_STORAGE_NAME ="pref_int_storage_name";
    public static String EXT_STORAGE_NAME ="pref_ext_storage_name";
    public static String EXT_STORAGE_PATH ="pref_ext_storage_path";
    public static String EXT_URI_TREE ="pref_ext_uri_tree";

    public static String FINGERPRINT_SUPPORTED ="pref_fingerprint_supported";
    public static String FINGERPRINT_UNLOCK ="pref_fingerprint_unlock";
    public static String EMAIL_ADDRESS ="pref_email_address";
    /**
     * "true" colours the lock screen from the locked app's icon.
     */
    public static String WARNING_BACKGROUND ="pref_warningbackground";




    public static String APP_FOLDER_NAME ="APPLock";
    /**
     * Only the leading dot differs from APP_FOLDER_NAME; on Unix-like file systems such as
     * Android's, a leading dot marks the folder as hidden.
     */
    public static String APP_FOLDER_HIDDEN =".APPLock";
    public static String ALERTS_FOLDER =".Alerts";
    public static String DO_NOT_DELETE_FOLDER =".applock_DoNotDelete";
    public static String FILE_FOLDER =".file";

    /**
     * Holds the same string as DO_NOT_DELETE_FOLDER, and HIDDEN_FILE_FOLDER below matches
     * FILE_FOLDER, so each pair names one folder.
     */
    public static String HIDDEN_DO_NOT_DELETE_FOLDER =".applock_DoNotDelete";
    public static String HIDDEN_FILE_FOLDER =".file";



    public static int BUFFER_SIZE = 256;
    /**
     * THUMBNAIL_SIZE and PREVIEW_SIZE are equal at 500, so anything sized from either gets the
     * same value.
     */
    public static int THUMBNAIL_SIZE = 500;
    public static int PREVIEW_SIZE = 500;

    public static String VIDEOS_FOLDER ="Videos";
    public static String IMAGES_FOLDER ="Images";

    /**
     * The store page of this app, for the share text.
     */
    public static String getShareLink() {
        return "https://play.google.com/store/apps/details?id=com.dornemex.applockfinger";
    }

}
