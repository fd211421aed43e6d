/*
 * Shows one break-in photo at a time in a swipeable pager, starting at the position passed by the
 * list screen. A caption names the app and the time. loadIntruders rebuilds the alert list with
 * the same file-exists filter as the list screen, so the incoming position points at the same
 * alert, and then binds the pager adapter. currentIntruderPos follows the page on screen through
 * the page-change listener, and share and delete both use it as their index. Delete removes the
 * alert after confirmation, while share exports the photo through the media store and a chooser.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dornemex.applockfinger.R;

import java.io.File;
import java.util.ArrayList;

import com.dornemex.applock.utils.DatabaseHelper;

import unnamed.AdHelper;
import unnamed.BreakinAlert;

public class ActivityBreakinAlertsone extends AppCompatActivity {
    DatabaseHelper db;
    Activity_Alerts_Single_Pager_Adapter pagerAdapter;
    LinearLayout deleteLayout, shareLayout;
    ArrayList<BreakinAlert> intruders = new ArrayList<>();
    /**
     * Index into intruders of the page on screen. It stays 0 when the starting intent carries no
     * extras.
     */
    int currentIntruderPos = 0;
    TextView textView;
    ViewPager viewPager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_breakinalerts_single);
        AdHelper.setup(this, null, null);
        // The action bar is hidden. The caption and the share and delete rows act as this screen's
        // controls.
        getSupportActionBar().hide();
        this.db = new DatabaseHelper(this);
        this.viewPager = findViewById(R.id.viewpager);


        this.textView = findViewById(R.id.textViewText);
        this.deleteLayout = findViewById(R.id.layDeleteImage);
        this.shareLayout = findViewById(R.id.layShareImage);
        this.deleteLayout.setOnClickListener(v -> ActivityBreakinAlertsone.this.onDeleteClick(v));
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // POSITION is set by the list screen's row click.
            this.currentIntruderPos = extras.getInt("POSITION");

        }
        // Must run after the views are found, because it sets the pager and the caption directly.
        loadIntruders();
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the index used by share and delete in step with swipes.
                ActivityBreakinAlertsone.this.currentIntruderPos = position;
                // Caption format is the "image of" string, the app name, a line break, then the
                // time.
                ActivityBreakinAlertsone.this.textView.setText(getString(R.string.image_of) + ActivityBreakinAlertsone.this.intruders.get(position).getAppName() + "\n" + ActivityBreakinAlertsone.this.intruders.get(position).getDateTime());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ((ImageView) findViewById(R.id.imageViewShare)).setColorFilter(Color.parseColor("#FFFFFF"));
        this.shareLayout.setOnClickListener(v -> ActivityBreakinAlertsone.this.onShareClick(v));
    }

    private void onShareClick(View view) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Decodes the file at full size as ARGB_8888, then inserts the bitmap into the shared
        // media store so other apps get it by content URI. Each share adds another copy there.
        // When the photo does not decode or the insert fails, there is nothing to share.
        Bitmap bitmap = BitmapFactory.decodeFile(this.intruders.get(this.currentIntruderPos).getImagePath(), options);
        String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
        if (inserted == null) return;
        Uri bmpUri = Uri.parse(inserted);

        // The raw action and extra strings are the platform's ACTION_SEND and EXTRA_STREAM.
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra("android.intent.extra.STREAM", bmpUri);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
    }

    private void onDeleteClick(View view) {
        confirmDelete(this.currentIntruderPos);
    }

    /**
     * Reads the alerts the same way as the list screen: rows without an image file on disk are
     * dropped, and dashes in the time become slashes.
     */
    private void loadIntruders() {
        this.intruders = new ArrayList<>();
        Cursor c = this.db.getAlerts();
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        String id = c.getString(c.getColumnIndex("AlertColumnID"));
                        String app = c.getString(c.getColumnIndex("AlertAppName"));
                        String time = c.getString(c.getColumnIndex("AlertDateTime"));
                        time = time.replace("-", "/");
                        String pic = c.getString(c.getColumnIndex("AlertImage"));
                        if (new File(pic).exists())
                            intruders.add(new BreakinAlert(id, app, time, pic));
                    } while (c.moveToNext());
                }
            } finally {
                if (!c.isClosed()) {
                    c.close();
                }
            }
            this.db.close();
        }
        this.pagerAdapter = new Activity_Alerts_Single_Pager_Adapter(this, this.intruders);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Opens the page the user tapped. The caption is set here because the page listener is
        // registered only after this method returns, so it never sees this first selection.
        this.viewPager.setCurrentItem(this.currentIntruderPos);
        this.textView.setText(getString(R.string.image_of) + this.intruders.get(this.currentIntruderPos).getAppName() + "\n" + this.intruders.get(this.currentIntruderPos).getDateTime());
    }

    private void confirmDelete(int position) {
        // The position is fixed when the dialog is built, so confirming deletes the alert that was
        // on screen at the tap.
        new AlertDialog.Builder(this).setMessage(R.string.deletealerts).setPositiveButton(R.string.yes, (dialog, which) -> ActivityBreakinAlertsone.this.deleteIntruder(position, dialog, which)).setNegativeButton(R.string.NO, (dialog, which) -> {

        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    private void deleteIntruder(int position, DialogInterface dialog, int which) {
        // The alert is deleted by the id read from the list entry, so this call must come before
        // that entry is removed.
        this.db.deleteAlert(this.intruders.get(position).getId());
        this.intruders.remove(position);
        // The caption follows the page now shown. When the last alert is removed the screen closes,
        // and the list screen reloads on resume.
        if (this.intruders.size() > 0) {
            this.pagerAdapter.notifyDataSetChanged();
            // The index is read back from the pager after the refresh, and the caption is rebuilt
            // from the entry now at that index.
            this.currentIntruderPos = this.viewPager.getCurrentItem();
            this.textView.setText(getString(R.string.image_of) + this.intruders.get(this.currentIntruderPos).getAppName() + "\n" + this.intruders.get(this.currentIntruderPos).getDateTime());
        } else {
            finish();
        }
    }
}
