// Working replacement of the outside library com.zongyou.library, written from the app's callers: string helpers.
package com.zongyou.library.util;

public class StringUtil {

    /** True when the text is not null and holds a non-whitespace character. */
    public static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }

    /** Masks the middle four digits of an 11-digit mobile number: 13812345678 gives 138****5678. */
    public static String mobileHide(String mobile) {
        if (mobile == null || mobile.length() != 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }
}
