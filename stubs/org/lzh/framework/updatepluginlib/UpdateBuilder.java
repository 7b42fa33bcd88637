// Small replacement for the update-check library (org.lzh.framework.updatepluginlib), which no
// registry here serves: fetches the configured URL off the main thread, parses it, and when the
// version is above the app's own, prompts on the activity in front and opens the download URL.
// A failed fetch or parse is logged and changes nothing.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.model.Update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * check() reads the URL and parser when it is called, then a new thread fetches and parses the
 * body and posts the Update to the main looper for prompt(). prompt() compares the Update's
 * versionCode with the installed one, so an equal or lower code only logs. A forced update makes
 * the dialog uncancelable and leaves out the later button.
 */
public class UpdateBuilder {

    private static final String TAG = "UpdateBuilder";

    private UpdateBuilder() {
    }

    public static UpdateBuilder create() {
        return new UpdateBuilder();
    }

    public void check() {
        final String url = UpdateConfig.getConfig().getUrl();
        final UpdateParser parser = UpdateConfig.getConfig().getUpdateParser();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Update update = parser.parse(fetch(url));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            prompt(update);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "检查更新失败: " + url, e);
                }
            }
        }).start();
    }

    private static String fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void prompt(final Update update) {
        final Activity activity = UpdateConfig.getConfig().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            Log.w(TAG, "没有可显示更新提示的界面");
            return;
        }
        int currentVersion;
        try {
            currentVersion = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "读取版本号失败", e);
            return;
        }
        if (update.getVersionCode() <= currentVersion) {
            Log.i(TAG, "已是最新版本");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("发现新版本 " + update.getVersionName());
        builder.setMessage(update.getUpdateContent());
        builder.setCancelable(!update.isForced());
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This hands the URL to whatever app handles ACTION_VIEW, where the library itself
                // downloads and installs the package.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getUpdateUrl())));
            }
        });
        if (!update.isForced()) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }
}
