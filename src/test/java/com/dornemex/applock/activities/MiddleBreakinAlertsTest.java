/*
 * Exercises the break-in alert list and its photo pager under Robolectric. Rows are seeded through
 * BreakinAlertRows, the list screen is built and inspected, and then its item click, alert switch
 * and delete-all menu are driven. The pager is started with a POSITION extra to check its caption,
 * single delete and share. Deletes are checked after draining the main looper, and for delete-all
 * the AsyncTask work is also run inline so it completes inside the click.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;
import com.dornemex.applockfinger.R;
import com.squareup.picasso.PicassoProvider;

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

/** Activity_BreakinAlerts (list, switch, delete all) and Activity_BreakinAlertsone (pager, delete one). */
@RunWith(RobolectricTestRunner.class)
public class MiddleBreakinAlertsTest {
    private Application app;

    @Before
    public void setUp() {
        // Picasso gets its context from this content provider, which Robolectric does not start on
        // its own, so it is set up before any screen loads a photo.
        Robolectric.setupContentProvider(PicassoProvider.class);
        app = RuntimeEnvironment.getApplication();
    }

    private Activity_BreakinAlerts startList() {
        return Robolectric.buildActivity(Activity_BreakinAlerts.class).setup().get();
    }

    @Test
    public void listsRowsWhoseFileExistsAndOpensThePagerAtTheTappedRow() throws Exception {
        // The middle row, added with false, is the one the list leaves out. Three rows therefore
        // give an adapter count of 2, and row 1 is the third alert.
        BreakinAlertRows.add("APP Lock", "01-02-2024-10-00", true);
        BreakinAlertRows.add("APP Lock", "02-02-2024-10-00", false);
        BreakinAlertRows.add("APP Lock", "03-02-2024-10-00", true);
        Activity_BreakinAlerts list = startList();
        ListView rows = list.findViewById(R.id.listView1);
        // The ListView has no child views until its items are populated, and getChildAt below
        // needs them.
        shadowOf(rows).populateItems();

        assertEquals(2, rows.getAdapter().getCount());
        // The stored time 03-02-2024-10-00 is shown with every dash turned into a slash.
        assertEquals("03/02/2024/10/00", ((TextView) rows.getChildAt(1).findViewById(R.id.textView7)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.layNoPhoto).getVisibility());

        shadowOf(rows).performItemClick(1);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(Activity_BreakinAlertsone.class.getName(), next.getComponent().getClassName());
        // The pager receives the tapped row's index within the shown list, not the row's place
        // among all three stored alerts.
        assertEquals(1, next.getIntExtra("POSITION", -1));
    }

    @Test
    public void switchRowTurnsBreakinPhotosOnAndOff() {
        Activity_BreakinAlerts list = startList();
        SwitchCompat toggle = list.findViewById(R.id.SwitchAlerts);

        // Clicking the whole row flips the switch. Preferences start empty, so the first click
        // turns alerts on and stores the string "true", and the second stores "false".
        list.findViewById(R.id.layAlerts).performClick();
        assertTrue(toggle.isChecked());
        assertEquals("true", app.getSharedPreferences(AppConstants.PREFERENCES_NAME, 0).getString(AppConstants.ALERT_ON_OFF, null));

        list.findViewById(R.id.layAlerts).performClick();
        assertFalse(toggle.isChecked());
        assertEquals("false", app.getSharedPreferences(AppConstants.PREFERENCES_NAME, 0).getString(AppConstants.ALERT_ON_OFF, null));
    }

    @Test
    public void deleteAllRemovesTheFilesAndTheRows() throws Exception {
        File one = BreakinAlertRows.add("APP Lock", "01-02-2024-10-00", true);
        File two = BreakinAlertRows.add("APP Lock", "02-02-2024-10-00", true);
        // Runs AsyncTask background work on the calling thread, so the file and row deletion
        // happens inside the button click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity_BreakinAlerts list = startList();

        // The delete-all confirmation is an AndroidX dialog, which ShadowDialog tracks and
        // ShadowAlertDialog does not, hence the cast and the different lookup from the pager test.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.deleteAll));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the post-execute step runs and shows the empty-photo layout.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(one.exists());
        assertFalse(two.exists());
        assertEquals(0, BreakinAlertRows.count());
        assertEquals(View.VISIBLE, list.findViewById(R.id.layNoPhoto).getVisibility());
    }

    @Test
    public void pagerCaptionsTheAlertAndDeleteOneRemovesItsRow() throws Exception {
        BreakinAlertRows.add("APP Lock", "01-02-2024-10-00", true);
        BreakinAlertRows.add("Chrome", "02-02-2024-10-00", true);
        // Position 1 selects the Chrome alert. The caption is the image_of string, the app name, a
        // newline and the time in slash form.
        Intent intent = new Intent(app, Activity_BreakinAlertsone.class).putExtra("POSITION", 1);
        Activity_BreakinAlertsone pager = Robolectric.buildActivity(Activity_BreakinAlertsone.class, intent).setup().get();
        assertEquals(app.getString(R.string.image_of) + "Chrome\n02/02/2024/10/00",
                ((TextView) pager.findViewById(R.id.textViewText)).getText().toString());

        pager.findViewById(R.id.layDeleteImage).performClick();
        // The pager's confirmation is a framework AlertDialog, so ShadowAlertDialog finds it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the APP Lock row is left, and the pager stays open while an alert remains. The
        // cursor is closed by the try block.
        try (Cursor c = new DatabaseHelper(app).getAlerts()) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("APP Lock", c.getString(c.getColumnIndex("AlertAppName")));
        }
        assertFalse(pager.isFinishing());
    }

    @Test
    public void pagerSharesNothingForAPhotoThatDoesNotDecode() throws Exception {
        BreakinAlertRows.addUndecodable("Chrome", "02-02-2024-10-00");
        // Built with no POSITION extra while the only alert is the one whose photo does not
        // decode. Tapping share must start nothing and must not close the pager.
        Activity_BreakinAlertsone pager = Robolectric.buildActivity(Activity_BreakinAlertsone.class).setup().get();
        pager.findViewById(R.id.layShareImage).performClick();

        assertNull(shadowOf(pager).getNextStartedActivity());
        assertFalse(pager.isFinishing());
    }

    @Test
    public void storedThemeTenOrElevenIsApplied() {
        // Runs the shared check that stored theme values 10 and 11 are applied to this screen.
        SelectedTheme.assertTenAndElevenApply(Activity_BreakinAlerts.class);
    }
}
