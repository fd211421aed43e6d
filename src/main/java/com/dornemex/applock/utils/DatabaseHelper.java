/*
 * Keeps a version-1 SQLite database named "appLockDB" with five tables: locked apps, alerts, image
 * folder names, video folder names and hidden-file records. onCreate builds the tables. onUpgrade
 * drops all five tables and rebuilds them, so raising the version number erases every stored row.
 * Each method opens the database through getWritableDatabase or getReadableDatabase when it is
 * called. Methods that return a Cursor leave it open, and the caller must close it.
 */
package com.dornemex.applock.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "appLockDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids never reuse a deleted row's id, and the delete methods below take
        // these ids as strings.
        db.execSQL("CREATE TABLE IF NOT EXISTS AppLockTable(AppLockColumnID INTEGER PRIMARY KEY AUTOINCREMENT, AppLockColumnName VARCHAR, AppLockColumnPackageName VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS AlertTable(AlertColumnID INTEGER PRIMARY KEY AUTOINCREMENT, AlertAppName VARCHAR, AlertDateTime VARCHAR, AlertImage VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS FoldersTableImages(FoldersTableImagesColumnID INTEGER PRIMARY KEY AUTOINCREMENT, FoldersTableImagesName VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS FoldersTableVideos(FoldersTableVideosColumnID INTEGER PRIMARY KEY AUTOINCREMENT, FoldersTableVideosName VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS HiddenFilesTableName(HiddenFilesColumnID INTEGER PRIMARY KEY AUTOINCREMENT, HiddenFilesOldName VARCHAR, HiddenFilesNewName VARCHAR, HiddenFilesFolderName VARCHAR, HiddenFilesType VARCHAR)");
    }

    /**
     * Returns true whatever db.insert returns, so the result does not show whether a row was
     * added. Nothing stops a repeat insert, so inserting the same package twice makes two rows.
     */
    public boolean insertAppLock(String appLockName, String appLockPackageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("AppLockColumnName", appLockName);
        contentValues.put("AppLockColumnPackageName", appLockPackageName);
        db.insert("AppLockTable", null, contentValues);
        return true;
    }


    public boolean insertAlert(String appName, String alertDateTime, String alertImage) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("AlertAppName", appName);
        contentValues.put("AlertDateTime", alertDateTime);
        contentValues.put("AlertImage", alertImage);
        db.insert("AlertTable", null, contentValues);
        return true;
    }

    /**
     * Returns the number of rows removed: 0 when no row has this id, otherwise 1, since the id is
     * the primary key.
     */
    public Integer deleteAppLock(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("AppLockTable", "AppLockColumnID = ? ", new String[]{id});
    }


    public Integer deleteAlert(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("AlertTable", "AlertColumnID = ? ", new String[]{id});
    }

    /**
     * Columns come back in table order: id, app name, date-time, image.
     */
    public Cursor getAlerts() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from AlertTable", null);
    }

    public Cursor queryAppLockList() {
        SQLiteDatabase db = this.getReadableDatabase();
        // SQLite's default BINARY collation compares by byte value, so a name starting with "Z"
        // sorts before one starting with "a".
        return db.rawQuery("select * from AppLockTable ORDER BY AppLockColumnName ASC", null);
    }

    public Integer deleteAllAppLocks() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause removes every row, and the return value is the count of rows
        // removed.
        return db.delete("AppLockTable", null, null);
    }

    public Integer deleteAllAlerts() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.delete("AlertTable", null, null);
    }

    /**
     * Returns the id as text, or the initial empty string when no row matches or the query throws.
     * If a package was inserted twice, the id comes from whichever matching row the cursor gives
     * first, because the query has no ORDER BY.
     */
    public String getAppLockIdByPackage(String appPackageName) {
        String appLockID = "";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("select AppLockColumnID from AppLockTable where AppLockColumnPackageName=?", new String[]{appPackageName});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                appLockID = (cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return appLockID;

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS AppLockTable");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS AlertTable");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS FoldersTableImages");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS FoldersTableVideos");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS HiddenFilesTableName");
        onCreate(sqLiteDatabase);
    }

    /**
     * String.valueOf turns a null type into the text "null", so a null argument matches only rows
     * whose type is that literal text.
     */
    public Cursor getHiddenFilesByType(String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from HiddenFilesTableName where HiddenFilesType = ?", new String[]{String.valueOf(type)});
    }

}
