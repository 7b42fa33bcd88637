/*
 * Small replacement for com.jrejaud:onboarder, an outside library that no registry here serves:
 * a screen paging (support ViewPager) through the OnboardingPages of its extras, each showing its
 * image, title, text and a button. The button moves to the next page; on the last page it closes
 * the screen.
 */
package com.jrejaud.onboarder;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OnboardingActivity extends AppCompatActivity {

    private static final String PAGES_KEY = "onboarding_pages";
    private static final String BACKGROUND_COLOR_KEY = "onboarding_background_color";

    private ArrayList<OnboardingPage> pages;
    private ViewPager viewPager;

    /**
     * Extras for starting this screen: the pages in order on the colour with resource id
     * backgroundColorRes.
     */
    public static Bundle newBundleColorBackground(int backgroundColorRes, List<OnboardingPage> pages) {
        Bundle bundle = new Bundle();
        bundle.putInt(BACKGROUND_COLOR_KEY, backgroundColorRes);
        bundle.putSerializable(PAGES_KEY, new ArrayList<>(pages));
        return bundle;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        pages = (ArrayList<OnboardingPage>) extras.getSerializable(PAGES_KEY);

        viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        viewPager.setBackgroundColor(ContextCompat.getColor(this, extras.getInt(BACKGROUND_COLOR_KEY)));
        viewPager.setAdapter(new PagesAdapter());
        setContentView(viewPager);
    }

    private View makePageView(final int position) {
        OnboardingPage page = pages.get(position);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(page.imageResId);
        imageView.setAdjustViewBounds(true);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        TextView titleView = new TextView(this);
        titleView.setText(page.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, padding, 0, padding / 2);
        layout.addView(titleView);

        TextView bodyView = new TextView(this);
        bodyView.setText(page.body);
        bodyView.setGravity(Gravity.CENTER);
        layout.addView(bodyView);

        Button button = new Button(this);
        button.setText(page.buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == pages.size() - 1) {
                    finish();
                } else {
                    viewPager.setCurrentItem(position + 1, true);
                }
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        layout.addView(button, buttonParams);
        return layout;
    }

    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = makePageView(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
