/*
 * Small replacement for com.smarteist:autoimageslider, an outside library that no registry here
 * serves: a support ViewPager of SliderView pages that moves to the next page (wrapping to the
 * first) every setScrollTimeInSec seconds, with a row of dots showing the current page. Each page's
 * view (its image loaded with Glide, its caption over the bottom, a tap calling the page's
 * listener) is built from this layout's context when the ViewPager shows the page.
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends FrameLayout {

    /**
     * Only SLIDE is defined in this stub, unlike the library, whose SliderLayout.Animations also
     * offers styles such as WORM, THIN_WORM, FILL, DROP, SCALE, SWAP and COLOR.
     */
    public enum Animations {
        // The current-page dot slides along the row as the pages are dragged.
        SLIDE
    }

    private final List<SliderView> sliderViews = new ArrayList<>();
    private final Handler handler = new Handler();
    private ViewPager viewPager;
    private FrameLayout indicator;
    private LinearLayout dotRow;
    private View currentDot;
    private Animations indicatorAnimation;
    private int scrollTimeInSec;
    private int dotSize;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            int count = sliderViews.size();
            if (count > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            handler.postDelayed(this, scrollTimeInSec * 1000L);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotSize = (int) (8 * context.getResources().getDisplayMetrics().density);

        viewPager = new ViewPager(context);
        viewPager.setAdapter(new SliderPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (indicatorAnimation == Animations.SLIDE) {
                    currentDot.setTranslationX((position + positionOffset) * dotSize * 2);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentDot.setTranslationX(position * dotSize * 2);
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new FrameLayout(context);
        dotRow = new LinearLayout(context);
        dotRow.setOrientation(LinearLayout.HORIZONTAL);
        indicator.addView(dotRow);
        currentDot = makeDot(Color.WHITE);
        indicator.addView(currentDot, new LayoutParams(dotSize, dotSize));
        currentDot.setVisibility(GONE);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        indicatorParams.topMargin = dotSize;
        addView(indicator, indicatorParams);
    }

    public void setIndicatorAnimation(Animations animation) {
        indicatorAnimation = animation;
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = seconds;
        handler.removeCallbacks(autoScroll);
        if (isAttachedToWindow()) {
            handler.postDelayed(autoScroll, scrollTimeInSec * 1000L);
        }
    }

    public void addSliderView(SliderView sliderView) {
        sliderViews.add(sliderView);
        viewPager.getAdapter().notifyDataSetChanged();

        // One dot per page, spaced a dot apart.
        View dot = makeDot(Color.parseColor("#80FFFFFF"));
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
        if (sliderViews.size() > 1) {
            dotParams.leftMargin = dotSize;
        }
        dotRow.addView(dot, dotParams);
        currentDot.setVisibility(VISIBLE);
    }

    public int getCurrentPagePosition() {
        return viewPager.getCurrentItem();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollTimeInSec > 0) {
            handler.removeCallbacks(autoScroll);
            handler.postDelayed(autoScroll, scrollTimeInSec * 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }

    private View makeDot(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        View dot = new View(getContext());
        dot.setBackground(circle);
        return dot;
    }

    private class SliderPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return sliderViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final SliderView sliderView = sliderViews.get(position);
            Context context = getContext();
            FrameLayout page = new FrameLayout(context);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(sliderView.scaleType);
            page.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView descriptionTextView = new TextView(context);
            descriptionTextView.setText(sliderView.description);
            descriptionTextView.setTextColor(Color.WHITE);
            descriptionTextView.setBackgroundColor(Color.parseColor("#66000000"));
            descriptionTextView.setPadding(dotSize, dotSize, dotSize, dotSize);
            page.addView(descriptionTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
            if (sliderView.onSliderClickListener != null) {
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sliderView.onSliderClickListener.onSliderClick(sliderView);
                    }
                });
            }
            Glide.with(context).load(sliderView.imageUrl).into(imageView);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
