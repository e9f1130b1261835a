/*
 * Sets up the OSS client from stored config and uploads local files to a bucket in the background.
 * init() must run first: it sets the host, the default public-read access, and a token generator
 * that signs each request with the stored key pair. save() then picks the bucket from the same
 * stored config and starts a resumable upload under a key made by generateObjectKey. When the
 * needed config value is empty, both show a config error and do nothing else.
 */
package com.raltalor.housekeeping.util;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.TokenGenerator;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.aliyun.mbaas.oss.storage.OSSFile;
import com.aliyun.mbaas.oss.storage.TaskHandler;
import com.aliyun.mbaas.oss.util.OSSToolKit;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.OSSInfo;
import com.zongyou.library.util.DateUtil;
import com.zongyou.library.util.FileType;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.io.File;
import java.util.Date;

public class OSSUtils {
    public static void init(Context context) {
        OSSInfo oss = PreferenceUtils.getObject(context, OSSInfo.class);
        if (TextUtils.isEmpty(oss.access_id)) {
            ToastUtils.show(context, R.string.msg_error_config);
        } else {
            OSSClient.setApplicationContext(context);
            OSSClient.setGlobalDefaultHostId(oss.host);
            // Every request is signed: its token is made from the request's parts with the key.
            OSSClient.setTokenGenerator(new TokenGenerator() {
                @Override
                public String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource) {
                    // The signed text is method, MD5, content type and date, each followed by a
                    // newline, then the OSS headers and the resource joined with nothing between
                    // them.
                    return OSSToolKit.generateToken(oss.access_id, oss.access_key,
                            httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n" + ossHeaders + resource);
                }
            });
            OSSClient.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);
        }
    }

    public static TaskHandler save(Context context, String filePath, SaveCallback callback) {
        TaskHandler handler = null;
        OSSInfo oss = PreferenceUtils.getObject(context, OSSInfo.class);
        if (TextUtils.isEmpty(oss.bucket)) {
            ToastUtils.show(context, R.string.msg_error_config);
        } else {
            OSSBucket bucket = new OSSBucket(oss.bucket);
            // The last path segment is used as the file name. A path with no separator splits into
            // one part, so no upload starts and null is returned, as it also is when the bucket is
            // not configured.
            String[] names = filePath.split(File.separator);
            if (names != null && names.length > 1) {
                OSSFile ossFile = new OSSFile(bucket, generateObjectKey(names[names.length - 1]));
                ossFile.setUploadFilePath(filePath, FileType.getFileType(filePath));
                handler = ossFile.ResumableUploadInBackground(callback);
            }
        }
        return handler;
    }

    public static String generateObjectKey(String fileName) {
        final StringBuilder sb = new StringBuilder();
        // The key is "/temp/", then the current date string, a separator, the current time in
        // milliseconds and the file name joined with no gap. For example, "a.jpg" ends in the
        // millisecond count followed directly by "a.jpg", which keeps keys for the same name
        // apart.
        sb.append("/temp/").append(DateUtil.getCurrentDateString()).append(File.separator).append((new Date().getTime())).append(fileName);
        return sb.toString();
    }
}
