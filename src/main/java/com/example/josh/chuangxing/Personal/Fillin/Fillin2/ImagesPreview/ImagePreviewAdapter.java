/*
 * Backs a grid of picked images: the Uri list sets the cell count, and getView fills a new or
 * recycled fixed-height, center-cropped ImageView by loading that position's Uri with Glide.
 */
package com.example.josh.chuangxing.Personal.Fillin.Fillin2.ImagesPreview;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Shows the picked images in a GridView, one square-ish cell per Uri.
 */
public class ImagePreviewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Public so the activity can swap in a new list; call notifyDataSetChanged afterwards.
     */
    public ArrayList<Uri> imageURIs;

    public ImagePreviewAdapter(Context context, ArrayList<Uri> imageURIs) {
        this.context = context;
        this.imageURIs = imageURIs;
    }

    @Override
    public int getCount() {
        return imageURIs.size();
    }

    @Override
    public Object getItem(int position) {
        return imageURIs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the list order and not a particular
        // Uri.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            // This is 120 dp in pixels: at density 2.0 it is 240 px, and the cast drops any
            // fraction.
            int height = (int) (120 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // A recycled cell keeps its size and scale type, so only the image is loaded again
            // below.
            imageView = (ImageView) convertView;
        }
        Glide.with(context).load(imageURIs.get(position)).into(imageView);
        return imageView;
    }
}
