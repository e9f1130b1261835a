// Working replacement of the Aliyun OSS client (local folder storage): request signing (the local store asks for a signed request, and checks no key).
package com.aliyun.mbaas.oss.util;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {
    /**
     * The authorization value "OSS accessId:signature", the signature being the Base64 HMAC-SHA1
     * of content under accessKey (empty when there is no key).
     */
    public static String generateToken(String accessId, String accessKey, String content) {
        String signature = "";
        if (accessKey != null && !accessKey.isEmpty()) {
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(accessKey.getBytes("UTF-8"), "HmacSHA1"));
                signature = Base64.encodeToString(mac.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return "OSS " + accessId + ":" + signature;
    }
}
