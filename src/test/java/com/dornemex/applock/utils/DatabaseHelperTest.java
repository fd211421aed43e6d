/*
 * Exercises DatabaseHelper on Robolectric's SQLite. Lock rows are inserted, found by package name,
 * deleted and listed, and alert rows are listed in insert order and deleted one at a time or all
 * together. The helper is closed after each test.
 */
package com.dornemex.applock.utils;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock and alert rows that every screen reads and writes. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * JUnit creates a new test object for each method, so each test builds and closes its own
     * helper.
     */
    private final DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        database.close();
    }

    @Test
    public void lockRowIsFoundByPackageAndDeleted() {
        database.insertAppLock("Mail", "com.example.mail");
        database.insertAppLock("Chat", "com.example.chat");

        String id = database.getAppLockIdByPackage("com.example.mail");
        // The cast unboxes the returned Integer so that assertEquals compares ints; 1 is the
        // number of rows removed.
        assertEquals(1, (int) database.deleteAppLock(id));

        Cursor rows = database.queryAppLockList();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("com.example.chat", rows.getString(rows.getColumnIndex("AppLockColumnPackageName")));
        rows.close();
        // A package with no row gives an empty string, not null.
        assertEquals("", database.getAppLockIdByPackage("com.example.mail"));
    }

    @Test
    public void alertsAreListedAndDeletedOneOrAll() {
        database.insertAlert("Mail", "16-12-2026_101010", "/photos/.1");
        database.insertAlert("Chat", "16-12-2026_101011", "/photos/.2");
        database.insertAlert("Chat", "16-12-2026_101012", "/photos/.3");

        Cursor alerts = database.getAlerts();
        assertEquals(3, alerts.getCount());
        alerts.moveToFirst();
        // The first row read is the first one inserted, so the list comes back in insert order
        // here.
        assertEquals("/photos/.1", alerts.getString(alerts.getColumnIndex("AlertImage")));
        String firstId = alerts.getString(alerts.getColumnIndex("AlertColumnID"));
        alerts.close();

        assertEquals(1, (int) database.deleteAlert(firstId));
        // Three alerts were inserted and one was deleted, so deleteAllAlerts reports the 2 it
        // removes.
        assertEquals(2, (int) database.deleteAllAlerts());
        Cursor left = database.getAlerts();
        assertEquals(0, left.getCount());
        left.close();
    }
}
