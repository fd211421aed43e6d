/*
 * Shows break-in photos full screen in a pager, starting at the POSITION extra, with a caption
 * giving the app name and date of the page in view. Delete removes the current alert's database
 * row and its pager entry, and share hands the current photo to a chooser through the media store.
 * The position field follows the visible page and is what the delete and share buttons act on.
 */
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
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.applock.R;
import com.dornemex.applock.utils.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;

import unnamed.BreakinAlert;

public class Activity_Alerts_Single extends AppCompatActivity {
    ViewPager pager;
    TextView infoText;
    LinearLayout deleteButton,shareButton;
    DatabaseHelper database;
    ArrayList<BreakinAlert> alerts = new ArrayList<>();
    Activity_Alerts_Single_Pager_Adapter pagerAdapter;

    /**
     * Index into alerts of the page in view; set from the extra, by the page listener and after a
     * delete.
     */
    int position = 0;

    /**
     * Uses the same query and file-exists filter as the list screen so positions match. It expects
     * position to index an existing alert; the list screen only passes positions of rows it shows.
     */
    private void loadAlerts() {
        alerts = new ArrayList<>();
        Cursor alertsCursor = database.getAlerts();
        if (alertsCursor != null) {
            if (alertsCursor.moveToFirst()) {
                do {
                    String id = alertsCursor.getString(alertsCursor.getColumnIndex("AlertColumnID"));
                    String appName = alertsCursor.getString(alertsCursor.getColumnIndex("AlertAppName"));
                    String appDate = alertsCursor.getString(alertsCursor.getColumnIndex("AlertDateTime")).replace("-", "/");
                    String imagePath = alertsCursor.getString(alertsCursor.getColumnIndex("AlertImage"));
                    if (new File(imagePath).exists())
                        alerts.add(new BreakinAlert(id, appName, appDate, imagePath));
                } while (alertsCursor.moveToNext());
            }
            alertsCursor.close();
        }
        // The adapter gets this same list object, so removals in confirmDelete are visible to it
        // without a new adapter.
        pagerAdapter = new Activity_Alerts_Single_Pager_Adapter(this, alerts);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(position);
        // The caption is set here because the page listener is only added after this call, so the
        // first page does not trigger it.
        infoText.setText(getResources().getString(R.string.image_of) + alerts.get(position).getAppName() + "\n" + alerts.get(position).getDateTime());

    }

    /**
     * The position passed in is the field's value at click time, i.e. the page then in view.
     */
    private void confirmDelete(final int position) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.deletealerts)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        database.deleteAlert(alerts.get(position).getId());
                        // The entry is removed from the shared list. The adapter's POSITION_NONE
                        // makes notifyDataSetChanged rebuild every page; the caption then follows
                        // the page now shown. Deleting the last alert closes the screen.
                        alerts.remove(position);
                        if (alerts.size() > 0) {
                            pagerAdapter.notifyDataSetChanged();
                            // The field is re-read from the pager because the removal shifted
                            // every later index down by one.
                            Activity_Alerts_Single.this.position = pager.getCurrentItem();
                            infoText.setText(getResources().getString(R.string.image_of) + alerts.get(pager.getCurrentItem()).getAppName() + "\n" + alerts.get(pager.getCurrentItem()).getDateTime());
                        } else
                            finish();
                    }
                })
                .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts_single);
        // The action bar is hidden for the full-screen pager.
        getSupportActionBar().hide();

        database = new DatabaseHelper(this);
        pager = (ViewPager) findViewById(R.id.viewpager);
        infoText = (TextView) findViewById(R.id.textViewText);
        deleteButton = (LinearLayout) findViewById(R.id.layDeleteImage);
        shareButton = (LinearLayout) findViewById(R.id.layShareImage);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        });
        // Without extras position stays 0, the first alert.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            position = extras.getInt("POSITION");
        }

        loadAlerts();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int new_position) {
                // Keeping the field in step lets delete and share act on the visible page.
                position = new_position;
                infoText.setText(getResources().getString(R.string.image_of) + alerts.get(new_position).getAppName() + "\n" + alerts.get(new_position).getDateTime());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        ImageView imgShare=((ImageView) findViewById(R.id.imageViewShare));
        // Tints the share icon white.
        imgShare.setColorFilter(Color.parseColor("#FFFFFF"));

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes the photo at full size with 8 bits per channel for the media store
                // insert.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                Bitmap bm=BitmapFactory.decodeFile(alerts.get(position).getImagePath(),options);

                // The decoded bitmap is inserted into the media store to get a content URI other
                // apps can read. Each share adds a new image titled "title". When the photo does
                // not decode or the insert fails, there is nothing to share.
                String inserted = MediaStore.Images.Media.insertImage(Activity_Alerts_Single.this.getContentResolver(), bm, "title", null);
                if (inserted == null) return;
                Uri uri = Uri.parse(inserted);
                Intent share = new Intent(Intent.ACTION_SEND);
                // The chooser opens in a new task.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("image/*");
                startActivity(Intent.createChooser(share, "Share using?"));

            }
        });

    }


}
