/*
 * Small replacement for com.smarteist:autoimageslider, an outside library that no registry here
 * serves: the data of one page of a SliderLayout (image URL, caption, scale type, tap listener).
 * It needs no live context: its SliderLayout builds the page's view from its own context when the
 * page is shown, so a slide made after its fragment has gone is harmless.
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.widget.ImageView;

public class SliderView {

    String imageUrl;
    String description;
    ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    OnSliderClickListener onSliderClickListener;

    public SliderView(Context context) {
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setOnSliderClickListener(OnSliderClickListener listener) {
        onSliderClickListener = listener;
    }

    public interface OnSliderClickListener {
        void onSliderClick(SliderView sliderView);
    }
}
