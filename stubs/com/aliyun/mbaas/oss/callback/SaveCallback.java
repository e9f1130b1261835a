// Working replacement of the Aliyun OSS client (local folder storage): outcome of an upload, called on the upload's thread.
package com.aliyun.mbaas.oss.callback;

import com.aliyun.mbaas.oss.model.OSSException;

public interface SaveCallback {
    /** The object was stored under objectKey. */
    void onSuccess(String objectKey);

    void onFailure(String objectKey, OSSException exception);

    /** byteCount of totalSize bytes have been stored so far. */
    void onProgress(String objectKey, int byteCount, int totalSize);
}
