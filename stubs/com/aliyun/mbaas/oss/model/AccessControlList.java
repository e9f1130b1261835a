// Working replacement of the Aliyun OSS client (local folder storage): who may read and write stored objects.
package com.aliyun.mbaas.oss.model;

public enum AccessControlList {
    PRIVATE, PUBLIC_READ, PUBLIC_READ_WRITE
}
