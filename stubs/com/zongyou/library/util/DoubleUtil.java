// Working replacement of the outside library com.zongyou.library, written from the app's callers: exact decimal arithmetic for money.
package com.zongyou.library.util;

import java.math.BigDecimal;

/** Works on the decimal text of each value, so 0.1 + 0.2 gives 0.3 and not 0.30000000000000004. */
public class DoubleUtil {

    public static double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
