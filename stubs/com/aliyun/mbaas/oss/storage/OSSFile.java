// Working replacement of the Aliyun OSS client (local folder storage): an object of a bucket, uploaded from a local file.
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.model.TokenGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stores objects under the folder named by the system property "oss.root" (else
 * java.io.tmpdir/oss), as root/bucket/objectKey.
 */
public class OSSFile {
    private final OSSBucket bucket;
    private final String objectKey;
    private String uploadFilePath;
    private String contentType;

    public OSSFile(OSSBucket bucket, String objectKey) {
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    public void setUploadFilePath(String filePath, String contentType) {
        this.uploadFilePath = filePath;
        this.contentType = contentType;
    }

    /** The storage folder (see above); the backend replacement serves the stored objects from it. */
    public static File root() {
        String root = System.getProperty("oss.root");
        return root == null || root.isEmpty() ? new File(System.getProperty("java.io.tmpdir"), "oss") : new File(root);
    }

    /**
     * Copies the upload file to its place on a background thread, reporting progress, then
     * onSuccess with the object key, or onFailure with an OSSException (OSSClient not set up, the
     * request not signed, no upload file, file missing, or a write error). The copy goes to a temporary file first, so a
     * failed upload leaves no partial object.
     */
    public TaskHandler ResumableUploadInBackground(final SaveCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    upload(callback);
                } catch (OSSException e) {
                    callback.onFailure(objectKey, e);
                    return;
                }
                callback.onSuccess(objectKey);
            }
        }, "oss-upload");
        thread.start();
        return new TaskHandler(thread);
    }

    private void upload(SaveCallback callback) throws OSSException {
        if (!OSSClient.isSetUp()) {
            throw new OSSException("OSSClient is not set up (no application context)", null);
        }
        TokenGenerator generator = OSSClient.getTokenGenerator();
        String token = generator == null ? null : generator.generateToken("PUT", "", contentType,
                new java.util.Date().toString(), "", "/" + bucket.getBucketName() + objectKey);
        if (token == null || !token.matches("OSS [^:]+:.+")) {
            throw new OSSException("upload of " + objectKey + " refused: the request is not signed", null);
        }
        if (uploadFilePath == null) {
            throw new OSSException("no upload file set for " + objectKey, null);
        }
        File source = new File(uploadFilePath);
        if (!source.isFile()) {
            throw new OSSException("upload file not found: " + uploadFilePath, null);
        }
        String key = objectKey.replaceAll("^/+", "");
        File target = new File(new File(root(), bucket.getBucketName()), key);
        File temp = new File(target.getPath() + ".part");
        try {
            File folder = target.getParentFile();
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot create folder " + folder);
            }
            int total = (int) source.length();
            int done = 0;
            InputStream in = new FileInputStream(source);
            try {
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        callback.onProgress(objectKey, done, total);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                throw new IOException("cannot store " + target);
            }
        } catch (IOException e) {
            temp.delete();
            throw new OSSException("upload of " + uploadFilePath + " failed: " + e.getMessage(), e);
        }
    }
}
