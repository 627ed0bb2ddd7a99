/*
 * Static string checks that pass their argument straight to the CheckUtils method of the same name
 * and return its answer unchanged.
 */
package co.calribex.webapp.common.utils;

/**
 * String checks; the same rules as CheckUtils.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return CheckUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return CheckUtils.isNotEmpty(s);
    }

    public static boolean isNull(String s) {
        return CheckUtils.isNull(s);
    }

    public static boolean isNotNull(String s) {
        return CheckUtils.isNotNull(s);
    }

    public static boolean isPhoneNumber(String s) {
        return CheckUtils.isPhoneNumber(s);
    }
}
