package com.dornemex.applock.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dornemex.applock.utils.DatabaseHelper;
import com.dornemex.applockfinger.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.BreakinAlert;

/**
 * Full-screen pager over the same alerts as the list screen, opened at the tapped position. Delete
 * and share act on the page currently shown.
 */
public class Activity_BreakinAlertsone extends AppCompatActivity {
	DatabaseHelper database;
    Activity_Alerts_Single_Pager_Adapter pagerAdapter;
	ViewPager imagePager;
	TextView captionView;
	LinearLayout deleteButton;
	LinearLayout shareButton;
	ArrayList<BreakinAlert> alerts = new ArrayList<BreakinAlert>();
	int currentPosition = 0;

	// Confirm the delete action
	private void confirmDelete(final int position) {
        new AlertDialog.Builder(Activity_BreakinAlertsone.this)
                .setMessage(R.string.deletealerts)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								// The row is removed from the database by its id, then removed
								// from the list at the same position, and the caption follows the
								// page now shown. When no alerts remain the screen closes, since
								// there is nothing left to page through.
								database.deleteAlert(alerts.get(
										position).getId());
								alerts.remove(position);
								if (alerts.size() > 0) {
									pagerAdapter.notifyDataSetChanged();
									currentPosition = imagePager.getCurrentItem();
									captionView.setText(getString(R.string.image_of) + alerts.get(currentPosition).getAppName() + "\n" +
											alerts.get(currentPosition).getDateTime());
								} else {
									finish();
								}
							}
						})
				.setNegativeButton(R.string.NO,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	// Load all the alerts from database into an array list
	private void loadAlerts() {
		// Uses the same query and missing-file filter as the list screen, so the POSITION passed
		// from there points to the same alert here.
		alerts = new ArrayList<BreakinAlert>();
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
						String aDateTime = breakinCursor.getString(breakinCursor
								.getColumnIndex("AlertDateTime"))
								.replace("-", "/");
						String aImagePath = breakinCursor.getString(breakinCursor
								.getColumnIndex("AlertImage"));
						if (new File(aImagePath).exists()) {
							BreakinAlert break_in_alert =
									new BreakinAlert(aID,
											aAppName, aDateTime, aImagePath);
							alerts.add(break_in_alert);
						}
					} while (breakinCursor.moveToNext());
				}
			} finally {
				if (!breakinCursor.isClosed()) {
					breakinCursor.close();
				}
			}
			database.close();
		}
		// A new adapter is built over the fresh list, and then the pager jumps to the requested
		// position.
		pagerAdapter = new Activity_Alerts_Single_Pager_Adapter(this, alerts);
		imagePager.setAdapter(pagerAdapter);
		imagePager.setCurrentItem(currentPosition);
		captionView.setText(getString(R.string.image_of) + alerts.get(currentPosition).getAppName() + "\n" +
				alerts.get(currentPosition).getDateTime());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_breakinalerts_single);
		getSupportActionBar().hide();
		database = new DatabaseHelper(this);

		imagePager = (ViewPager) findViewById(R.id.viewpager);
		captionView = (TextView) findViewById(R.id.textViewText);
		deleteButton = (LinearLayout) findViewById(R.id.layDeleteImage);
		shareButton = (LinearLayout) findViewById(R.id.layShareImage);
		// Delete the current alert
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentPosition tracks the visible page through onPageSelected, so the alert
				// deleted is the one on screen.
				confirmDelete(currentPosition);
			}
		});

		// Getting the position from the alert list where user clicked
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without the extra, the position stays 0 and the first alert is shown.
			currentPosition = extras.getInt("POSITION");
		}

		// Loading all the alerts from the database
		loadAlerts();

		// Track the selected page and update its caption
		imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps currentPosition in step with the visible page for both delete and share.
				currentPosition = position;
				captionView.setText(getString(R.string.image_of) + alerts.get(position).getAppName() + "\n" +
						alerts.get(position).getDateTime());
			}

		});

		ImageView img = (ImageView) findViewById(R.id.imageViewShare);
		img.setColorFilter(Color.parseColor("#FFFFFF"));
		// Sharing the alert on other apps
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Getting the image from the file location specified in the
				// alerts array
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// ARGB_8888 decodes at full colour depth before the image is written to the media
				// store.
				bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap bitmap = BitmapFactory.decodeFile(
						alerts.get(currentPosition).getImagePath(), bmOptions);
				// Insert the image into the media store so it can be shared by URI
				String pathofBmp = MediaStore.Images.Media.insertImage(
						getContentResolver(), bitmap, "title", null);
				// No image in the media store (the photo did not decode, or the insert failed):
				// nothing to share.
				if (pathofBmp == null) return;
				Uri bmpUri = Uri.parse(pathofBmp);
				// Launching the share intent based on user click
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
				shareIntent.setType("image/*");
				// The chooser lets the user pick the target app each time.
				startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
			}
		});

	}
}
