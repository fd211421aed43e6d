/*
 * Main screen of an app locker. It lists launchable apps with one switch each, and stores each
 * package switched on as a lock row through DatabaseHelper. It also walks the user through
 * accessibility, overlay and battery setup. Three fixed packages fill the first three slots of the
 * parallel name lists and are drawn as header rows, while the adapter draws the rest from index 3
 * on. onResume rebuilds the lists from the database and from the launcher query that LoadAppsTask
 * caches once; a search replaces the shown lists until it closes. Setup steps chain through
 * dialogs, delayed rechecks and permission request codes handled in onRequestPermissionsResult.
 */
package com.dornemex.applock.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dornemex.applock.ServiceWindowChangeDetecting;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;
import com.dornemex.applockfinger.R;
import com.google.android.material.navigation.NavigationView;

import zentano.com.jamper.floatingswipedactivity.UI.FloatingMenuDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ece.owngallery.ui.helpercomponent.ApplicationOwnGallery;

import unnamed.DeviceSettingsHelper;
import unnamed.DisposableBag;
import unnamed.ErrorLogger;
import unnamed.EventListener;
import unnamed.GuideDialogBuilder;
import unnamed.PremiumManager;
import unnamed.ServiceStateEvent;

/**
 * Serves both as the drawer's item listener and as a ServiceStateEvent listener. The subscription
 * is taken in onCreate and held in disposables until onDestroy.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    DrawerLayout drawerLayout;
    NavigationView navigationView;


    /**
     * Packages that currently have a lock row. Every switch handler picks lock or unlock from
     * membership in this list, not from the switch's new state, so this list must match the
     * database.
     */
    List<String> lockedPackages = new ArrayList<>();
    ViewGroup permissionsRoot;
    ListView appListView;
    LinearLayout appListContainer;
    SwitchCompat switchApp1, switchApp2, switchApp3;
    /**
     * Launcher activities from LoadAppsTask. They are kept so that onResume and onSearchClosed can
     * rebuild the lists without querying the package manager again. The list is empty until the
     * task finishes.
     */
    List<ResolveInfo> installedApps = new ArrayList<>();
    /**
     * Parallel lists: index i of a package list and of the matching label list on the next line
     * describe the same app. The all lists hold every entry. The shown lists are what the adapter
     * and the header rows read; they equal the all lists except during a search.
     */
    ArrayList<String> allPackageNames = new ArrayList<>(), shownPackageNames = new ArrayList<>();
    ArrayList<String> allAppLabels = new ArrayList<>(), shownAppLabels = new ArrayList<>();
    FrameLayout loadingView;
    RelativeLayout removeAdsLayout;
    RelativeLayout headerLayout;

    SearchView searchView;
    AlphaAnimation fadeInAnimation, fadeOutAnimation;
    DatabaseHelper appLockDatabase;
    SharedPreferences prefs;
    FrameLayout supportContainer;
    TextView supportLabel;
    /**
     * Holds the ServiceStateEvent subscription so that onDestroy can dispose it.
     */
    private final DisposableBag disposables = new DisposableBag();

    /**
     * Draws every shown entry after the first three, which belong to the header rows. Example: 3
     * fixed entries plus 40 apps make 43 names, so the count is 40 and list row 0 shows name index
     * 3.
     */
    private final BaseAdapter appAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Relies on three leading entries: reloadLockedApps adds them through addDefaultApps,
            // and a search adds three placeholders.
            return shownPackageNames.size() - 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            // Converts the list position into a list index by skipping the three header entries.
            position = position + 3;
            // A fresh row is inflated on every call and convertView is not reused. Because of
            // this, a switch never carries a listener left over from another position.
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_list_items, null);
            TextView packageAppName = rowView.findViewById(R.id.textViewName);
            TextView packageRestrictions = rowView.findViewById(R.id.textViewSubText);
            ImageView appIcon = rowView.findViewById(R.id.imageView2);
            SwitchCompat checkBox = rowView.findViewById(R.id.checkBox);
            // The shifted index is stored on the switch, so the listener reads it back from the
            // view that fired.
            checkBox.setTag(position);


            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(shownPackageNames.get(position), 0);
                Drawable icon = getPackageManager().getApplicationIcon(info);
                String appName = getPackageManager().getApplicationLabel(info).toString();
                // One label gets a longer display text; every other label is shown as the package
                // manager returns it.
                packageAppName.setText(appName.equals("Contacts") ? "Contacts/Outgoing Calls" : appName);
                // Determine if it's a system app
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    packageRestrictions.setText(R.string.systemapps);
                } else {
                    packageRestrictions.setText(R.string.thirdparty);
                }
                appIcon.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The state is set before the listener is attached, so this call cannot toggle a lock.
            checkBox.setChecked(lockedPackages.contains(shownPackageNames.get(position)));
            checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                int index = (int) compoundButton.getTag();
                // Flips the lock by membership. A locked package has its row id looked up by
                // package name and deleted; an unlocked one gets a new row with its shown label.
                if (lockedPackages.contains(shownPackageNames.get(index))) {
                    lockedPackages.remove(shownPackageNames.get(index));
                    String id = appLockDatabase.getAppLockIdByPackage(shownPackageNames.get(index));
                    appLockDatabase.deleteAppLock(id);
                } else {
                    lockedPackages.add(shownPackageNames.get(index));
                    appLockDatabase.insertAppLock(shownAppLabels.get(index), shownPackageNames.get(index));
                }
            });

            return rowView;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        headerLayout = findViewById(R.id.headerLayout);

        // The permission card and the three fixed rows scroll with the list as its header.
        appListView = findViewById(R.id.appListView);
        // Inflated with the list as parent but not attached, so the row gets the ListView's layout
        // params. The header is added before any adapter is set, which older platform versions
        // require.
        permissionsRoot = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_main_header, appListView, false);
        appListView.addHeaderView(permissionsRoot);
        appListContainer = permissionsRoot.findViewById(R.id.appListContainer);
        loadingView = findViewById(R.id.loadingView);
        supportContainer = findViewById(R.id.supportContainer);
        supportLabel = findViewById(R.id.supportLabel);
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);

        appLockDatabase = new DatabaseHelper(this);
        setupNavigation();

        // The header buttons go through the static entry points below, which forward to the
        // private handlers.
        permissionsRoot.findViewById(R.id.buttonAlerts).setOnClickListener(view -> handleAlertsClick(this, view));
        permissionsRoot.findViewById(R.id.buttonHideApp).setOnClickListener(view -> handleHideCalculatorClick(this, view));
        permissionsRoot.findViewById(R.id.buttonAutoStart).setOnClickListener(view -> handleAutoStartClick(this, view));

        // Loads launcher apps off the main thread. If onResume runs first, the list at first shows
        // only the defaults and locked apps, and onPostExecute appends the rest later.
        new LoadAppsTask().execute();

        // The service posts its state changes; the setup checks run now and again on each one.
        disposables.add(ServiceStateEvent.subscribe(this));
        checkSetupPermissions();
    }

    // Static click entry points.
    public static void handleAlertsClick(MainActivity activity, View view) {
        activity.onAlertsClick(view);
    }

    public static void handleHideCalculatorClick(MainActivity activity, View view) {
        activity.onHideCalculatorClick(view);
    }

    public static void handleAutoStartClick(MainActivity activity, View view) {
        activity.onAutoStartClick(view);
    }

    private void onHideCalculatorClick(View view) {
        startActivity(new Intent(this, ActivityHideCalculator.class));
    }

    private void onAutoStartClick(View view) {
        openVendorAutoStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu to add to the action bar if present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Get the search menu item and the search view
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        // The search view is kept in a field. Its listeners hide the header rows while results are
        // shown and restore them on close.
        searchView = (SearchView) searchMenuItem.getActionView();

        // Set search view configuration
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filter the app list by the query
                appListContainer.setVisibility(View.GONE);
                // Rebuilds only the shown lists, by case-insensitive substring match on labels.
                // The all lists stay whole so that closing the search can restore them. Example:
                // query "CAL" against Settings, Calculator and Calendar keeps Calculator and
                // Calendar.
                shownPackageNames = new ArrayList<>();
                shownAppLabels = new ArrayList<>();
                for (int i = 0; i < allAppLabels.size(); i++) {
                    if (allAppLabels.get(i).toLowerCase().contains(query.toLowerCase())) {
                        shownPackageNames.add(allPackageNames.get(i));
                        shownAppLabels.add(allAppLabels.get(i));
                    }
                }

                // Add dummy packages and labels at positions 0, 1, and 2
                shownPackageNames.add(0, "DummyPackage1");
                // The placeholders fill the three slots the adapter skips, so two matches show
                // exactly two rows. The header rows that read those slots are hidden during the
                // search.
                shownPackageNames.add(1, "DummyPackage2");
                shownPackageNames.add(2, "DummyPackage3");
                shownAppLabels.add(0, "Dummy1");
                shownAppLabels.add(1, "Dummy2");
                shownAppLabels.add(2, "Dummy3");
                appAdapter.notifyDataSetChanged();
                // Returning false lets the search view also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering happens only on submit; text changes alone leave the list as it is.
                return false;
            }
        });

        searchView.setOnCloseListener(this::onSearchClosed);
        searchView.setOnSearchClickListener(this::onSearchOpened);

        // Return true to display the menu
        return true;
    }

    /**
     * Restores the full list: it reloads from the database and the cached launcher apps,
     * reattaches the adapter and rebinds the header rows.
     */
    private boolean onSearchClosed() {
        appListContainer.setVisibility(View.VISIBLE);
        // Detach the old switch listeners first, as onResume does: bindAppSwitches calls
        // setChecked, which would otherwise undo a lock made from the search results.
        switchApp1.setOnCheckedChangeListener(null);
        switchApp2.setOnCheckedChangeListener(null);
        switchApp3.setOnCheckedChangeListener(null);
        reloadLockedApps();
        addAppsFromList(installedApps);
        appListView.setAdapter(appAdapter);
        // Setup switches
        bindAppSwitches();
        // Returning false lets the search view clear and collapse as usual.
        return false;
    }

    private void onSearchOpened(View view) {
        // Action to be taken when search is opened
        appListContainer.setVisibility(View.GONE);
    }

    /**
     * Last step of the setup chain. The dialog is not cancelable, so it closes only through its
     * button, which asks the system to exempt this package.
     */
    private void showBatteryOptimizeDialog() {
        // A dialog on a finishing activity can fail to attach to its window, so each dialog here
        // checks isFinishing first.
        if (!isFinishing()) {
            new GuideDialogBuilder(this, GuideDialogBuilder.Orientation.VERTICAL)
                    .setTitleStyle(textView -> textView.setTextSize(20.0f))
                    .setMessageStyle(textView -> textView.setTextSize(18.0f))
                    .setTitleColor(R.color.colorPrimary)
                    .setMessageColor(R.color.colorPrimary)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(getResources().getString(R.string.batteryoptimizer))
                    .setCancelable(false)
                    .setMessage(getResources().getString(R.string.ignorebattmsg))
                    .setPositiveButton(getResources().getString(R.string.now), this::requestBatteryIgnore)
                    .show();
        }
    }

    /**
     * First setup step, and cancelable. Later shows a toast; accepting moves on to
     * showFingerprintDialog rather than going straight to settings.
     */
    private void showAccessibilityDialog() {
        if (!isFinishing()) {
            new GuideDialogBuilder(this, GuideDialogBuilder.Orientation.VERTICAL)
                    .setTitleStyle(textView -> textView.setTextSize(20.0f))
                    .setMessageStyle(textView -> textView.setTextSize(18.0f))
                    .setTitleColor(R.color.colorPrimary)
                    .setMessageColor(R.color.colorPrimary)
                    .setIcon(R.drawable.ic_baseline_lock)
                    .setTitle(getResources().getString(R.string.acessneed))
                    .setCancelable(true)
                    .setMessage(getResources().getString(R.string.acessneednew))
                    .setPositiveButton(getResources().getString(R.string.taptoaccept), this::onAccessibilityDialogAccept)
                    .setNegativeButton(getResources().getString(R.string.later), this::onLaterClick).show();
        }
    }

    private void onAccessibilityDialogAccept(View view) {
        showFingerprintDialog();
    }

    private void onLaterClick(View view) {
        Toast.makeText(this, getResources().getString(R.string.apprequires), Toast.LENGTH_LONG).show();

    }

    /**
     * Second dialog before the accessibility settings. Its only button opens those settings.
     */
    private void showFingerprintDialog() {
        if (!isFinishing()) {
            new GuideDialogBuilder(this, GuideDialogBuilder.Orientation.VERTICAL)
                    .setTitleStyle(textView -> textView.setTextSize(20.0f))
                    .setMessageStyle(textView -> textView.setTextSize(18.0f))
                    .setTitleColor(R.color.colorPrimary)
                    .setMessageColor(R.color.colorPrimary)
                    .setIcon(R.drawable.ic_fingerprint_white_48dp)
                    .setTitle(getResources().getString(R.string.acessneed))
                    .setCancelable(false)
                    .setMessage(getResources().getString(R.string.toastmsg))
                    .setPositiveButton(getResources().getString(R.string.ok), this::openAccessibilitySettings).show();
        }
    }

    /**
     * Opens accessibility settings with request code 0 and reports the outside launch to
     * PremiumManager. One second later it checks the overlay permission, so the overlay step
     * follows without another tap.
     */
    private void openAccessibilitySettings(View view) {
        startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 0);
        PremiumManager.markExternalIntentOpened();
        new Handler(Looper.getMainLooper()).postDelayed(this::checkOverlayAfterAccessibility, 1000);

    }

    /**
     * Skips the overlay dialog when the permission is already granted or the activity is
     * finishing.
     */
    private void checkOverlayAfterAccessibility() {
        if (!isFinishing() && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
        }
    }

    /**
     * Opens the general battery-optimization list, not the per-app request. A device without that
     * screen throws ActivityNotFoundException, which is printed and otherwise ignored.
     */
    private void openBatterySettings() {
        if (!isFinishing()) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(intent);
                PremiumManager.markExternalIntentOpened();
            } catch (ActivityNotFoundException activityNotFoundException) {
                activityNotFoundException.printStackTrace();
            }
        }
    }

    /**
     * Opens the battery settings and then the guide activity over them. Both starts share one try
     * block, so if the settings screen is missing the guide is not shown either.
     */
    private void openBatteryGuide() {
        if (!isFinishing()) {
            try {
                // 1. Open battery optimization settings
                Intent batteryIntent = new Intent();
                batteryIntent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(batteryIntent);
                PremiumManager.markExternalIntentOpened();


                // 2. Open the battery guide activity
                Intent guideIntent = new Intent(MainActivity.this, GuideActivityBattery.class);
                guideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(guideIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Listed manufacturers get a vendor power screen addressed by component, with this package's
     * name and label passed as extras; a missing screen is ignored. Every other manufacturer goes
     * to DeviceSettingsHelper.openFallbackSettings.
     */
    private void openMiuiPowerSettings() {
        String manufacturer = Build.MANUFACTURER;
        // Xiaomi-family devices get the MIUI power keeper screen
        if ("xiaomi".equalsIgnoreCase(manufacturer) || "poco".equalsIgnoreCase(manufacturer) || "readme".equalsIgnoreCase(manufacturer) || "mi".equalsIgnoreCase(manufacturer)) {
            try {
                Intent miIntent = new Intent();
                miIntent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                // Pass target package info
                miIntent.putExtra("package_name", getPackageName());
                miIntent.putExtra("package_label", getText(R.string.app_name));
                startActivity(miIntent);
            } catch (ActivityNotFoundException e) {
                // MIUI activity not found
            }
        } else {
            DeviceSettingsHelper.openFallbackSettings(this);
        }
    }

    private void openAppDetailsSettings() {
        // App Details Settings Jump
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The data URI is "package:" followed by this package name, which selects this app's own
        // details page.
        settingsIntent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(settingsIntent);

        // Guide Activity
        Intent guideIntent = new Intent(this, GuideActivityAuto.class);
        // The auto-start guide is started right after the details screen, so it opens over it.
        guideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(guideIntent);
    }

    /**
     * Asks the system directly to exempt this package, using request code 1002, and reports the
     * outside launch to PremiumManager.
     */
    private void requestBatteryIgnore(View view) {
        if (!isFinishing()) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1002);
            PremiumManager.markExternalIntentOpened();
        }
    }

    /**
     * Overlay step reached from the accessibility chain. OK requests the permission and then
     * schedules the battery recheck.
     */
    private void showOverlayPermissionDialog() {
        if (!isFinishing()) {
            new GuideDialogBuilder(this, GuideDialogBuilder.Orientation.VERTICAL)
                    .setTitleStyle(textView -> textView.setTextSize(20.0f))
                    .setMessageStyle(textView -> textView.setTextSize(18.0f))
                    .setTitleColor(R.color.colorPrimary)
                    .setMessageColor(R.color.colorPrimary)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(getResources().getString(R.string.displayoverlay))
                    .setCancelable(false)
                    .setMessage(getResources().getString(R.string.displaovermsg))
                    .setPositiveButton(getResources().getString(R.string.ok), this::onOverlayOkClick)
                    .show();
        }
    }

    /**
     * Shows the battery dialog only while the package is still optimized. A null PowerManager
     * skips the dialog.
     */
    private void recheckBatteryOptimization() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null && !pm.isIgnoringBatteryOptimizations(getPackageName())) {
            showBatteryOptimizeDialog();
        }
    }

    private void onOverlayOkClick(View view) {
        if (!isFinishing()) {
            requestOverlayPermission();
            // The delay lets the overlay settings screen open before the battery check runs, so
            // the battery dialog waits behind that screen.
            new Handler(Looper.getMainLooper()).postDelayed(this::recheckBatteryOptimization, 1500); // 1.5s delay
        }
    }

    /**
     * The very first tap shows the storage explanation and clears the flag synchronously with
     * commit; later taps go straight to openBreakinAlerts. Choosing Later also leaves the flag
     * cleared, so the explanation appears only once.
     */
    private void onAlertsClick(View view) {
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        if (prefs.getBoolean("my_first_time", true)) {
            if (!isFinishing()) {
                showStorageDialog();
            }
            prefs.edit().putBoolean("my_first_time", false).commit();
        } else {
            openBreakinAlerts();
        }
    }

    /**
     * Same dialog as showOverlayPermissionDialog, but its button requests with code 112 and
     * schedules no battery recheck. The permission rows and checkSetupPermissions use it.
     */
    private void showOverlayPermissionNowDialog() {
        if (!isFinishing()) {
            new GuideDialogBuilder(this, GuideDialogBuilder.Orientation.VERTICAL)
                    .setTitleStyle(textView -> textView.setTextSize(20.0f))
                    .setMessageStyle(textView -> textView.setTextSize(18.0f))
                    .setTitleColor(R.color.colorPrimary)
                    .setMessageColor(R.color.colorPrimary)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(getResources().getString(R.string.displayoverlay))
                    .setCancelable(false)
                    .setMessage(getResources().getString(R.string.displaovermsg))
                    .setPositiveButton(getResources().getString(R.string.now), this::onOverlayNowClick)
                    .show();
        }
    }

    private void onOverlayNowClick(View view) {
        if (!isFinishing()) {
            requestOverlayPermissionFromSettings();
        }
    }

    /**
     * Now continues to openBreakinAlerts. Later has no listener and only dismisses. Unlike the
     * setup dialogs, this one is cancelable.
     */
    private void showStorageDialog() {
        if (!isFinishing()) {
            new GuideDialogBuilder(this, GuideDialogBuilder.Orientation.VERTICAL)
                    .setTitleStyle(textView -> textView.setTextSize(20.0f))
                    .setMessageStyle(textView -> textView.setTextSize(18.0f))
                    .setTitleColor(R.color.colorPrimary)
                    .setMessageColor(R.color.colorPrimary)
                    .setIcon(R.drawable.ic_menu_camera)
                    .setTitle(getResources().getString(R.string.storagecam))
                    .setMessage(getResources().getString(R.string.storageex))
                    .setPositiveButton(getResources().getString(R.string.now), this::onStorageNowClick)
                    .setNegativeButton(getResources().getString(R.string.later), null)
                    .show();
        }
    }

    /**
     * Rebuilds all five lists from scratch. The three defaults go first, then each locked package
     * from the database that is not yet listed, with its current label.
     */
    private void reloadLockedApps() {
        allAppLabels = new ArrayList<>();
        shownAppLabels = new ArrayList<>();
        allPackageNames = new ArrayList<>();
        shownPackageNames = new ArrayList<>();
        lockedPackages = new ArrayList<>();
        addDefaultApps();
        Cursor cursor = appLockDatabase.queryAppLockList();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String lockedApp = cursor.getString(cursor.getColumnIndex("AppLockColumnPackageName"));
                        try {
                            ApplicationInfo info = getPackageManager().getApplicationInfo(lockedApp, 0);
                            String appLabel = getPackageManager().getApplicationLabel(info).toString();
                            // A locked default is already listed, so it is not added twice, but it
                            // is still recorded as locked below and its header switch shows
                            // checked.
                            if (!allPackageNames.contains(lockedApp)) {
                                allAppLabels.add(appLabel);
                                shownAppLabels.add(appLabel);
                                allPackageNames.add(lockedApp);
                                shownPackageNames.add(lockedApp);
                            }
                            lockedPackages.add(lockedApp);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                    } while (cursor.moveToNext());
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            appLockDatabase.close();
        }
    }

    private void onStorageNowClick(View view) {
        if (!isFinishing()) {
            openBreakinAlerts();
        }
    }

    /**
     * Queries launcher activities on a worker thread, sorted by label. Back on the main thread it
     * appends them to the lists, sets the adapter and hides the loading view.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, List<ResolveInfo>> {
        @Override
        protected void onPreExecute() {
            if (loadingView != null) {
                fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            }
            // Fades the loading view in over 200 ms while the query runs.
            fadeInAnimation.setDuration(200);
            loadingView.setAnimation(fadeInAnimation);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ResolveInfo> doInBackground(Void... params) {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Matches every activity with MAIN and LAUNCHER, so an app with two launcher icons
            // appears twice here. addAppsFromList drops the repeat by package.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
            // Sorting here fixes the order of the appended rows, because addAppsFromList keeps the
            // list order.
            Collections.sort(list, this::compareByLabel);
            return list;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(List<ResolveInfo> result) {
            try {
                appListView.setVisibility(View.VISIBLE);
                // Cached so that onResume and onSearchClosed can rebuild without querying again.
                installedApps = result;
                // Appends to lists that onResume may already have filled with defaults and locked
                // apps. Packages already present are skipped.
                addAppsFromList(result);
                appListView.setAdapter(appAdapter);
                if (loadingView != null) {
                    fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                }
                fadeOutAnimation.setDuration(200);
                loadingView.setAnimation(fadeOutAnimation);
                loadingView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // From API 28, a process other than the app's main one must give WebView its own data
            // directory suffix before using WebView. The main process, whose name equals the
            // package name, keeps the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    String processName = getCurrentProcessName(MainActivity.this);
                    if (!getPackageName().equals(processName)) {
                        WebView.setDataDirectorySuffix(processName);
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
            }

        }

        /**
         * Case-insensitive label order. Both labels are loaded again on every comparison.
         */
        private int compareByLabel(ResolveInfo a, ResolveInfo b) {
            String labelA = a.loadLabel(getPackageManager()).toString();
            String labelB = b.loadLabel(getPackageManager()).toString();
            return labelA.compareToIgnoreCase(labelB);
        }
    }

    /**
     * Finds this process's name by matching its pid among the running processes, and returns null
     * when no entry matches.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    /**
     * Appends each entry's package and label to all four lists, skipping this app's own package
     * and any package already listed. Example: two launcher activities of one package add one
     * entry, labelled by the first in sorted order.
     */
    private void addAppsFromList(List<ResolveInfo> appData) {
        for (int i = 0; i < appData.size(); i++) {
            String packageName = appData.get(i).activityInfo.applicationInfo.packageName;
            String appLabel = appData.get(i).loadLabel(getPackageManager()).toString();
            if (!packageName.equals(getPackageName())) {
                if (!allPackageNames.contains(packageName)) {
                    allPackageNames.add(packageName);
                    shownPackageNames.add(packageName);
                    allAppLabels.add(appLabel);
                    shownAppLabels.add(appLabel);
                }
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Returning true marks the item as handled.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Wires the custom drawer rows. The locked and unlocked rows are hidden but still get click
     * listeners.
     */
    private void setupNavigation() {
        LinearLayout home = findViewById(R.id.layHome);
        LinearLayout setting = findViewById(R.id.laySettings);
        LinearLayout alerts = findViewById(R.id.layAlerts);
        LinearLayout share = findViewById(R.id.layShare);
        RelativeLayout email = findViewById(R.id.support_email);
        removeAdsLayout = findViewById(R.id.remove_ads);
        LinearLayout locked = findViewById(R.id.layLocked);
        locked.setVisibility(View.GONE);
        LinearLayout all = findViewById(R.id.layAllOff);
        LinearLayout unlock = findViewById(R.id.layUnlocked);
        unlock.setVisibility(View.GONE);
        email.setOnClickListener(this::onSupportEmailClick);

        home.setOnClickListener(this::onHomeClick);

        setting.setOnClickListener(this::onSettingsClick);

        alerts.setOnClickListener(this::onAlertsMenuClick);


        share.setOnClickListener(this::onShareClick);

        removeAdsLayout.setOnClickListener(this::onRemoveAdsClick);

        locked.setOnClickListener(this::onLockedClick);

        unlock.setOnClickListener(this::onUnlockedClick);

        all.setOnClickListener(this::onAllOffClick);
    }

    private void onSupportEmailClick(View view) {
        // The support row opens PremiumManager's purchase screen.
        PremiumManager.openPurchaseScreen(this);
    }

    private void onHomeClick(View view) {
        drawerLayout.closeDrawer(navigationView);
    }

    private void onSettingsClick(View view) {
        drawerLayout.closeDrawer(navigationView);
        Intent settingsIntent = new Intent(this, ActivitySettings.class);
        startActivity(settingsIntent);
    }

    /**
     * Same first-time flow as onAlertsClick, sharing its flag, but it closes the drawer first and
     * saves with apply instead of commit.
     */
    private void onAlertsMenuClick(View view) {
        drawerLayout.closeDrawer(navigationView);
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        if (prefs.getBoolean("my_first_time", true)) {

            if (!isFinishing()) {
                showStorageDialog();
            }
            prefs.edit().putBoolean("my_first_time", false).apply();
        } else {
            openBreakinAlerts();
        }
    }

    private void onShareClick(View view) {
        drawerLayout.closeDrawer(navigationView);
        shareApp();
    }

    private void onRemoveAdsClick(View view) {
        PremiumManager.openPremiumScreen(this, "main_screen");
    }

    private void onLockedClick(View view) {
        drawerLayout.closeDrawer(navigationView);
    }

    private void onUnlockedClick(View view) {
        drawerLayout.closeDrawer(navigationView);


    }

    private void onAllOffClick(View view) {
        drawerLayout.closeDrawer(navigationView);
        // The all-off row opens the same ActivityHideCalculator screen as the header's hide
        // button.
        Intent intent = new Intent(MainActivity.this, ActivityHideCalculator.class);
        startActivity(intent);
    }

    /**
     * Creates the hidden folder in internal storage, then its two subfolders. The parent must come
     * first, because mkdir does not create missing parents. Existing folders are left as they are.
     */
    private void createAppFolders() {
        if (!new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN).exists()) {
            new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN).mkdir();
        }
        if (!new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER).exists()) {
            new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER).mkdir();
        }
        if (!new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.DO_NOT_DELETE_FOLDER).exists()) {
            new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.DO_NOT_DELETE_FOLDER).mkdir();
        }
    }

    /**
     * Fills the three header rows from shown indices 0 to 2 and sets each switch from
     * lockedPackages before attaching its listener. Callers detach the old listeners first,
     * because setChecked on a switch that still has a listener would run the lock toggle.
     */
    private void bindAppSwitches() {
        ImageView app1Avatar = permissionsRoot.findViewById(R.id.imageViewIcon1);
        TextView app1Title = permissionsRoot.findViewById(R.id.textViewName1);
        TextView app1Description = permissionsRoot.findViewById(R.id.textViewSubText1);
        switchApp1 = permissionsRoot.findViewById(R.id.checkBox1);
        ImageView app2Avatar = permissionsRoot.findViewById(R.id.imageViewIcon2);
        TextView app2Title = permissionsRoot.findViewById(R.id.textViewName2);
        TextView app2Description = permissionsRoot.findViewById(R.id.textViewSubText2);
        switchApp2 = permissionsRoot.findViewById(R.id.checkBox2);
        ImageView app3Avatar = permissionsRoot.findViewById(R.id.imageViewIcon3);
        TextView app3Title = permissionsRoot.findViewById(R.id.textViewName3);
        TextView app3Description = permissionsRoot.findViewById(R.id.textViewSubText3);
        switchApp3 = permissionsRoot.findViewById(R.id.checkBox3);

        Drawable appIcon;
        String label;

        try {
            ApplicationInfo info1 = getPackageManager().getApplicationInfo(shownPackageNames.get(0), 0);
            appIcon = getPackageManager().getApplicationIcon(info1);
            label = getPackageManager().getApplicationLabel(info1).toString();
            app1Title.setText(label);
            app1Description.setText(R.string.preventininstallapp);
            app1Avatar.setImageDrawable(appIcon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        switchApp1.setChecked(lockedPackages.contains(shownPackageNames.get(0)));

        try {
            ApplicationInfo info2 = getPackageManager().getApplicationInfo(shownPackageNames.get(1), 0);
            appIcon = getPackageManager().getApplicationIcon(info2);
            label = getPackageManager().getApplicationLabel(info2).toString();
            app2Title.setText(label);
            app2Description.setText(R.string.preventininstallapp);
            app2Avatar.setImageDrawable(appIcon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        switchApp2.setChecked(lockedPackages.contains(shownPackageNames.get(1)));

        try {
            ApplicationInfo info3 = getPackageManager().getApplicationInfo(shownPackageNames.get(2), 0);
            appIcon = getPackageManager().getApplicationIcon(info3);
            label = getPackageManager().getApplicationLabel(info3).toString();
            app3Title.setText(label);
            app3Description.setText(R.string.preventininstallapp);
            app3Avatar.setImageDrawable(appIcon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        switchApp3.setChecked(lockedPackages.contains(shownPackageNames.get(2)));
        // Listeners are attached only after all three setChecked calls.
        switchApp1.setOnCheckedChangeListener(this::onApp1Checked);

        switchApp2.setOnCheckedChangeListener(this::onApp2Checked);

        switchApp3.setOnCheckedChangeListener(this::onApp3Checked);
        // Makes the header rows visible again, including after a search that hid them.
        appListContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same membership toggle as the adapter rows, fixed to index 0. isChecked is not read, so each
     * call flips the lock whatever the new switch state is.
     */
    private void onApp1Checked(CompoundButton buttonView, boolean isChecked) {
        if (lockedPackages.contains(shownPackageNames.get(0))) {
            lockedPackages.remove(shownPackageNames.get(0));
            String id = appLockDatabase.getAppLockIdByPackage(shownPackageNames.get(0));
            appLockDatabase.deleteAppLock(id);
        } else {
            lockedPackages.add(shownPackageNames.get(0));
            appLockDatabase.insertAppLock(shownAppLabels.get(0), shownPackageNames.get(0));
        }
    }

    /**
     * Same toggle as onApp1Checked, for index 1.
     */
    private void onApp2Checked(CompoundButton buttonView, boolean isChecked) {
        if (lockedPackages.contains(shownPackageNames.get(1))) {
            lockedPackages.remove(shownPackageNames.get(1));
            String id = appLockDatabase.getAppLockIdByPackage(shownPackageNames.get(1));
            appLockDatabase.deleteAppLock(id);
        } else {
            lockedPackages.add(shownPackageNames.get(1));
            appLockDatabase.insertAppLock(shownAppLabels.get(1), shownPackageNames.get(1));
        }
    }

    /**
     * Same toggle as onApp1Checked, for index 2.
     */
    private void onApp3Checked(CompoundButton buttonView, boolean isChecked) {
        if (lockedPackages.contains(shownPackageNames.get(2))) {
            lockedPackages.remove(shownPackageNames.get(2));
            String id = appLockDatabase.getAppLockIdByPackage(shownPackageNames.get(2));
            appLockDatabase.deleteAppLock(id);
        } else {
            lockedPackages.add(shownPackageNames.get(2));
            appLockDatabase.insertAppLock(shownAppLabels.get(2), shownPackageNames.get(2));
        }
    }

    /**
     * Puts three fixed packages at indices 0 to 2 of every list: settings, the store app, and one
     * installer package. The installer choice tests for the first name and otherwise uses the
     * other one without testing it.
     */
    private void addDefaultApps() {
        allPackageNames.add("com.android.settings");
        shownPackageNames.add("com.android.settings");
        allAppLabels.add("Settings");
        shownAppLabels.add("Settings");

        allPackageNames.add("com.android.vending");
        shownPackageNames.add("com.android.vending");
        allAppLabels.add("Google Play Store");
        shownAppLabels.add("Google Play Store");

        if (isPackageInstalled("com.google.android.packageinstaller")) {
            allPackageNames.add("com.google.android.packageinstaller");
            shownPackageNames.add("com.google.android.packageinstaller");
            allAppLabels.add("Package Installer");
            shownAppLabels.add("Package Installer");

        } else {
            allPackageNames.add("com.android.packageinstaller");
            shownPackageNames.add("com.android.packageinstaller");
            allAppLabels.add("Package Installer");
            shownAppLabels.add("Package Installer");
        }
    }

    /**
     * A package counts as installed when getPackageInfo finds it; NameNotFoundException means it
     * is not.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens break-in alerts only when both storage and camera are granted, asking for storage
     * first. Example: with neither granted, code 101 is requested; its grant asks for camera with
     * code 100, and that grant opens ActivityBreakinAlerts.
     */
    public void openBreakinAlerts() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermissions();
        } else {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            } else {
                Intent intent = new Intent(MainActivity.this, ActivityBreakinAlerts.class);
                startActivity(intent);
            }
        }
    }

    private void shareApp() {
        // The text is the install string, a space, the app name, " - ", the description, a space
        // and the share link.
        String site = getString(R.string.install) + " " + getResources().getString(R.string.app_name) + " - " + getString(R.string.app_desc) + " " + AppConstants.getShareLink();
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, site);
        startActivity(Intent.createChooser(share, getString(R.string.share_via)));
        PremiumManager.markExternalIntentOpened();
    }

    /**
     * Does nothing when overlays are already allowed. Otherwise it opens this app's overlay
     * settings with code 102; a missing screen is printed and ignored.
     */
    public void requestOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 102);
                PremiumManager.markExternalIntentOpened();
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Identical to requestOverlayPermission except for request code 112.
     */
    public void requestOverlayPermissionFromSettings() {
        if (!Settings.canDrawOverlays(this)) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 112);
                PremiumManager.markExternalIntentOpened();
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 100 and 101 come from requestCameraPermission and requestStoragePermissions; 102
        // and 103 only show a toast on denial. An empty result array, which the platform returns
        // when the request is interrupted, counts as denied.
        switch (requestCode) {
            case 102:
            case 103:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, getResources().getString(R.string.storagecamneed), Toast.LENGTH_SHORT).show();
                }
                break;
            case 100:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(MainActivity.this, ActivityBreakinAlerts.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.cameraintruder), Toast.LENGTH_SHORT).show();
                }
                break;
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Storage was granted, so camera is asked for next and the folders are created
                    // right away. The camera result then opens the alerts screen under code 100.
                    requestCameraPermission();
                    createAppFolders();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.storagecamneed), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Each service state event repeats the setup chain, so a setup dialog can appear again while
     * the activity is alive.
     */
    @Override
    public void onServiceStateChanged(ServiceStateEvent event) {
        // Check permissions when service state changes
        checkSetupPermissions();
    }

    @Override
    public void onResume() {
        // Rebuilds everything on each return, which picks up locks changed elsewhere and
        // permissions granted in settings.
        super.onResume();
        // The adapter is detached while the lists are replaced and attached again afterwards, so
        // the list redraws from the new lists.
        appListView.setAdapter(null);
        // The switches are null before the first bindAppSwitches call. After that, their listeners
        // must be removed before bindAppSwitches calls setChecked.
        if (switchApp1 != null) {
            switchApp1.setOnCheckedChangeListener(null);
        }
        if (switchApp2 != null) {
            switchApp2.setOnCheckedChangeListener(null);
        }
        if (switchApp3 != null) {
            switchApp3.setOnCheckedChangeListener(null);
        }

        reloadLockedApps();
        addAppsFromList(installedApps);
        appListView.setAdapter(appAdapter);
        // Setup switches
        bindAppSwitches();

        updateSupportVisibility();
        updatePermissionRows();

    }

    /**
     * Hides the permission card when all three permissions are granted. Otherwise it sets each
     * radio from its state and makes taps on a row or its radio open the matching dialog. The
     * states are read once here, so the rows show what was true at the last onResume.
     */
    private void updatePermissionRows() {
        if (permissionsRoot == null) return;

        View parent = permissionsRoot.findViewById(R.id.permissionsContainer);
        boolean isServiceEnabled = isAccessibilityServiceEnabled(getApplicationContext());
        boolean isOverlayEnabled = canDrawOverlays();
        boolean isBatteryIgnored = isBatteryOptimizationIgnored();

        if (isServiceEnabled && isOverlayEnabled && isBatteryIgnored) {
            parent.setVisibility(View.GONE);
        } else {
            // Accessibility
            ViewGroup aContainer = permissionsRoot.findViewById(R.id.accessibilityContainer);
            if (aContainer != null) {
                // The lambda captures the state read above, so a later grant changes nothing here
                // until this method runs again.
                aContainer.setOnClickListener(view -> onAccessibilityRowClick(isServiceEnabled, view));
                RadioButton aRadio = aContainer.findViewById(R.id.radioBtn1);
                aRadio.setChecked(isServiceEnabled);
                aRadio.setOnClickListener(view -> onAccessibilityRadioClick(isServiceEnabled, aRadio, view));

            }
            // Draw Over Apps
            ViewGroup oContainer = permissionsRoot.findViewById(R.id.drawOverContainer);
            if (oContainer != null) {
                oContainer.setOnClickListener(view -> onOverlayRowClick(isOverlayEnabled, view));
                RadioButton oRadio = oContainer.findViewById(R.id.radioBtn2);
                oRadio.setChecked(isOverlayEnabled);
                oRadio.setOnClickListener(view -> onOverlayRadioClick(isOverlayEnabled, oRadio, view));
                oContainer.setVisibility(View.VISIBLE);

            }

            // Battery Optimization
            ViewGroup boContainer = permissionsRoot.findViewById(R.id.batteryOptimizeContainer);
            if (boContainer != null) {
                boContainer.setOnClickListener(view -> onBatteryRowClick(isBatteryIgnored, view));
                RadioButton boRadio = boContainer.findViewById(R.id.radioBtn3);
                boRadio.setChecked(isBatteryIgnored);
                boRadio.setOnClickListener(view -> onBatteryRadioClick(isBatteryIgnored, boRadio, view));
                boContainer.setVisibility(View.VISIBLE);
            }

            parent.setVisibility(View.VISIBLE);
        }
    }

    private void onAccessibilityRowClick(boolean isServiceEnabled, View view) {
        if (!isServiceEnabled) {
            showAccessibilityDialog();
        }
    }

    /**
     * Resets the radio to the state read at bind time, so a tap alone cannot check it. It changes
     * only after onResume reads a granted state.
     */
    private void onAccessibilityRadioClick(boolean isServiceEnabled, RadioButton aRadio, View view) {
        if (!isServiceEnabled) {
            showAccessibilityDialog();
        }
        aRadio.setChecked(isServiceEnabled);
    }

    private void onOverlayRowClick(boolean isOverlayEnabled, View view) {
        if (!isOverlayEnabled) {
            showOverlayPermissionNowDialog();
        }

    }

    private void onOverlayRadioClick(boolean isOverlayEnabled, RadioButton oRadio, View view) {
        if (!isOverlayEnabled) {
            showOverlayPermissionNowDialog();
        }
        // Same reset as onAccessibilityRadioClick, for the overlay radio.
        oRadio.setChecked(isOverlayEnabled);
    }

    private void onBatteryRowClick(boolean isBatteryIgnored, View view) {
        if (!isBatteryIgnored) {
            showBatteryOptimizeDialog();
        }
    }

    private void onBatteryRadioClick(boolean isBatteryIgnored, RadioButton boRadio, View view) {
        if (!isBatteryIgnored) {
            showBatteryOptimizeDialog();
        }
        // Same reset as onAccessibilityRadioClick, for the battery radio.
        boRadio.setChecked(isBatteryIgnored);
    }

    private boolean isBatteryOptimizationIgnored() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A null PowerManager counts as not ignored, so the battery row stays shown.
        return pm != null && pm.isIgnoringBatteryOptimizations(getPackageName());
    }

    private boolean canDrawOverlays() {
        return Settings.canDrawOverlays(this);
    }

    /**
     * Premium hides the support container and the remove-ads row; otherwise both are shown. The
     * label text is set in either case.
     */
    private void updateSupportVisibility() {
        if (PremiumManager.isPremium()) {
            supportContainer.setVisibility(View.GONE);
            supportLabel.setText(getString(R.string.ph_feature_1));
            removeAdsLayout.setVisibility(View.GONE);
        } else {
            supportLabel.setText(getString(R.string.customer_support));
            supportContainer.setVisibility(View.VISIBLE);
            removeAdsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for camera with code 100 only if it is not yet granted. When it is already granted
     * nothing follows, so the alerts screen is not opened from here.
     */
    private void requestCameraPermission() {
        if (checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
        }
    }

    /**
     * With storage already granted, it goes straight to the camera request and folder creation,
     * the same as a grant under code 101.
     */
    private void requestStoragePermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else {
            requestCameraPermission();
            createAppFolders();
        }
    }

    @Override
    public void onDestroy() {
        // Dispose disposables
        if (disposables != null) {
            // The subscription taken in onCreate is disposed before super.onDestroy.
            disposables.dispose();
        }

        super.onDestroy();
    }

    /**
     * Shows at most one dialog, for the first missing item in the order accessibility, overlay,
     * battery. Each dialog's button then moves on to the later items by itself.
     */
    private void checkSetupPermissions() {
        if (!isAccessibilityServiceEnabled(getApplicationContext())) {
            if (!isFinishing()) {
                showAccessibilityDialog();
            }
        } else if (!isFinishing() && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionNowDialog();
        } else {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null && !pm.isIgnoringBatteryOptimizations(getPackageName())) {
                showBatteryOptimizeDialog();
            }
        }
    }

    /**
     * True only when the global accessibility switch reads 1 and this app's service appears in the
     * colon-separated list of enabled services, compared case-insensitively. For example,
     * "a/b:<package>/com.dornemex.applock.ServiceWindowChangeDetecting" splits into two entries, and
     * the second one matches. A missing global setting counts as 0, and a missing list counts as
     * not enabled.
     */
    private boolean isAccessibilityServiceEnabled(Context context) {
        // The expected entry is this package name, a slash and the service's full class name,
        // which is the form the enabled-services list uses.
        String service = getPackageName() + "/" + ServiceWindowChangeDetecting.class.getCanonicalName();
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException ignored) {
        }
        TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(':');
        String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (settingValue != null) {
            simpleStringSplitter.setString(settingValue);
            while (simpleStringSplitter.hasNext()) {
                String currentService = simpleStringSplitter.next();
                if (currentService.equalsIgnoreCase(service) && accessibilityEnabled == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public void openVendorAutoStart() {
        // Shows one of two battery menus by manufacturer: the listed ones get the three-option
        // menu, the rest get a single option. Any exception in this method is swallowed.
        try {
            Intent intent = new Intent();
            String manufacturer = Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer) || "honor".equalsIgnoreCase(manufacturer) || "huawei".equalsIgnoreCase(manufacturer) || "oppo".equalsIgnoreCase(manufacturer) || "realme".equalsIgnoreCase(manufacturer) || "poco".equalsIgnoreCase(manufacturer) || "readme".equalsIgnoreCase(manufacturer) || "mi".equalsIgnoreCase(manufacturer))

            {
                if (!isFinishing()) {
                    showBatterySettingsMenu();
                }
            } else {
                if (!isFinishing()) {
                    showBatteryMenu();
                }
            }

            // Launch the intent if any activity can handle it.
            if (getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                getApplicationContext().startActivity(intent);
            }
        } catch (Exception e) {
            // Ignored.
        }
    }

    /**
     * Offers a single choice, openBatteryGuide; Cancel does nothing.
     */
    private void showBatteryMenu() {
        if (!isFinishing()) {
            new FloatingMenuDialog(this)
                    .withPositiveButtonText(ApplicationOwnGallery.getInstance().getResources().getString(R.string.disablebattopt))
                    .withCancelText(ApplicationOwnGallery.getInstance().getResources().getString(R.string.close))
                    .withAutoDismiss(true)
                    .withCancelable(true)
                    .withPositiveListener(this::openBatteryGuide)
                    .withCancelListener(() -> {
                    })
                    .show();
        }
    }

    /**
     * Offers three choices: the battery settings, the app details screen with its guide, and
     * openMiuiPowerSettings. Button texts come from the ApplicationOwnGallery instance's
     * resources, not this activity's.
     */
    private void showBatterySettingsMenu() {
        if (!isFinishing()) {
            new FloatingMenuDialog(this)
                    .withPositiveButtonText(ApplicationOwnGallery.getInstance().getResources().getString(R.string.disablebattopt))
                    .withNeutralButtonText(ApplicationOwnGallery.getInstance().getResources().getString(R.string.autostart))
                    .withExtraButtonText(ApplicationOwnGallery.getInstance().getResources().getString(R.string.excludebatsaver))
                    .withCancelText(ApplicationOwnGallery.getInstance().getResources().getString(R.string.close))
                    .withAutoDismiss(true)
                    .withCancelable(true)
                    .withPositiveListener(this::openBatterySettings)
                    .withCancelListener(() -> {
                    })
                    .withNeutralListener(this::openAppDetailsSettings)
                    .withExtraButtonListener(this::openMiuiPowerSettings)
                    .show();
        }
    }

}
