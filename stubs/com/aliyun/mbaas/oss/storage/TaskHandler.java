// Working replacement of the Aliyun OSS client (local folder storage): handle of an upload running in the background.
package com.aliyun.mbaas.oss.storage;

public class TaskHandler {
    private final Thread thread;

    TaskHandler(Thread thread) {
        this.thread = thread;
    }
}
