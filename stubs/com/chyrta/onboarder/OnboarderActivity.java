// Small replacement of AndroidOnboarder's OnboarderActivity (com.github.chyrta:AndroidOnboarder, not served):
// a pager of OnboarderPage screens with skip, next and finish buttons; finish calls onFinishButtonPressed().
package com.chyrta.onboarder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dornemex.applockfinger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages passed to setOnboardPagesReady in a ViewPager, so that call must come after
 * onCreate has found the views. Skip jumps to the last page and next moves one page on. On the
 * last page only the finish button shows, and it calls onFinishButtonPressed. Unlike
 * AndroidOnboarder, this stub draws no page indicator, and of that library's styling setters it
 * keeps only setFinishButtonTitle.
 */
public abstract class OnboarderActivity extends AppCompatActivity {
    private ViewPager pager;
    private Button skipButton;
    private Button nextButton;
    private Button finishButton;
    private List<OnboarderPage> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarder);
        pager = findViewById(R.id.vp_onboarder_pager);
        skipButton = findViewById(R.id.btn_skip);
        nextButton = findViewById(R.id.btn_next);
        finishButton = findViewById(R.id.btn_finish);
        skipButton.setOnClickListener(v -> onSkipButtonPressed());
        nextButton.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        finishButton.setOnClickListener(v -> onFinishButtonPressed());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showButtons(position);
            }
        });
    }

    public void setOnboardPagesReady(List<OnboarderPage> pages) {
        this.pages = pages;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return OnboarderActivity.this.pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_onboarder, container, false);
                bindPage(view, OnboarderActivity.this.pages.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        showButtons(pager.getCurrentItem());
    }

    public void setFinishButtonTitle(CharSequence title) {
        finishButton.setText(title);
    }

    protected void onSkipButtonPressed() {
        pager.setCurrentItem(pages.size() - 1);
    }

    abstract public void onFinishButtonPressed();

    private void bindPage(View view, OnboarderPage page) {
        TextView title = view.findViewById(R.id.tv_onboarder_title);
        TextView description = view.findViewById(R.id.tv_onboarder_description);
        title.setText(page.title);
        description.setText(page.description);
        ((ImageView) view.findViewById(R.id.iv_onboarder_image)).setImageResource(page.imageResourceId);
        if (page.backgroundColor != 0) view.setBackgroundColor(ContextCompat.getColor(this, page.backgroundColor));
        if (page.titleColor != 0) title.setTextColor(ContextCompat.getColor(this, page.titleColor));
        if (page.descriptionColor != 0) description.setTextColor(ContextCompat.getColor(this, page.descriptionColor));
    }

    private void showButtons(int position) {
        boolean last = position == pages.size() - 1;
        skipButton.setVisibility(last ? View.GONE : View.VISIBLE);
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        finishButton.setVisibility(last ? View.VISIBLE : View.GONE);
    }
}
