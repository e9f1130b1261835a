// Working replacement of the Aliyun OSS client (local folder storage): why an upload failed.
package com.aliyun.mbaas.oss.model;

public class OSSException extends Exception {
    private static final long serialVersionUID = 1L;

    public OSSException(String message, Throwable cause) {
        super(message, cause);
    }
}
