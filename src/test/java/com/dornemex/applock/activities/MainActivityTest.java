/*
 * Robolectric tests of MainActivity, the home screen. setUp installs three launcher apps into the
 * shadow package manager in non-alphabetical order and makes AsyncTask work run inline, so the
 * list is filled once the main looper idles; tearDown undoes that executor and clears the static
 * premium flag. Each test opens home through start() with skipAuth, then checks list rows, the
 * lock table read through DatabaseHelper, dialogs through ShadowDialog and started screens drained
 * from the shadow activity. The tall screen qualifier lets every row be laid out, since ListView
 * only creates child views for rows that fit, and the row helpers read those children.
 */
package com.dornemex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;

import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;
import com.dornemex.applockfinger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.PremiumManager;

/** The home screen: its app list, search, permission card, vendor menu and drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MainActivityTest {

    private Application app;
    /**
     * Kept so resume() can pause and resume the same instance, running its onResume refresh.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask bodies run at once on the calling thread instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Installed as Zebra, Notes, Alpha so a sorted list shows in a different order from the
        // install order.
        install("com.example.zebra", "Zebra");
        install("com.example.notes", "Notes");
        install("com.example.alpha", "Alpha");
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        // premium is static and outlives the activity, so it is reset to keep later tests on the
        // non-premium path.
        PremiumManager.premium = false;
    }

    private void install(String pkg, String label) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.name = label;
        info.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = info;
        // installPackage makes the package known to the package manager.
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = pkg;
        resolveInfo.activityInfo.name = pkg + ".Main";
        resolveInfo.activityInfo.applicationInfo = info;
        resolveInfo.nonLocalizedLabel = label;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a ResolveInfo for MAIN/LAUNCHER makes the app show up in the launcher-app
        // query; nonLocalizedLabel gives its label without resources.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
    }

    private MainActivity start() {
        // skipAuth=true opens home without the PIN check.
        Intent intent = new Intent(app, MainActivity.class).putExtra("skipAuth", true);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task due within the next 100 ms, including short delayed posts, not just
        // those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void resume() {
        // Pausing then resuming drives onResume, where the screen refreshes its lists and
        // permission state.
        controller.pause().resume();
        idle();
    }

    /** The labels of the list's app rows, in order (the header is not a row). */
    private List<String> rowLabels() {
        ListView list = activity.findViewById(R.id.appListView);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.textViewName);
            // The header row has no textViewName view, so the null check leaves it out.
            if (name != null) {
                labels.add(name.getText().toString());
            }
        }
        return labels;
    }

    private SwitchCompat rowSwitch(String label) {
        ListView list = activity.findViewById(R.id.appListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.textViewName);
            if (name != null && name.getText().toString().equals(label)) {
                // The row's checkBox view is the switch that locks or unlocks that app.
                return list.getChildAt(i).findViewById(R.id.checkBox);
            }
        }
        // Fails the test when no laid-out row has that label.
        throw new AssertionError("no row " + label);
    }

    private List<String> lockedPackages() {
        List<String> packages = new ArrayList<>();
        try (Cursor cursor = new DatabaseHelper(app).queryAppLockList()) {
            while (cursor.moveToNext()) {
                // Each row of the lock table holds one package name in AppLockColumnPackageName;
                // try-with-resources closes the cursor.
                packages.add(cursor.getString(cursor.getColumnIndex("AppLockColumnPackageName")));
            }
        }
        return packages;
    }

    /** The latest dialog, if it is showing and holds the given text; its button with the given text is clicked. */
    private static void answerDialog(String shownText, String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Both lookups go through find(); a missing text or button gives null, failing here or as
        // a NullPointerException on the click.
        assertNotNull(find(dialog.getWindow().getDecorView(), shownText));
        find(dialog.getWindow().getDecorView(), button).performClick();
        idle();
    }

    private static View find(View root, String text) {
        // Depth-first search for the first TextView, Buttons included, whose text equals the given
        // text exactly; null if none matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String target(Intent intent) {
        // Explicit intents are named by class, implicit ones such as settings screens by their
        // action.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /** The one screen started since the last look. */
    private String nextAction() {
        List<String> targets = started();
        // The message lists what was started when the count is not exactly one.
        assertEquals(targets.toString(), 1, targets.size());
        return targets.get(0);
    }

    /** What was started since the last look, oldest first. */
    private List<String> started() {
        List<String> targets = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // getNextStartedActivity pops newest first, so inserting at index 0 yields
            // oldest-first; the loop also empties the queue for the next check.
            targets.add(0, target(next));
        }
        return targets;
    }

    @Test
    public void listsLauncherAppsAndLocksAndUnlocksThem() {
        start();
        // Rows are sorted by label, not by install order.
        assertEquals(List.of("Alpha", "Notes", "Zebra"), rowLabels());

        // Flipping a row's switch writes the package straight into the lock table.
        rowSwitch("Notes").performClick();
        assertEquals(List.of("com.example.notes"), lockedPackages());
        resume();
        // After a resume the switch states are read back from the table.
        assertTrue(rowSwitch("Notes").isChecked());
        assertFalse(rowSwitch("Alpha").isChecked());

        rowSwitch("Notes").performClick();
        assertTrue(lockedPackages().isEmpty());
    }

    @Test
    public void searchFiltersRestoresAndKeepsALockMadeFromTheResults() {
        // A fourth app, installed only for this test, for the search to match.
        install("com.android.settings", "Settings");
        start();
        assertNotNull(activity.searchView);
        activity.searchView.setIconified(false);
        // "SETT" matches "Settings", so matching ignores case; during search the main list
        // container is hidden.
        activity.searchView.setQuery("SETT", true);
        idle();
        assertEquals(List.of("Settings"), rowLabels());
        assertEquals(View.GONE, activity.findViewById(R.id.appListContainer).getVisibility());

        // The lock made from a search result stays in the table after the query is cleared and the
        // full list returns.
        rowSwitch("Settings").performClick();
        activity.searchView.setQuery("", false);
        activity.searchView.setIconified(true);
        idle();
        assertEquals(List.of("Alpha", "Notes", "Zebra"), rowLabels());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appListContainer).getVisibility());
        assertEquals(List.of("com.android.settings"), lockedPackages());
        // The screen's own checkBox1 switch also shows as checked once com.android.settings is
        // locked.
        assertTrue(((SwitchCompat) activity.findViewById(R.id.checkBox1)).isChecked());
    }

    @Test
    public void permissionRowsShowStateAndOpenTheirDialogs() {
        start();
        // Nothing granted: the start-up check asks for accessibility first; each dialog leads on.
        answerDialog(app.getString(R.string.acessneednew), app.getString(R.string.taptoaccept));
        // The second accessibility dialog's ok opens the accessibility settings screen.
        answerDialog(app.getString(R.string.toastmsg), app.getString(R.string.ok));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextAction());
        // The next permission dialog is posted with a delay, so the looper is run one second on;
        // later the battery dialog needs 1.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        answerDialog(app.getString(R.string.displaovermsg), app.getString(R.string.ok));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        answerDialog(app.getString(R.string.ignorebattmsg), app.getString(R.string.now));
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextAction());

        // radioBtn1 is unchecked while nothing is granted.
        assertFalse(((RadioButton) activity.findViewById(R.id.radioBtn1)).isChecked());
        // Clicking each permission row reopens its dialog; the accessibility dialog is left with
        // "later", which starts nothing.
        activity.findViewById(R.id.drawOverContainer).performClick();
        answerDialog(app.getString(R.string.displaovermsg), app.getString(R.string.now));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextAction());
        activity.findViewById(R.id.batteryOptimizeContainer).performClick();
        answerDialog(app.getString(R.string.ignorebattmsg), app.getString(R.string.now));
        activity.findViewById(R.id.accessibilityContainer).performClick();
        answerDialog(app.getString(R.string.acessneednew), app.getString(R.string.later));

        // With overlays allowed, a resume refreshes the radios: radioBtn2 becomes checked,
        // radioBtn3 stays unchecked.
        ShadowSettings.setCanDrawOverlays(true);
        resume();
        assertTrue(((RadioButton) activity.findViewById(R.id.radioBtn2)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.radioBtn3)).isChecked());

        // The service comes on: the setup check runs again and the next missing permission is asked.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.dornemex.applock.ServiceWindowChangeDetecting");
        // Creating and destroying the service, with accessibility marked enabled, brings up the
        // battery dialog on the open home screen.
        Robolectric.buildService(com.dornemex.applock.ServiceWindowChangeDetecting.class).create().destroy();
        answerDialog(app.getString(R.string.ignorebattmsg), app.getString(R.string.now));

        // Once battery optimisation is ignored too, a resume hides the whole permissions card.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        resume();
        assertEquals(View.GONE, activity.findViewById(R.id.permissionsContainer).getVisibility());
    }

    private void vendorMenuButton(int id) {
        // buttonAutoStart opens a dialog whose button ids come from the floatingswipedactivity
        // library's R class.
        activity.findViewById(R.id.buttonAutoStart).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    @Test
    public void vendorMenuButtonsOpenTheirScreens() {
        // With the manufacturer set to Xiaomi, each of the three dialog buttons leads to its own
        // screen.
        ShadowBuild.setManufacturer("Xiaomi");
        start();
        vendorMenuButton(zentano.com.jamper.floatingswipedactivity.R.id.dg_PositiveButtonText_x);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, nextAction());
        vendorMenuButton(zentano.com.jamper.floatingswipedactivity.R.id.dg_NeutralButton_x);
        // The neutral button starts two screens: app details settings first, then
        // GuideActivityAuto.
        assertEquals(List.of(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, GuideActivityAuto.class.getName()), started());
        vendorMenuButton(zentano.com.jamper.floatingswipedactivity.R.id.dg_ExtraButton_x);
        // The extra button opens the named MIUI component class directly.
        assertEquals("com.miui.powerkeeper.ui.HiddenAppsConfigActivity", nextAction());

        // The manufacturer is changed without restarting home, so the screen reads it when the
        // button is clicked; for HONOR the extra button opens battery saver settings.
        ShadowBuild.setManufacturer("HONOR");
        vendorMenuButton(zentano.com.jamper.floatingswipedactivity.R.id.dg_ExtraButton_x);
        assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS, nextAction());

        ShadowBuild.setManufacturer("Google");
        // For Google the positive button starts battery optimisation settings followed by
        // GuideActivityBattery.
        vendorMenuButton(zentano.com.jamper.floatingswipedactivity.R.id.dg_PositiveButtonText_x);
        assertEquals(List.of(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, GuideActivityBattery.class.getName()), started());
    }

    private void drawerEntry(int id) {
        androidx.drawerlayout.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the entry is clickable at once; the click should start
        // closing it.
        drawer.openDrawer(GravityCompat.START, false);
        activity.findViewById(id).performClick();
        // Lets the closing slide's time pass before the frame below is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // one frame of the closing slide, now that its time has passed
        idle();
        // Every entry must leave the drawer closed.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerEntriesOpenTheirTargets() {
        start();
        drawerEntry(R.id.laySettings);
        assertEquals(ActivitySettings.class.getName(), nextAction());
        drawerEntry(R.id.layAllOff);
        assertEquals(ActivityHideCalculator.class.getName(), nextAction());
        drawerEntry(R.id.layHome);
        // The home entry only closes the drawer and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // buttonHideApp opens the same screen as the layAllOff entry.
        activity.findViewById(R.id.buttonHideApp).performClick();
        assertEquals(ActivityHideCalculator.class.getName(), nextAction());

        drawerEntry(R.id.layShare);
        // Sharing goes through a chooser; the actual send intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is install, app name, " - ", the description, then the share link, with
        // single spaces between.
        assertEquals(app.getString(R.string.install) + " " + app.getString(R.string.app_name) + " - "
                + app.getString(R.string.app_desc) + " " + AppConstants.getShareLink(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Alerts: the first time explains, then asks for storage and camera; later it opens the alerts.
        drawerEntry(R.id.layAlerts);
        // The storage explanation dialog comes first; its "now" button requests
        // WRITE_EXTERNAL_STORAGE first.
        answerDialog(app.getString(R.string.storageex), app.getString(R.string.now));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        started(); // the system's permission screen
        // With storage and camera both granted, buttonAlerts opens the break-in alerts straight
        // away.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        activity.findViewById(R.id.buttonAlerts).performClick();
        assertEquals(ActivityBreakinAlerts.class.getName(), nextAction());
    }

    @Test
    public void premiumCheckStaysClosedWithTheStandIn() {
        start();
        // Without premium, remove_ads and the support row show, labelled customer_support.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remove_ads).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.supportContainer).getVisibility());
        assertEquals(app.getString(R.string.customer_support), ((TextView) activity.findViewById(R.id.supportLabel)).getText().toString());

        // Setting the static premium flag and resuming hides both views.
        PremiumManager.premium = true;
        resume();
        assertEquals(View.GONE, activity.findViewById(R.id.remove_ads).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.supportContainer).getVisibility());
    }
}
