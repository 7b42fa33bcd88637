// Small replacement for the object-storage SDK's credential type (com.tencent.qcloud.core.auth),
// which no registry here serves: holds the secret pair and key lifetime. The local bucket folders
// of the COS replacement need no signing, so nothing is signed with it.
package com.tencent.qcloud.core.auth;

public class ShortTimeCredentialProvider {

    private final String secretId;
    private final String secretKey;
    private final long keyDuration;

    public ShortTimeCredentialProvider(String secretId, String secretKey, long keyDuration) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.keyDuration = keyDuration;
    }
}
