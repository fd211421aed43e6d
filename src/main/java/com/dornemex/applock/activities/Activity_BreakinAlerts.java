/*
 * Lists the break-in alert photos recorded in the database and lets the user switch alerts on or
 * off or delete them all. onResume calls loadAlerts, which rebuilds the alerts list from a
 * database cursor, keeps only rows whose image file still exists, and reattaches the adapter that
 * draws each row's photo and date. The switch mirrors the ALERT_ON_OFF string preference: a row
 * tap flips both, and onResume reads it back. Delete All checks the alerts folder, asks for
 * confirmation, then DeleteAllAlertsTask removes the files and rows off the UI thread and reloads.
 * Tapping a row opens Activity_BreakinAlertsone at that position.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.dornemex.applock.utils.AppConstants;
import com.dornemex.applock.utils.DatabaseHelper;
import com.dornemex.applockfinger.R;
import com.squareup.picasso.Picasso;
import com.telriro.ads.config.PHAdSize;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AdBannerConfig;
import unnamed.AdProvider;
import unnamed.BreakinAlert;

public class Activity_BreakinAlerts extends AppCompatActivity implements View.OnClickListener, AdProvider {

	/**
	 * Read from SELECTED_APP_NUMBER in onCreate; applyTheme maps 0 to 15 onto a style.
	 */
	int themeIndex;
	SwitchCompat alertsSwitch;
	RelativeLayout noPhotoLayout;
	ListView alertsList;
	/**
	 * loadAlerts replaces this list rather than clearing it; the adapter reads the field on every
	 * call, so it sees the new list.
	 */
	ArrayList<BreakinAlert> alerts = new ArrayList<>();
	DatabaseHelper database;

	/**
	 * Must run before setContentView so the style reaches the inflated views; a value outside 0 to
	 * 15 matches no branch and leaves the activity's current theme.
	 */
	private void applyTheme() {
		if (themeIndex == 0) {
			setTheme(R.style.AppThemeForAll);
		}
		if (themeIndex == 1) {
			setTheme(R.style.AppThemeForAll1);
		}
		if (themeIndex == 2) {
			setTheme(R.style.AppThemeForAll2);
		}
		if (themeIndex == 3) {
			setTheme(R.style.AppThemeForAll3);
		}
		if (themeIndex == 4) {
			setTheme(R.style.AppThemeForAll4);
		}
		if (themeIndex == 5) {
			setTheme(R.style.AppThemeForAll5);
		}
		if (themeIndex == 6) {
			setTheme(R.style.AppThemeForAll6);
		}
		if (themeIndex == 7) {
			setTheme(R.style.AppThemeForAll7);
		}
		if (themeIndex == 8) {
			setTheme(R.style.AppThemeForAll8);
		}
		if (themeIndex == 9) {
			setTheme(R.style.AppThemeForAll9);
		}
		if (themeIndex == 10) {
			setTheme(R.style.AppThemeForAll10);
		}
		if (themeIndex == 11) {
			setTheme(R.style.AppThemeForAll11);
		}
		if (themeIndex == 12) {
			setTheme(R.style.AppThemeForAll12);
		}
		if (themeIndex == 13) {
			setTheme(R.style.AppThemeForAll13);
		}
		if (themeIndex == 14) {
			setTheme(R.style.AppThemeForAll14);
		}
		if (themeIndex == 15) {
			setTheme(R.style.AppThemeForAll15);
		}

	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	public void onClick(View v) {
		// The preference holds the strings "true" and "false", not a boolean, and onResume
		// compares against "true", so both branches must write exactly these values.
		if (v.getId() == R.id.layAlerts) {
			SharedPreferences.Editor editor = getSharedPreferences(AppConstants.PREFERENCES_NAME,
					Context.MODE_PRIVATE).edit();
			if (alertsSwitch.isChecked()) {
				alertsSwitch.setChecked(false);
				editor.putString(AppConstants.ALERT_ON_OFF, "false");
			} else {
				alertsSwitch.setChecked(true);
				editor.putString(AppConstants.ALERT_ON_OFF, "true");
			}
			// commit writes synchronously, so the new value is stored before the click handler
			// returns.
			editor.commit();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		themeIndex = getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
		applyTheme();
		setContentView(R.layout.activity_breakinalerts);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getResources().getString(R.string.breakin));

		database = new DatabaseHelper(this);

		alertsSwitch = (SwitchCompat) findViewById(R.id.SwitchAlerts);

		LinearLayout alertsRow = (LinearLayout) findViewById(R.id.layAlerts);
		alertsRow.setOnClickListener(this);

		alertsList = (ListView) findViewById(R.id.listView1);
		noPhotoLayout = (RelativeLayout) findViewById(R.id.layNoPhoto);

		// Only the position is passed; the detail screen rebuilds the list itself with the same
		// file filter and order, and the index matches only while both lists are built the same
		// way.
		alertsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				Intent i = new Intent(Activity_BreakinAlerts.this,
						Activity_BreakinAlertsone.class);
				i.putExtra("POSITION", pos);
				startActivity(i);
			}

		});

	}


	/**
	 * getItem and getItemId return placeholders because the item click listener uses only the
	 * position.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return alerts.size();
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
			// A new row is inflated on every call and convertView is ignored; Picasso scales the
			// image to 200 by 500, centerCrop fills that box, and the placeholder shows until
			// loading finishes.
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View v = inflater.inflate(R.layout.activity_breakinalerts_list_items,
					null);
			TextView dateText = (TextView) v.findViewById(R.id.textView7);
			ImageView imageView = (ImageView) v.findViewById(R.id.imageView4);
			Picasso.get()
					.load(new File(alerts.get(position).getImagePath()))
					.resize(200, 500)
					.centerCrop()
					.placeholder(R.drawable.ic_loading)
					.into(imageView);
			dateText.setText(alerts.get(position).getDateTime());
			return v;
		}

	};

	// when user will click on Delete menu item
	private void showDeleteDialog() {
		// Choosing No only dismisses the dialog; Yes starts the background delete.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.deletealerts);

		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						new DeleteAllAlertsTask().execute();
					}
				});
		builder.setNegativeButton(
				R.string.NO,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.create().show();
	}

	// When user will click Yes button, this asynctask will execute and delete
	// all the alerts from the database
	private class DeleteAllAlertsTask extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog;

		/**
		 * Runs off the UI thread: first each file in the alerts folder is deleted, then every
		 * alert row.
		 */
		@Override
		protected String doInBackground(String... params) {
			File dir = new File(getApplicationContext().getFilesDir() + "/" +
					AppConstants.APP_FOLDER_HIDDEN + "/" +
					AppConstants.ALERTS_FOLDER);
			File[] dirFiles = dir.listFiles();
			for (File file : dirFiles) {
				file.delete();
			}
			database.deleteAllAlerts();

			return getString(R.string.done);
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after the deletes, so the reload finds no rows and the
			// no-photo layout appears before the progress dialog closes.
			loadAlerts();
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Activity_BreakinAlerts.this);
			progressDialog.setMessage(getString(R.string.please_wait));
			progressDialog.show();
		}

	}

	// Load the alerts from the database into an arraylist which will be later
	// shown into the list
	private void loadAlerts() {
		// New array list each time to prevent duplications
		alerts = new ArrayList<BreakinAlert>();
		// The adapter is detached while the list is rebuilt and attached again once the list is
		// complete.
		alertsList.setAdapter(null);
		// When the cursor is null the list stays empty and the no-photo layout is shown.
		Cursor breakinCursor = database.getAlerts();
		if (breakinCursor != null) {
			try {
				if (breakinCursor.moveToFirst()) {
					do {
						String aID = breakinCursor.getString(breakinCursor
								.getColumnIndex("AlertColumnID"));
						String aAppName = breakinCursor.getString(breakinCursor
								.getColumnIndex("AlertAppName"));
						// Show the date with slashes instead of dashes
						String aDateTime = breakinCursor.getString(
								breakinCursor.getColumnIndex("AlertDateTime"))
								.replace("-", "/");
						String aImagePath = breakinCursor.getString(breakinCursor
								.getColumnIndex("AlertImage"));
						// Rows whose image file is missing are skipped, so the list can hold fewer
						// entries than the table has rows.
						if (new File(aImagePath).exists()) {
							BreakinAlert break_in_alert = new BreakinAlert(aID,
									aAppName, aDateTime, aImagePath);
							alerts.add(break_in_alert);
						}
					} while (breakinCursor.moveToNext());
				}
			} finally {
				// The finally block closes the cursor even when reading a column throws.
				if (!breakinCursor.isClosed()) {
					breakinCursor.close();
				}
			}
			database.close();
		}
		alertsList.setAdapter(adapter);
		// The placeholder shows when no alert passed the file check.
		if (alerts.size() == 0) {
			noPhotoLayout.setVisibility(View.VISIBLE);
		} else {
			noPhotoLayout.setVisibility(View.GONE);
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
		super.onDestroy();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The check looks at the folder rather than the list: the dialog appears only when the
		// folder exists and holds at least one file, otherwise a toast says no alerts were found.
		int id = item.getItemId();
		switch (id) {
			case R.id.deleteAll:
				File dir = new File(getApplicationContext().getFilesDir()
						+ "/" + AppConstants.APP_FOLDER_HIDDEN + "/"
						+ AppConstants.ALERTS_FOLDER);
				if (dir.exists()) {
					if (dir.listFiles().length > 0) {
						showDeleteDialog();
					} else {
						Toast.makeText(this, getString(R.string.noalerts_found),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, getString(R.string.noalerts_found),
							Toast.LENGTH_SHORT).show();
				}
				return true;
			case android.R.id.home:
				// On API 21 and above finishAndRemoveTask also removes the task from the recent
				// tasks list; older versions just finish.
				database.close();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					finishAndRemoveTask();
				} else {
					finish();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reloading here refreshes the list after deletions made on the detail screen, and the
		// switch is resynced with the stored value, which defaults to "false".
		loadAlerts();

		SharedPreferences prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);

		String alertOnOff = prefs.getString(AppConstants.ALERT_ON_OFF, "false");
		if (alertOnOff.equals("true")) {
			alertsSwitch.setChecked(true);
		} else {
			alertsSwitch.setChecked(false);
		}
	}


	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public List<AdBannerConfig> getAdConfigs() {
		// One banner of standard size is placed in the adView slot.
		return Arrays.asList(
				new AdBannerConfig(R.id.adView, PHAdSize.BANNER)
		);
	}
}
