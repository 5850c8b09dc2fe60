// Stands in for lib_base's NumberUtils: amounts shown with two decimals.
package com.wareroom.lib_base.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberUtils {
    /** "12.345" → "12.35"; empty or not a number → "0.00". */
    public static String numberScale(String value) {
        return toDecimal(value).toPlainString();
    }

    /** "1234.5" → "1,234.50"; empty or not a number → "0.00". */
    public static String formatMoney(String value) {
        return new DecimalFormat("#,##0.00").format(toDecimal(value));
    }

    private static BigDecimal toDecimal(String value) {
        BigDecimal decimal;
        try {
            decimal = new BigDecimal(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            decimal = BigDecimal.ZERO;
        }
        return decimal.setScale(2, RoundingMode.HALF_UP);
    }
}
