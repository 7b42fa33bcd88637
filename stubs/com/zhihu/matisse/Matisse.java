// Small replacement for the media picker library (com.zhihu.matisse), which no registry here
// serves: starts the system's picker for the chosen MIME types and reads the picked Uris, or their
// file paths, back.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    // 查询 content:// 的文件路径时要用到的 Context (应用级, 在 from 时记下)
    private static Context appContext;

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        appContext = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(activity, mimeTypes);
    }

    /**
     * 选择结果里的 Uri (多选时来自 ClipData)。
     */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * 选择结果的文件路径: file:// 直接取路径, content:// 取 MediaStore 的 DATA 列 (没有时为 null)。
     */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : obtainResult(data)) {
            String path = null;
            if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                path = uri.getPath();
            } else {
                Cursor cursor = appContext.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                    cursor.close();
                }
            }
            // A content Uri with no DATA row adds null here; the library returns the paths it
            // recorded itself.
            paths.add(path);
        }
        return paths;
    }
}
