package co.calribex.webapp.common.utils;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic on doubles.
 */
public class DoubleUtils {

    /**
     * a + b computed in decimal, so 0.1 + 0.2 gives 0.3.
     */
    public static double add(double a, double b) {
        return new BigDecimal(Double.toString(a)).add(new BigDecimal(Double.toString(b))).doubleValue();
    }
}
