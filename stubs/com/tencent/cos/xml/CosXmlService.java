// Small replacement for the object-storage SDK's service (com.tencent.cos.xml), which no registry
// here serves. Object storage can't be had here: the buckets are folders under the app's files dir
// (files/cos/<bucket>/).
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

import java.io.File;

public class CosXmlService {

    private final Context context;
    private final CosXmlServiceConfig config;

    /**
     * The credential provider is ignored, unlike the SDK, which signs requests with it.
     */
    public CosXmlService(Context context, CosXmlServiceConfig config,
                         ShortTimeCredentialProvider credentialProvider) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public CosXmlServiceConfig getConfig() {
        return config;
    }

    /**
     * 存储桶里 cosPath 对应的本地文件。
     */
    public File getObjectFile(String bucket, String cosPath) {
        return new File(new File(new File(context.getFilesDir(), "cos"), bucket), cosPath);
    }
}
