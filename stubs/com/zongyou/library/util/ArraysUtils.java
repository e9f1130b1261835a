// Working replacement of the outside library com.zongyou.library, written from the app's callers: collection checks.
package com.zongyou.library.util;

import java.util.Collection;

public class ArraysUtils {

    /** True for a null or empty collection. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
