// Small replacement for the media picker library's image engine type (com.zhihu.matisse), which no
// registry here serves: how a picker would load a thumbnail into an ImageView.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * The library's engine declares more loading methods than this one.
 */
public interface ImageEngine {

    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}
