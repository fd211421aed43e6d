/*
 * Checks the break-in alerts list and its photo pager under Robolectric against rows in the alerts
 * database. Rows come from BreakinAlertRows, whose last flag decides whether the row's photo file
 * exists. Deletion goes through an AsyncTask, which one test forces to run inline before idling
 * the main looper so the screen's follow-up updates have happened.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;
import com.dornemex.applockfinger.R;
import com.squareup.picasso.PicassoProvider;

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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ActivityBreakinAlertsTest {
    private Application app;

    @Before
    public void setUp() {
        // Gives Picasso its context through its provider, which the list's image loading needs
        // under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Drops any executor override so a later test's tasks are not run inline.
        ShadowPausedAsyncTask.reset();
    }

    private ActivityBreakinAlerts startList() {
        return Robolectric.buildActivity(ActivityBreakinAlerts.class).setup().get();
    }

    @Test
    public void listsRowsWhoseFileExistsAndOpensThePagerAtTheTappedRow() throws Exception {
        BreakinAlertRows.add("APP Lock", "01-02-2024_100000", true);
        BreakinAlertRows.add("APP Lock", "02-02-2024_100000", false);
        BreakinAlertRows.add("APP Lock", "03-02-2024_100000", true);
        ActivityBreakinAlerts activity = startList();
        ListView list = activity.findViewById(R.id.listView1);
        shadowOf(list).populateItems();

        // Three rows, but the middle one has no file, so only two are listed.
        assertEquals(2, list.getAdapter().getCount());
        // The second listed item is the third row, its date shown with slashes:
        // "03-02-2024_100000" becomes "03/02/2024_100000".
        assertEquals("03/02/2024_100000", ((TextView) list.getChildAt(1).findViewById(R.id.textView7)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layNoPhoto).getVisibility());

        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityBreakinAlertsone.class.getName(), next.getComponent().getClassName());
        // Position 1 is the third stored row here, since the row without a file was not listed.
        assertEquals(1, next.getIntExtra("POSITION", -1));
    }

    @Test
    public void withoutAnyPhotoShowsTheNoPhotoView() throws Exception {
        BreakinAlertRows.add("APP Lock", "01-02-2024_100000", false);
        ActivityBreakinAlerts activity = startList();
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView1)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layNoPhoto).getVisibility());
    }

    @Test
    public void deleteAllRemovesTheFilesAndTheRows() throws Exception {
        File one = BreakinAlertRows.add("APP Lock", "01-02-2024_100000", true);
        File two = BreakinAlertRows.add("APP Lock", "02-02-2024_100000", true);
        // Makes the delete task run on the calling thread as soon as it is executed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityBreakinAlerts activity = startList();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.deleteAll));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs main-thread work posted by the delete, such as showing the empty view.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(one.exists());
        assertFalse(two.exists());
        assertEquals(0, BreakinAlertRows.count());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layNoPhoto).getVisibility());
    }

    @Test
    public void alertsSwitchNeedsPremiumAndStaysOff() {
        ActivityBreakinAlerts activity = startList();
        // A tap on the alerts row is expected to leave the switch off and ALERT_ON_OFF at "false";
        // the test's name ties this to premium, which nothing in this test grants.
        activity.findViewById(R.id.layAlerts).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(((SwitchCompat) activity.findViewById(R.id.SwitchAlerts)).isChecked());
        assertEquals("false", app.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(AppConstants.ALERT_ON_OFF, "false"));
    }

    private ActivityBreakinAlertsone startPager(int position) {
        Intent intent = new Intent(app, ActivityBreakinAlertsone.class).putExtra("POSITION", position);
        return Robolectric.buildActivity(ActivityBreakinAlertsone.class, intent).setup().get();
    }

    @Test
    public void pagerCaptionsTheAlertAndDeleteOneRemovesItsRow() throws Exception {
        BreakinAlertRows.add("APP Lock", "01-02-2024_100000", true);
        BreakinAlertRows.add("Chrome", "02-02-2024_100000", true);
        ActivityBreakinAlertsone activity = startPager(1);
        // The caption is the image_of text, the app name, a line break and the date with slashes,
        // for the row at position 1.
        assertEquals(app.getString(R.string.image_of) + "Chrome\n02/02/2024_100000",
                ((TextView) activity.findViewById(R.id.textViewText)).getText().toString());

        // Deleting from the pager removes the shown row, Chrome, and leaves the first; the pager
        // stays open with one alert left.
        activity.findViewById(R.id.layDeleteImage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = new DatabaseHelper(app).getAlerts()) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("APP Lock", c.getString(c.getColumnIndex("AlertAppName")));
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareSendsTheImage() throws Exception {
        BreakinAlertRows.add("APP Lock", "01-02-2024_100000", true);
        Activity activity = startPager(0);
        activity.findViewById(R.id.layShareImage).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent travels inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo is shared as an entry in MediaStore's external images collection.
        assertTrue(stream.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void shareSendsNothingForAPhotoThatDoesNotDecode() throws Exception {
        // A photo file that does not decode as an image shares nothing and leaves the pager open.
        BreakinAlertRows.addUndecodable("APP Lock", "01-02-2024_100000");
        Activity activity = startPager(0);
        activity.findViewById(R.id.layShareImage).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storedThemeTenOrElevenIsApplied() {
        // SelectedTheme holds the check for stored themes ten and eleven, run here against the
        // list screen.
        SelectedTheme.assertTenAndElevenApply(ActivityBreakinAlerts.class);
    }
}
