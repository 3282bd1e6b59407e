/*
 * Formats prices with two decimals through a shared, lazily created instance.
 */
package com.daltedor.sdg2c.utils;

import java.text.DecimalFormat;

public class NumberUtils {
    public static NumberUtils instance;

    private NumberUtils() {
    }

    public static synchronized NumberUtils getInstance() {
        if (instance == null) {
            instance = new NumberUtils();
        }
        return instance;
    }

    /**
     * Two decimals, e.g. 12.5 gives "12.50" and 3 gives "3.00".
     */
    public String formatPrice(double price) {
        // DecimalFormat rounds half-even by default and uses the default locale's decimal
        // separator.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(price);
    }
}
