// Small replacement for the photo view library (me.relex.photodraweeview), which no registry here
// serves: an image view that shows the picture at a Uri, loaded through Glide.
package me.relex.photodraweeview;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;

/**
 * Unlike the library's view, this one has no zoom gestures.
 */
public class PhotoDraweeView extends AppCompatImageView {

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPhotoUri(Uri uri) {
        Glide.with(getContext()).load(uri).into(this);
    }
}
