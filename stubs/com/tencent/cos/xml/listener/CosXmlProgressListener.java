// Small replacement for the object-storage SDK's progress listener (com.tencent.cos.xml), which no
// registry here serves: bytes stored so far out of the total.
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {

    void onProgress(long complete, long target);
}
