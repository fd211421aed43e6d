/*
 * Lists recorded break-in alerts as thumbnail rows and lets the user switch alert capture on or
 * off. On every resume, loadIntruders rebuilds the intruders list from the alerts cursor, keeping
 * only rows whose image file still exists. It then binds the shared adapter and shows the
 * empty-state layout when nothing is left. Tapping a row opens ActivityBreakinAlertsone with the
 * tapped position, and that screen reads the same table with the same file filter, so the
 * positions match. Delete-all runs deleteAllIntruders, which clears the alerts folder and table
 * off the main thread and then reloads the list.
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
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.dornemex.applockfinger.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;

import unnamed.AdHelper;
import unnamed.BreakinAlert;
import unnamed.PremiumHelper;

public class ActivityBreakinAlerts extends AppCompatActivity implements View.OnClickListener {
    /**
     * Decides whether turning the switch on is allowed at once or must first go through the
     * upgrade flow.
     */
    private PremiumHelper premiumHelper;
    DatabaseHelper db;
    SwitchCompat intruderswitch;
    ListView list;
    RelativeLayout noIntrudersLayout;

    /**
     * Backs the adapter. Each load assigns a new list here, and the adapter reads this field on
     * every call, so it always sees the latest load.
     */
    ArrayList<BreakinAlert> intruders = new ArrayList<>();


    /**
     * Theme index read from preferences in onCreate. Values outside 0 to 15 match no branch, so no
     * setTheme call is made and the manifest theme stays.
     */
    int selectedTheme;


    /**
     * Positive-button handler of the delete-all dialog. A new task object is created each time
     * because an AsyncTask instance can only be executed once.
     */
    private void onDeleteAll(DialogInterface dialog, int which) {
        new deleteAllIntruders().execute();
    }

    @Override
    public void onClick(View v) {
        // The editor is opened before the branch so the two immediate branches and the upgrade
        // callback all write through it. The value is stored as the string "true" or "false",
        // which is what onResume compares against.
        final SharedPreferences.Editor editor = this.getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE).edit();
        int id = v.getId();
        // Only the alerts row is handled here. Any other view that reaches this listener is
        // ignored.
        if (id != R.id.layAlerts) {
            return;
        }
        // Turning alerts off never needs premium. Turning them on needs premium, either already
        // held or granted by the upgrade flow.
        if (this.intruderswitch.isChecked()) {
            this.intruderswitch.setChecked(false);
            editor.putString(AppConstants.ALERT_ON_OFF, "false");
        } else if (this.premiumHelper.isPremium()) {
            this.intruderswitch.setChecked(true);
            editor.putString(AppConstants.ALERT_ON_OFF, "true");
        } else {
            // Only enable the alerts once the upgrade flow reports success
            this.premiumHelper.requestUpgrade().onResult(result -> {
                if (result.isSuccessful()) {
                    ActivityBreakinAlerts.this.intruderswitch.setChecked(true);
                    editor.putString(AppConstants.ALERT_ON_OFF, "true");
                    editor.apply();
                }
            }).start();
        }
        // Commits the change from an immediate branch. In the upgrade branch nothing has been put
        // yet at this point, and the callback applies its own change when it reports success.
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.premiumHelper = new PremiumHelper(this);
        SharedPreferences prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        selectedTheme = prefs.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
        // The theme must be chosen before setContentView so the inflated views pick up its
        // attributes.
        if (this.selectedTheme == 0) {
            setTheme(R.style.AppThemeForAll);
        }
        if (this.selectedTheme == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (this.selectedTheme == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (this.selectedTheme == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (this.selectedTheme == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (this.selectedTheme == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (this.selectedTheme == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (this.selectedTheme == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (this.selectedTheme == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (this.selectedTheme == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (this.selectedTheme == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (this.selectedTheme == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (this.selectedTheme == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (this.selectedTheme == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (this.selectedTheme == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (this.selectedTheme == 15) {
            setTheme(R.style.AppThemeForAll15);
        }
        setContentView(R.layout.activity_breakinalerts);
        AdHelper.setup(this, null, null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.breakin));
        this.db = new DatabaseHelper(this);
        this.intruderswitch = (SwitchCompat) findViewById(R.id.SwitchAlerts);
        ((LinearLayout) findViewById(R.id.layAlerts)).setOnClickListener(this);
        this.list = (ListView) findViewById(R.id.listView1);
        this.noIntrudersLayout = (RelativeLayout) findViewById(R.id.layNoPhoto);
        // The row position is passed as an index into the list that the detail screen builds for
        // itself. It is not an alert id.
        this.list.setOnItemClickListener((parent, view, position, id) -> {
            Intent i = new Intent(ActivityBreakinAlerts.this, ActivityBreakinAlertsone.class);
            i.putExtra("POSITION", position);
            startActivity(i);
        });
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_alert, menu);
        return true;
    }

    /**
     * Handles delete-all and the Up button, and passes every other item to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) {
            if (id != R.id.deleteAll) {
                return super.onOptionsItemSelected(item);
            }
            // Path of the alerts folder in app-private storage. A missing folder and an existing
            // folder with zero files both show the same "no alerts" toast. Only a folder with at
            // least one file leads to the confirmation dialog.
            File mediaStorageDir = new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER);
            if (!mediaStorageDir.exists()) {
                Toast.makeText(ActivityBreakinAlerts.this, getString(R.string.noalerts_found), Toast.LENGTH_SHORT).show();
            } else if (mediaStorageDir.listFiles().length > 0) {
                showRequestForAllIntruders();
            } else {
                Toast.makeText(ActivityBreakinAlerts.this, getString(R.string.noalerts_found), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        // Up closes the database helper and removes the whole task instead of returning to an
        // earlier screen.
        this.db.close();
        finishAndRemoveTask();
        return true;
    }

    public void onResume() {
        // Reloading on every resume makes deletions done in the detail screen appear when the user
        // comes back.
        super.onResume();
        loadIntruders();
        String alertOnOff = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE).getString(AppConstants.ALERT_ON_OFF, "false");
        // Any stored value other than "true", including the "false" default for a missing key,
        // shows the switch off.
        if (alertOnOff.equals("true")) {
            this.intruderswitch.setChecked(true);
        } else {
            this.intruderswitch.setChecked(false);
        }
    }

    private void showRequestForAllIntruders() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.deletealerts);
        builder.setPositiveButton(getString(R.string.yes),
                (dialog, which) -> onDeleteAll(dialog, which));
        // The empty listener simply lets the dialog dismiss without further action.
        builder.setNegativeButton(R.string.NO, (dialog, which) -> {

        });
        builder.create().show();
    }

    /**
     * Builds a fresh list and detaches the adapter before reading. Each row's id, app name, time
     * and image path are read from the alerts cursor, and the list is then rebound.
     */
    private void loadIntruders() {
        this.intruders = new ArrayList<>();
        list.setAdapter(null);
        Cursor c = db.getAlerts();
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        String id = c.getString(c.getColumnIndex("AlertColumnID"));
                        String app = c.getString(c.getColumnIndex("AlertAppName"));
                        String time = c.getString(c.getColumnIndex("AlertDateTime"));
                        // Every dash becomes a slash for display, so a stored "a-b-c" is shown as
                        // "a/b/c".
                        time = time.replace("-", "/");
                        String pic = c.getString(c.getColumnIndex("AlertImage"));
                        // Rows whose image file is gone are skipped, so list positions count only
                        // alerts that still have a photo on disk.
                        if (new File(pic).exists())
                            intruders.add(new BreakinAlert(id, app, time, pic));
                    } while (c.moveToNext());
                }
            } finally {
                // Closing the cursor in finally releases it even when a column lookup throws.
                if (!c.isClosed()) {
                    c.close();
                }
            }
            db.close();
        }

        // Rebinding the adapter makes the ListView call getCount against the new list. The
        // empty-state layout follows that same size.
        list.setAdapter(adapter);
        if (intruders.size() == 0) {
            noIntrudersLayout.setVisibility(View.VISIBLE);
        } else {
            noIntrudersLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads straight from the intruders field. getItem and getItemId return fixed placeholders, so
     * row clicks depend on the position alone.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return intruders.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_breakinalerts_list_items, null);
            TextView txtView = (TextView) rowView.findViewById(R.id.textView7);
            ImageView imgView = (ImageView) rowView.findViewById(R.id.imageView4);
            // Picasso loads the image file off the main thread, resizes it to 200 by 500 pixels
            // and crops the center. It shows the loading drawable until the image is ready.
            Picasso.get().load(new File(intruders.get(position).getImagePath())).resize(200, 500).centerCrop().placeholder(R.drawable.ic_loading).into(imgView);
            txtView.setText(intruders.get(position).getDateTime());
            return rowView;
        }
    };

    /**
     * Deletes every file in the alerts folder and then every alert row, while a progress dialog
     * covers the screen. The returned string is passed to onPostExecute but is not used there.
     */
    private class deleteAllIntruders extends AsyncTask<String, Void, String> {
        ProgressDialog progress;

        private deleteAllIntruders() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // The confirmation path only starts this task after the folder was found holding
            // files. The result of each delete call is ignored.
            for (File temp : new File(getApplicationContext().getFilesDir() + "/" + AppConstants.APP_FOLDER_HIDDEN + "/" + AppConstants.ALERTS_FOLDER).listFiles()) {
                temp.delete();
            }
            db.deleteAllAlerts();
            return getString(R.string.done);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the background work, so the reload finds no rows and
            // shows the no-photo layout.
            ActivityBreakinAlerts.this.loadIntruders();
            this.progress.dismiss();
        }

        @Override
        protected void onPreExecute() {
            // Shown before doInBackground starts and dismissed only after the list has been
            // reloaded in onPostExecute.
            this.progress = new ProgressDialog(ActivityBreakinAlerts.this);
            this.progress.setMessage(ActivityBreakinAlerts.this.getString(R.string.please_wait));
            this.progress.show();
        }
    }
}
