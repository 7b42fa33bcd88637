/*
 * Small replacement for com.smarteist:autoimageslider, an outside library that no registry here
 * serves: one page of a SliderLayout, an image loaded with Glide and a caption over its bottom.
 * A tap on the page calls its OnSliderClickListener.
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class SliderView extends FrameLayout {

    private ImageView imageView;
    private TextView descriptionTextView;
    private String imageUrl;

    public SliderView(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        descriptionTextView = new TextView(context);
        descriptionTextView.setTextColor(Color.WHITE);
        descriptionTextView.setBackgroundColor(Color.parseColor("#66000000"));
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        descriptionTextView.setPadding(padding, padding, padding, padding);
        addView(descriptionTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /**
     * The image is loaded when the page is put into its SliderLayout, so the scale type set after
     * this call still decides how Glide fits it.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        descriptionTextView.setText(description);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public void setOnSliderClickListener(final OnSliderClickListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSliderClick(SliderView.this);
            }
        });
    }

    void loadImage() {
        Glide.with(getContext()).load(imageUrl).into(imageView);
    }

    public interface OnSliderClickListener {
        void onSliderClick(SliderView sliderView);
    }
}
