// Working replacement of the Aliyun OSS client (local folder storage): the global settings uploads use.
package com.aliyun.mbaas.oss;

import android.content.Context;

import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.TokenGenerator;

/**
 * Global settings of the storage client. Uploads go to a local folder (see OSSFile), so the host
 * and access control are kept as given but reach no server; until the application context is set,
 * the client is not set up and uploads are refused, and so is an upload that the registered token
 * generator does not sign.
 */
public class OSSClient {
    private static volatile Context applicationContext;
    private static String globalDefaultHostId;
    private static AccessControlList globalDefaultACL = AccessControlList.PRIVATE;
    private static volatile TokenGenerator tokenGenerator;

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void setGlobalDefaultHostId(String hostId) {
        globalDefaultHostId = hostId;
    }

    public static void setGlobalDefaultACL(AccessControlList acl) {
        globalDefaultACL = acl;
    }

    public static void setTokenGenerator(TokenGenerator generator) {
        tokenGenerator = generator;
    }

    /** The signer of upload requests, or null when none is registered. */
    public static TokenGenerator getTokenGenerator() {
        return tokenGenerator;
    }

    /** True once setApplicationContext was called. */
    public static boolean isSetUp() {
        return applicationContext != null;
    }
}
