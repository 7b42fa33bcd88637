// Small replacement for the object-storage SDK's client-side error (com.tencent.cos.xml), which no
// registry here serves: the upload's source can't be found or read.
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {

    public CosXmlClientException(String message) {
        super(message);
    }
}
