// Small replacement for the image picker library (com.esafirm.imagepicker), which no registry here
// serves: picks one or several images through the system's picker intent and hands them back as
// Images with file paths. Content Uris are copied into the app's cache dir to get a file path.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    private static final String TAG = "ImagePicker";
    // 本选择器自己的请求码
    private static final int RC_IMAGE_PICKER = 553;

    // 复制 content:// 图片时要用到的 Context (应用级, 在 create 时记下)
    private static Context appContext;

    private final Activity activity;
    private boolean includeVideo = false;
    private boolean multiple = true;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new ImagePicker(activity);
    }

    public ImagePicker includeVideo(boolean includeVideo) {
        this.includeVideo = includeVideo;
        return this;
    }

    /**
     * 只选一张 (默认可多选)。
     */
    public ImagePicker single() {
        this.multiple = false;
        return this;
    }

    /**
     * Opens the system's content picker instead of the library's own gallery screen, so the
     * calling activity's onActivityResult gets a plain intent of Uris.
     */
    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (includeVideo) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType("image/*");
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        activity.startActivityForResult(intent, RC_IMAGE_PICKER);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    /**
     * Reads Uris from the result's clip data or data field, where the library reads its own list
     * of Images from an extra; a Uri whose copy fails is dropped from the list.
     */
    public static List<Image> getImages(Intent data) {
        List<Image> images = new ArrayList<>();
        if (data == null) {
            return images;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            String path = toFilePath(uri);
            if (path != null) {
                images.add(new Image(path));
            }
        }
        return images;
    }

    public static Image getFirstImageOrNull(Intent data) {
        List<Image> images = getImages(data);
        return images.isEmpty() ? null : images.get(0);
    }

    // file:// 直接取路径; content:// 复制到缓存目录后取副本的路径
    private static String toFilePath(Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        InputStream in = null;
        OutputStream out = null;
        File copy = null;
        try {
            // 副本沿用原名的扩展名 (如果有)
            String name = uri.getLastPathSegment();
            String suffix = name != null && name.lastIndexOf('.') > 0
                    ? name.substring(name.lastIndexOf('.')) : "";
            // appContext is set only by create, so reading a content Uri before any create call
            // throws here; each copy stays in this cache folder, unlike the library, which returns
            // the media file's own path.
            File dir = new File(appContext.getCacheDir(), "imagepicker");
            dir.mkdirs();
            copy = File.createTempFile("image_", suffix, dir);
            in = appContext.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("无法打开 " + uri);
            }
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException e) {
            Log.e(TAG, "复制图片失败: " + uri, e);
            if (copy != null) {
                copy.delete();
            }
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
