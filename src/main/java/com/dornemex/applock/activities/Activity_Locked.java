/*
 * Shows the apps recorded in the lock database, each with its switch on, and lets the user unlock
 * one by switching it off. An AsyncTask reads the database and resolves labels off the main
 * thread, and only then attaches the adapter. Two pairs of index-aligned lists are kept:
 * packageNames and labels hold every entry, while filteredPackageNames and filteredLabels hold
 * what the adapter shows. The search box rebuilds the filtered pair from the full pair. A removal
 * deletes the database row and drops the app from both pairs by package name.
 */
package com.dornemex.applock.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.applock.R;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class Activity_Locked extends AppCompatActivity{

    ListView listView;
    ProgressBar progressBar;
    RelativeLayout noAppsLayout;
    /**
     * Package names of every locked app, in cursor order; labels holds the label at the same
     * index.
     */
    ArrayList<String> packageNames = new ArrayList<String>();
    /**
     * The subset the adapter shows; filteredLabels matches it index for index, and both equal the
     * full lists until a search narrows them.
     */
    ArrayList<String> filteredPackageNames = new ArrayList<String>();
    ArrayList<String> labels = new ArrayList<String>();
    ArrayList<String> filteredLabels = new ArrayList<String>();
    int themeIndex;
    DatabaseHelper dbHelper;
    /**
     * Position in the filtered list of the row whose switch last changed. It is read when the
     * fade-out starts.
     */
    int selectedPosition = 0;

    /**
     * Sets one of sixteen styles by themeIndex, e.g. 5 gives AppThemeForAll5 and 0 the base
     * AppThemeForAll; any other value leaves the manifest theme. It must run before
     * setContentView.
     */
    private void applyTheme(){
        if(themeIndex == 0){
            this.setTheme(R.style.AppThemeForAll);
        }if(themeIndex == 1){
            this.setTheme(R.style.AppThemeForAll1);
        }if(themeIndex == 2){
            this.setTheme(R.style.AppThemeForAll2);
        }if(themeIndex == 3){
            this.setTheme(R.style.AppThemeForAll3);
        }if(themeIndex == 4){
            this.setTheme(R.style.AppThemeForAll4);
        }if(themeIndex == 5){
            this.setTheme(R.style.AppThemeForAll5);
        }if(themeIndex == 6){
            this.setTheme(R.style.AppThemeForAll6);
        }
        if(themeIndex == 7){
            this.setTheme(R.style.AppThemeForAll7);
        }
        if(themeIndex == 8){
            this.setTheme(R.style.AppThemeForAll8);
        }
        if(themeIndex == 9){
            this.setTheme(R.style.AppThemeForAll9);
        }
        if(themeIndex == 10){
            this.setTheme(R.style.AppThemeForAll10);
        }
        if(themeIndex == 11){
            this.setTheme(R.style.AppThemeForAll11);
        }
        if(themeIndex == 12){
            this.setTheme(R.style.AppThemeForAll12);
        }
        if(themeIndex == 13){
            this.setTheme(R.style.AppThemeForAll13);
        }
        if(themeIndex == 14){
            this.setTheme(R.style.AppThemeForAll14);
        }
        if(themeIndex == 15){
            this.setTheme(R.style.AppThemeForAll15);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        themeIndex = prefs.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
        applyTheme();
        setContentView(R.layout.activity_locked);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("Locked Applications");

        dbHelper = new DatabaseHelper(this);

        listView = (ListView)findViewById(R.id.ListView1);
        progressBar = (ProgressBar)findViewById(R.id.progressBar2);
        noAppsLayout = (RelativeLayout) findViewById(R.id.layNoPhoto);
        // Hidden while loading; showResults decides whether to reveal it.
        noAppsLayout.setVisibility(View.GONE);

        TextView tv = (TextView)findViewById(R.id.textViewNoPhoto);
        ImageView iv = (ImageView) findViewById(R.id.imageViewNoPhoto);
        tv.setText(getResources().getString(R.string.msgNoLockedApps));
        iv.setBackgroundResource(R.drawable.ic_lock_black_48dp);

        // Loading runs off the main thread. The adapter is attached only in onPostExecute, after
        // the lists are filled.
        new LoadLockedAppsTask().execute();
        setupAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView =
                (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Fresh lists are built for each query. The adapter reads the fields on
                        // every call, so it sees them after notifyDataSetChanged. Matching is a
                        // case-insensitive substring test on the label: labels Camera, Calculator
                        // and Maps with query "CA" keep Camera and Calculator. An empty query
                        // keeps every app, because every string contains the empty string.
                        filteredPackageNames = new ArrayList<String>();
                        filteredLabels = new ArrayList<String>();
                        for(int i = 0;i < labels.size(); i++){
                            if(labels.get(i).toLowerCase().contains(newText.toLowerCase())) {
                                filteredPackageNames.add(packageNames.get(i));
                                filteredLabels.add(labels.get(i));
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Returning false leaves the SearchView's own default handling in place.
                        return false;
                    }
                }
        );
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                }else{
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over the filtered pair. getItem and getItemId carry no data, so rows are identified
     * only by position.
     */
    private BaseAdapter adapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            return filteredPackageNames.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // A new row is inflated on every call and convertView is not reused, so each row gets
            // a fresh switch and listener.
            convertView = inflater.inflate(R.layout.activity_main_list_items, null);

            TextView nameText = (TextView)convertView.findViewById(R.id.textViewName);
            TextView typeText = (TextView)convertView.findViewById(R.id.textViewSubText);

            ImageView iv = (ImageView) convertView.findViewById(R.id.imageView2);

            SwitchCompat sw = (SwitchCompat) convertView.findViewById(R.id.checkBox);

            // Every listed app is locked, so the switch starts on. It is set before the listener
            // is attached, so this setChecked does not trigger a removal.
            sw.setChecked(true);
            // The tag carries this row's position in the filtered list to the listener.
            sw.setTag(position);
            sw.setFocusable(true);
            sw.setClickable(true);

            sw.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Any change of the switch starts removal of this row. The switch's
                            // parent is the row view that removeLockedApp fades.
                            selectedPosition = Integer.parseInt(buttonView.getTag().toString());
                            View view = (View) buttonView.getParent();
                            removeLockedApp(view);
                        }
                    }
            );

            try {
                ApplicationInfo ai = getPackageManager().getApplicationInfo(filteredPackageNames.get(position), 0);
                Drawable d = getPackageManager().getApplicationIcon(ai);
                String label = getPackageManager().getApplicationLabel(ai).toString();
                // The Contacts app's label is shown as Contacts/Outgoing Calls.
                if(label.equals("Contacts"))
                    label = "Contacts/Outgoing Calls";
                nameText.setText(label);
                iv.setImageDrawable(d);
                // FLAG_SYSTEM is bit 0, so the masked value is 0 or 1, and the test is true
                // exactly for system apps.
                if((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    typeText.setText(R.string.systemapps);
                } else {
                    typeText.setText(R.string.thirdparty);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that no longer resolves keeps the layout's default text and icon in
                // this row.
                Toast.makeText(Activity_Locked.this, "error in getting icon", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            return convertView;
        }
    };

    private class LoadLockedAppsTask extends AsyncTask<String, Integer, String> {
        /**
         * Runs on the worker thread. The returned empty string carries nothing, and showResults
         * does not use it.
         */
        protected String loadInBackground(String... data) {

            loadLockedApps();

            return "";
        }
        /**
         * Runs on the main thread after loading: it hides the spinner and attaches the adapter,
         * which then reads the filled filtered lists.
         */
        protected void showResults(String result) {

            progressBar.setVisibility(View.GONE);
            listView.setAdapter(adapter);

            // The empty layout depends on the full list, not on the filtered one.
            if(packageNames.size() == 0)
                noAppsLayout.setVisibility(View.VISIBLE);
            else
                noAppsLayout.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResults(result);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs once from the background task. A null cursor or an empty table leaves the lists empty,
     * which later reveals the empty layout.
     */
    private void loadLockedApps(){
        packageNames = new ArrayList<String>();
        filteredPackageNames = new ArrayList<String>();
        Cursor cursor = dbHelper.queryAppLockList();
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("AppLockColumnID"));
                    // The stored name is used only as a fallback label when the package cannot be
                    // resolved.
                    String name = cursor.getString(cursor.getColumnIndex("AppLockColumnName"));
                    String packageName = cursor.getString(cursor.getColumnIndex("AppLockColumnPackageName"));
                    packageNames.add(packageName);
                    filteredPackageNames.add(packageName);
                    try {
                        // An app that no longer resolves keeps its stored name as label, so the
                        // label lists stay paired with the package lists.
                        ApplicationInfo ai = getPackageManager().getApplicationInfo(packageName, 0);
                        String label = getPackageManager().getApplicationLabel(ai).toString();
                        labels.add(label);
                        filteredLabels.add(label);
                    } catch (PackageManager.NameNotFoundException e) {
                        labels.add(name);
                        filteredLabels.add(name);
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Fades the row over 500 ms, then deletes the database entry and drops it from both list
     * pairs. The row's package is taken now, as selectedPosition may name another row by the time
     * the fade ends.
     */
    private void removeLockedApp(View v){
        final String packageName = filteredPackageNames.get(selectedPosition);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(v, "alpha",  1f, 0f);
        fadeOut.setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(fadeOut);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // A row switched off and on again within the fade is faded twice; the first end
                // has removed it.
                int position = filteredPackageNames.indexOf(packageName);
                if (position < 0) return;
                // The entry is deleted by the id looked up for this package.
                String AppLockID = dbHelper.getAppLockIdByPackage(packageName);
                dbHelper.deleteAppLock(AppLockID);

                // The filtered list is a subset of the full one, so the package is found here too.
                // The labels list is trimmed at the same index to keep the pair aligned.
                int index = packageNames.indexOf(packageName);
                packageNames.remove(index);
                labels.remove(index);

                filteredPackageNames.remove(position);
                filteredLabels.remove(position);

                // Redraws the list so the faded row is gone and later rows move up; their tags are
                // reset to the new positions when getView runs again.
                adapter.notifyDataSetChanged();
            }
        });
        animatorSet.start();
    }

    /**
     * Loads the banner with a test device registered on the request. The listener adds nothing
     * beyond the default behaviour.
     */
    private void setupAds(){
        final AdView adview = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .build();
        adview.loadAd(adRequest);

        adview.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }
}
