package com.example.josh.chuangxing.Personal.Fillin.Fillin2.ImagesPreview;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * Loads the picker's images with Glide, at the size the picker asks for.
 */
public class MyGlideEngine implements ImageEngine {

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // override makes Glide decode at resizeX × resizeY instead of at the ImageView's measured
        // size.
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions().override(resizeX, resizeY))
                .into(imageView);
    }
}
