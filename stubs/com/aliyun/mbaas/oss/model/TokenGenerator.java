// Working replacement of the Aliyun OSS client (local folder storage): the app's request signer.
package com.aliyun.mbaas.oss.model;

/** Gives the authorization token of one request from its parts (see OSSFile). */
public interface TokenGenerator {
    String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource);
}
