// Small replacement for the object-storage SDK's service-side error (com.tencent.cos.xml), which no
// registry here serves: the bucket (a local folder here) can't take the object.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {

    public CosXmlServiceException(String message) {
        super(message);
    }
}
