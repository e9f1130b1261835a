// Working replacement of the outside library com.zongyou.library, written from the app's callers: objects kept as JSON files in app-private storage.
package com.zongyou.library.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class FileUtils {
    private static final Gson GSON = new Gson();

    /** Writes the object as JSON to the app-private file name, replacing it; false on failure. */
    public static boolean writeObjectFile(Context context, String name, Object object) {
        try {
            Writer writer = new OutputStreamWriter(context.openFileOutput(name, Context.MODE_PRIVATE), StandardCharsets.UTF_8);
            try {
                GSON.toJson(object, writer);
            } finally {
                writer.close();
            }
            return true;
        } catch (IOException e) {
            LogUtils.e("FileUtils", e);
            return false;
        }
    }

    /** Reads back an object written by writeObjectFile; null when the file is absent or unreadable. */
    public static <T> T readObjectFile(Context context, String name, Class<T> clazz) {
        try {
            Reader reader = new InputStreamReader(context.openFileInput(name), StandardCharsets.UTF_8);
            try {
                return GSON.fromJson(reader, clazz);
            } finally {
                reader.close();
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException | JsonParseException e) {
            LogUtils.e("FileUtils", e);
            return null;
        }
    }

    /** Deletes the app-private file name; true when it existed. */
    public static boolean deleteFile(Context context, String name) {
        return context.deleteFile(name);
    }
}
