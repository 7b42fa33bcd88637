/*
 * Sets up the app-wide services once, when the process starts and before any activity runs: the
 * Parse client from string resources, then the update plugin's config, then the translation
 * service address that TransApi uses for its calls.
 */
package com.example.josh.chuangxing;

import android.app.Application;

import com.example.josh.chuangxing.Translate.TransApi;
import com.parse.Parse;

import org.lzh.framework.updatepluginlib.UpdateConfig;

public class ChuangXingApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // 连接服务器 (地址见 res/values/settings.xml)
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        UpdateConfig.getConfig().init(this);
        TransApi.setServiceUrl(getString(R.string.translate_api_url));
    }
}
