// Small replacement for the media picker library's selection builder (com.zhihu.matisse), which no
// registry here serves: builds the system picker intent for the chosen MIME types and starts it.
// The system picker draws its own grid, so countable, showSingleMediaType, the image engine and the
// orientation have nothing to act on; they are taken so the caller's chain reads the same.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

public final class SelectionCreator {

    private final Activity activity;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
        this.activity = activity;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public void forResult(int requestCode) {
        String[] types = new String[mimeTypes.size()];
        String topLevel = null;
        int i = 0;
        for (MimeType mimeType : mimeTypes) {
            types[i++] = mimeType.toString();
            String top = mimeType.toString().substring(0, mimeType.toString().indexOf('/'));
            topLevel = (topLevel == null || topLevel.equals(top)) ? top : "*";
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // ofVideo() 得到 video/*
        intent.setType((topLevel != null ? topLevel : "*") + "/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        // Only one-or-many reaches the system picker, which sets no cap; the library stops a pick
        // at maxSelectable.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
