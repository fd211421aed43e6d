/*
 * Checks the locked-apps screen. Locks are written to the database, and the first test also
 * installs two of the packages through the shadow package manager. The list is loaded with
 * AsyncTask work run inline, can be filtered through the search view in the options menu, and its
 * switches are turned off to unlock apps. The asserts read each lock back by package, where an
 * empty string means no lock remains, and read the adapter count after the delayed row removal.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;

import com.dornemex.applock.R;
import com.dornemex.applock.utils.DatabaseHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Activity_Locked: the locked apps, search, and the switch that unlocks one. */
@RunWith(RobolectricTestRunner.class)
public class OldLockedTest {

    /**
     * Registers a minimal package with a label in Robolectric's package manager, so the app can
     * resolve it as installed and read its name.
     */
    private static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void searchThenSwitchOffUnlocksThatAppOnly() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertAppLock("Archive", "com.gone.archive"); // locked, no longer installed
        db.insertAppLock("Mail", "com.example.mail");
        db.insertAppLock("Zip", "com.example.zip");
        install("com.example.mail", "Mail");
        install("com.example.zip", "Zip");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Activity_Locked a = Robolectric.buildActivity(Activity_Locked.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.ListView1);
        // All three locks are listed, including com.gone.archive, which is locked but not
        // installed.
        assertEquals(3, list.getAdapter().getCount());

        // The options menu is created on a hand-built MenuBuilder to reach the SearchView action
        // view.
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // The lowercase query still matches "Zip", so the filter ignores case. Passing false does
        // not submit, so only the text-change path filters.
        search.setQuery("zip", false);
        // The adapter is read after filtering, so its counts and positions are those of the
        // filtered rows.
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("Zip", ((TextView) row.findViewById(R.id.textViewName)).getText().toString());

        ((SwitchCompat) row.findViewById(R.id.checkBox)).setChecked(false);
        // Advances the main looper clock by one second so the work the switch posts with a delay
        // runs before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Only Zip loses its lock; the other two packages keep theirs, and the filtered list drops
        // from 1 row to 0.
        assertEquals("", db.getAppLockIdByPackage("com.example.zip"));
        assertNotEquals("", db.getAppLockIdByPackage("com.example.mail"));
        assertNotEquals("", db.getAppLockIdByPackage("com.gone.archive"));
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void twoSwitchesOffWithinTheFadeUnlockThoseTwoApps() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertAppLock("Archive", "com.gone.archive");
        db.insertAppLock("Mail", "com.example.mail");
        db.insertAppLock("Zip", "com.example.zip");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity_Locked a = Robolectric.buildActivity(Activity_Locked.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.ListView1);
        ListAdapter adapter = list.getAdapter();

        ((SwitchCompat) adapter.getView(0, null, list).findViewById(R.id.checkBox)).setChecked(false);
        ((SwitchCompat) adapter.getView(1, null, list).findViewById(R.id.checkBox)).setChecked(false);
        // Both switches are turned off before the clock moves, so both delayed removals run within
        // the same second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Rows 0 and 1 were Archive and Mail, so those two are unlocked, leaving 3 − 2 = 1 row for
        // Zip.
        assertEquals("", db.getAppLockIdByPackage("com.gone.archive"));
        assertEquals("", db.getAppLockIdByPackage("com.example.mail"));
        assertNotEquals("", db.getAppLockIdByPackage("com.example.zip"));
        assertEquals(1, adapter.getCount());
    }
}
