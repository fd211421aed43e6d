/*
 * Builds one GalleryImageView per break-in alert for the pager. It holds the caller's list by
 * reference, so entries removed there change getCount directly. Returning POSITION_NONE from
 * getItemPosition makes every notifyDataSetChanged drop and recreate all pages, which is how a
 * deleted photo disappears from view.
 */
package com.dornemex.applock.activities;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.ece.owngallery.ui.helpercomponent.GalleryImageView;

import unnamed.BreakinAlert;

public class Activity_Alerts_Single_Pager_Adapter extends PagerAdapter {
    ArrayList<BreakinAlert> alerts = new ArrayList<>();
    Context context;

    public Activity_Alerts_Single_Pager_Adapter(Context context, ArrayList<BreakinAlert> alerts) {
        this.context = context;
        this.alerts = alerts;
    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }

    /**
     * The object is the view returned by instantiateItem, so it is removed directly.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((GalleryImageView) object);
    }

    @Override
    public int getCount() {
        return alerts.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is identified by its own view.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        GalleryImageView view = new GalleryImageView(context);
        ((ViewPager) container).addView(view);
        // The path is set after the view is added to the pager, and GalleryImageView loads the
        // image from it.
        view.setImagePath(alerts.get(position).getImagePath());

        return view;
    }

}
