/*
 * Covers the alert list and the single-alert pager. setUp seeds two locked apps and three alerts,
 * one of them without a photo, and makes AsyncTask work run inline. Each test builds a screen and
 * checks several things: which alerts appear, that delete-all empties the photo folder and alert
 * table, and that a single delete removes one alert, with the two app locks surviving both. It
 * also checks that sharing hands a MediaStore image URI to a chooser, or starts nothing when the
 * photo does not decode. tearDown clears the inline executor so it does not carry into later
 * tests.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.dornemex.applock.R;
import com.dornemex.applock.utils.DatabaseHelper;
import com.squareup.picasso.PicassoProvider;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Activity_Alerts (list, delete all) and Activity_Alerts_Single (pager, delete, share). */
@RunWith(RobolectricTestRunner.class)
public class OldAlertsTest {

    private DatabaseHelper db;
    private File folder;

    /**
     * Reads the row count and closes the cursor, so a query can be counted in one expression
     * without leaking it.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Kept so that, after delete-all, the test can check that no file is left in the photo
        // folder.
        folder = BreakinAlertRows.folder();
        db.insertAppLock("Mail", "com.example.mail");
        db.insertAppLock("Zip", "com.example.zip");
        BreakinAlertRows.add("Mail", "01-02-2024 10:00", true);
        // The Zip alert, added with false, is the one both screens leave out, so the list and the
        // pager each have two entries.
        BreakinAlertRows.add("Zip", "03-04-2024 11:00", false);
        BreakinAlertRows.add("APP Lock", "05-06-2024 12:00", true);
        // Runs AsyncTask background work on the calling thread; the main looper still has to be
        // idled for the result step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // The executor override is static state, so it is reset here instead of being left for
        // other tests.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void listShowsAlertsWhosePhotoExistsAndOpensThePagerAtTheRow() {
        Activity_Alerts a = Robolectric.buildActivity(Activity_Alerts.class).setup().get();
        ListView list = a.findViewById(R.id.listView1);

        assertEquals(2, list.getAdapter().getCount());
        // Builds row 1 straight from the adapter instead of laying out the list. That row is the
        // APP Lock alert, with its date dashes turned into slashes.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("05/06/2024 12:00", ((TextView) row.findViewById(R.id.textView7)).getText().toString());

        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_Alerts_Single.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("POSITION", -1));
    }

    @Test
    public void deleteAllEmptiesTheFolderAndTheTable() {
        Activity_Alerts a = Robolectric.buildActivity(Activity_Alerts.class).setup().get();

        // The confirmation is an AndroidX AlertDialog, so it is fetched through ShadowDialog and
        // cast.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.deleteAll));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A length of 0 rather than a null array also shows that the folder itself still exists.
        assertEquals(0, folder.listFiles().length);
        assertEquals(0, BreakinAlertRows.count());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layNoPhoto).getVisibility());
        // The two app locks from setUp must survive a delete of every alert.
        assertEquals(2, count(db.queryAppLockList()));
    }

    @Test
    public void pagerDeleteRemovesTheAlertAndKeepsTheLocks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Alerts_Single.class)
                .putExtra("POSITION", 0);
        Activity_Alerts_Single a = Robolectric.buildActivity(Activity_Alerts_Single.class, intent).setup().get();
        ViewPager pager = a.findViewById(R.id.viewpager);
        // There are two pages, Mail at 0 and APP Lock at 1, because the Zip alert has no photo.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(a.getString(R.string.image_of) + "Mail\n01/02/2024 10:00",
                ((TextView) a.findViewById(R.id.textViewText)).getText().toString());

        a.findViewById(R.id.layDeleteImage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The table keeps the Zip row and the APP Lock row, 3 − 1 = 2, and the loop checks that
        // none of them has AlertColumnID "1".
        Cursor alerts = db.getAlerts();
        assertEquals(2, alerts.getCount());
        while (alerts.moveToNext()) {
            assertFalse("1".equals(alerts.getString(alerts.getColumnIndex("AlertColumnID"))));
        }
        alerts.close();
        assertEquals(2, count(db.queryAppLockList()));
        // The pager drops the deleted page but stays open with the one page left.
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(a.isFinishing());
    }

    @Test
    public void pagerSharesTheCurrentPhoto() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Alerts_Single.class)
                .putExtra("POSITION", 1);
        Activity_Alerts_Single a = Robolectric.buildActivity(Activity_Alerts_Single.class, intent).setup().get();

        // Position 1 is the APP Lock photo, which decodes, so sharing goes ahead.
        a.findViewById(R.id.layShareImage).performClick();

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream handed to the share is a MediaStore images content URI, not a file path.
        assertTrue(stream.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void pagerSharesNothingForAPhotoThatDoesNotDecode() throws Exception {
        // Added after setUp's three alerts; position 2 is expected to select it, behind the two
        // photo alerts from setUp.
        BreakinAlertRows.addUndecodable("Zip", "07-08-2024 13:00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Alerts_Single.class)
                .putExtra("POSITION", 2);
        Activity_Alerts_Single a = Robolectric.buildActivity(Activity_Alerts_Single.class, intent).setup().get();

        a.findViewById(R.id.layShareImage).performClick();

        // No chooser is started and the screen stays open.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
