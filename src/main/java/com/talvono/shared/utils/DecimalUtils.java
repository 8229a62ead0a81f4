/*
 * Formats a double with at most two decimals and drops trailing zeros, so 3.14159 gives "3.14" and
 * 2.0 gives "2". DecimalFormat rounds HALF_EVEN by default and uses the default locale's decimal
 * separator.
 */
package com.talvono.shared.utils;

import java.text.DecimalFormat;

public final class DecimalUtils {
    private DecimalUtils() {}

    public static String roundTo2Decimals(double d){
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return twoDForm.format(d);
    }
}
