// Working replacement of the outside library com.zongyou.library, written from the app's callers: number formatting.
package com.zongyou.library.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

    /** Two decimals, rounded half up: 12.345 gives "12.35", 3 gives "3.00". */
    public static String formatDecimal2(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
