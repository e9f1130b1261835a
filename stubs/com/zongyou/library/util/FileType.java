// Working replacement of the outside library com.zongyou.library, written from the app's callers: content type of a file.
package com.zongyou.library.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class FileType {

    /**
     * The MIME type of the file at path, read from its first bytes (cropped photos have names
     * without an extension), else guessed from its name; "application/octet-stream" when unknown.
     */
    public static String getFileType(String path) {
        byte[] head = new byte[8];
        int read = 0;
        try {
            InputStream in = new FileInputStream(path);
            try {
                read = in.read(head);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            read = 0;
        }
        if (read >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
            return "image/jpeg";
        }
        if (read >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "image/png";
        }
        if (read >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "image/gif";
        }
        if (read >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "image/bmp";
        }
        String guessed = URLConnection.guessContentTypeFromName(path);
        return guessed != null ? guessed : "application/octet-stream";
    }
}
