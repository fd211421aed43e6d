/*
 * Lists break-in alert photos read from the database, each row showing its picture and date, and
 * shows an empty view when none remain. Tapping a row opens the single-alert pager at that
 * position, and the menu deletes every alert file and database row on a background task. The list
 * is rebuilt in every onResume, so deletions made on the single-alert screen show up on return.
 * The theme index is read from preferences and applied before the layout is set, and the ad banner
 * follows the activity's pause, resume and destroy.
 */
package com.dornemex.applock.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.applock.R;
import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import unnamed.BreakinAlert;

public class Activity_Alerts extends AppCompatActivity {
    ListView alertList;
    RelativeLayout emptyView;
    DatabaseHelper database;
    ArrayList<BreakinAlert> alerts = new ArrayList<>();
    int theme;
    AdView adView;

    /**
     * Reads the alerts field at call time, so the new list built by refreshAlerts is what the rows
     * show once the adapter is set again.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        
        @Override
        public int getCount() {
            return alerts.size();
        }

        
        @Override
        public Object getItem(int position) {
            // The click handler only uses the position, so no item object or id is supplied.
            return null;
        }

        
        @Override
        public long getItemId(int position) {
            return 0;
        }

        
        @Override
        @SuppressLint({"ViewHolder", "InflateParams"})
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row instead of reusing convertView, which is what the
            // suppressed ViewHolder lint warning refers to.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_alerts_list_items, null);
            TextView txtLabel = (TextView) view.findViewById(R.id.textView7);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView4);

            // Picasso decodes the file off the main thread, resizes it to 200 by 500 with a centre
            // crop and shows the loading drawable until it is ready.
            Picasso.get()
                    .load(new File(alerts.get(position).getImagePath())).resize(200, 500).centerCrop()
                    .placeholder(R.drawable.ic_loading).into(imageView);


            // The date already has "-" replaced by "/" from refreshAlerts.
            txtLabel.setText(alerts.get(position).getDateTime());
            return view;
        }
    };

    private void loadAd() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // Kept in the field so onPause, onResume and onDestroy can reach the banner.
        adView = mAdView;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }


    /**
     * Indexes 0 to 15 each pick one style; any other value keeps the default theme. It must run
     * before setContentView to take effect.
     */
    private void applyTheme() {
        // Apply activity theme
        if (theme == 0) setTheme(R.style.AppThemeForAll);
        if (theme == 1) setTheme(R.style.AppThemeForAll1);
        if (theme == 2) setTheme(R.style.AppThemeForAll2);
        if (theme == 3) setTheme(R.style.AppThemeForAll3);
        if (theme == 4) setTheme(R.style.AppThemeForAll4);
        if (theme == 5) setTheme(R.style.AppThemeForAll5);
        if (theme == 6) setTheme(R.style.AppThemeForAll6);
        if (theme == 7) setTheme(R.style.AppThemeForAll7);
        if (theme == 8) setTheme(R.style.AppThemeForAll8);
        if (theme == 9) setTheme(R.style.AppThemeForAll9);
        if (theme == 10) setTheme(R.style.AppThemeForAll10);
        if (theme == 11) setTheme(R.style.AppThemeForAll11);
        if (theme == 12) setTheme(R.style.AppThemeForAll12);
        if (theme == 13) setTheme(R.style.AppThemeForAll13);
        if (theme == 14) setTheme(R.style.AppThemeForAll14);
        if (theme == 15) setTheme(R.style.AppThemeForAll15);
    }

    private void confirmDeleteAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.deletealerts);
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts the background deletion; the empty array becomes the task's parameters.
                new DeleteAllTask().execute(new String[0]);
            }

        });

        builder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * The adapter is detached, the list rebuilt and the adapter set again so the ListView asks for
     * the new count. Rows whose image file no longer exists are skipped, so list positions count
     * only alerts with files; Activity_Alerts_Single applies the same filter and query, which
     * keeps the POSITION extra pointing at the same alert.
     */
    private void refreshAlerts() {
        alerts = new ArrayList<>();
        alertList.setAdapter(null);
        Cursor alertsCursor = database.getAlerts();
        if (alertsCursor != null) {
            if (alertsCursor.moveToFirst()) {
                do {
                    String id = alertsCursor.getString(alertsCursor.getColumnIndex("AlertColumnID"));
                    String appName = alertsCursor.getString(alertsCursor.getColumnIndex("AlertAppName"));
                    // Dashes in the stored date become slashes for display, e.g. "01-02-2020"
                    // shows as "01/02/2020".
                    String appDate = alertsCursor.getString(alertsCursor.getColumnIndex("AlertDateTime")).replace("-", "/");
                    String imagePath = alertsCursor.getString(alertsCursor.getColumnIndex("AlertImage"));
                    if (new File(imagePath).exists())
                        alerts.add(new BreakinAlert(id, appName, appDate, imagePath));
                } while (alertsCursor.moveToNext());
            }
            alertsCursor.close();
        }
        alertList.setAdapter(adapter);

        // The empty view also shows when rows exist but none of their files do.
        if (alerts.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);

        theme = preferences.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
        applyTheme();

        setContentView(R.layout.activity_alerts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.breakin));

        database = new DatabaseHelper(Activity_Alerts.this);

        alertList = (ListView) findViewById(R.id.listView1);
        emptyView = (RelativeLayout) findViewById(R.id.layNoPhoto);
        alertList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(Activity_Alerts.this, Activity_Alerts_Single.class);
                // Only the index is passed; the next screen rebuilds its own list and finds the
                // alert at the same place.
                intent.putExtra("POSITION", position);
                startActivity(intent);

            }
        });


        // A failure while loading the ad is logged and leaves the rest of the screen working.
        try {
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_alert, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // finishAndRemoveTask exists from Lollipop on; earlier versions just finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAndRemoveTask();
                else finish();

                return true;
            case R.id.deleteAll:
                // Whether any file exists in the alerts folder decides between the confirmation
                // dialog and the toast; database rows are not looked at here.
                File dir = new File(getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER);
                if (dir.exists()) {
                    int size = dir.listFiles().length;
                    if (size > 0)
                        confirmDeleteAll();
                    else
                        Toast.makeText(Activity_Alerts.this, "No alerts found", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(Activity_Alerts.this, "No alerts found", Toast.LENGTH_SHORT).show();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
        // Runs on every resume, not only at creation, so changes made elsewhere appear.
        refreshAlerts();
    }

    /**
     * Raw AsyncTask: doInBackground deletes on a worker thread, then onPostExecute runs on the
     * main thread to refresh the list, close the dialog and reload the ad.
     */
    private class DeleteAllTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Activity_Alerts.this);
            progressDialog.setMessage("Please wait");
            progressDialog.show();
        }

        /**
         * Deletes each file directly in the alerts folder, then all alert rows. The returned
         * "Done" reaches finishDeletion, which does not use it.
         */
        protected String deleteAllFiles(String... urls) {
            File dir = new File(getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER);
            File[] list = dir.listFiles();
            for (File file : list) {
                file.delete();
            }
            database.deleteAllAlerts();
            return "Done";
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return deleteAllFiles((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The result is cast back to String because the task is declared without type
            // parameters.
            finishDeletion((String) o);
        }


        protected void finishDeletion(String result) {
            refreshAlerts();
            progressDialog.dismiss();
            loadAd();
        }
    }
}
