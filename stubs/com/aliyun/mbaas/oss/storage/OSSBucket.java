// Working replacement of the Aliyun OSS client (local folder storage): a bucket, one folder under the storage root.
package com.aliyun.mbaas.oss.storage;

public class OSSBucket {
    private final String bucketName;

    public OSSBucket(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }
}
