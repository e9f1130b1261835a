// Working replacement of the outside library com.zongyou.library, written from the app's callers: maps a class's public fields to SQLite columns.
package com.zongyou.library.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * One column per public instance field of a plain type (numbers, boolean, String), named like the
 * field. Fields of other types (lists, nested objects) are not stored.
 */
public class CursorUtil {
    private static CursorUtil sInstance;

    private CursorUtil() {
    }

    public static synchronized CursorUtil getCursorUtil() {
        if (sInstance == null) {
            sInstance = new CursorUtil();
        }
        return sInstance;
    }

    /** CREATE TABLE IF NOT EXISTS table (field TYPE, ...) for the class's stored fields. */
    public String getSQLCreate(String table, Class<?> clazz) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        boolean first = true;
        for (Field field : columns(clazz)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(field.getName()).append(' ').append(sqlType(field.getType()));
        }
        return sql.append(')').toString();
    }

    /** The object's stored fields as column values, ready for SQLiteDatabase.insert. */
    public ContentValues getContentValues(Object object) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(object.getClass())) {
                String name = field.getName();
                Object value = field.get(object);
                Class<?> type = field.getType();
                if (value == null) {
                    values.putNull(name);
                } else if (type == String.class) {
                    values.put(name, (String) value);
                } else if (type == boolean.class || type == Boolean.class) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
                    values.put(name, ((Number) value).doubleValue());
                } else {
                    values.put(name, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** The cursor's first row as an object of the class, or null when it has no row; closes the cursor. */
    public <T> T convert(Class<T> clazz, Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? read(clazz, cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** Every row of the cursor as objects of the class (an empty list when none); closes the cursor. */
    public <T> List<T> converts(Class<T> clazz, Cursor cursor) {
        List<T> list = new ArrayList<T>();
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(read(clazz, cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private <T> T read(Class<T> clazz, Cursor cursor) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Field field : columns(clazz)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(object, cursor.getString(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(object, cursor.getInt(index) != 0);
                } else if (type == int.class || type == Integer.class) {
                    field.set(object, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(object, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(object, cursor.getShort(index));
                } else if (type == byte.class || type == Byte.class) {
                    field.set(object, (byte) cursor.getInt(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(object, cursor.getDouble(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(object, cursor.getFloat(index));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + clazz.getName() + " from a row", e);
        }
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : clazz.getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || sqlType(field.getType()) == null) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        return null;
    }
}
