/*
 * Formats the message with String.format and throws it as an IllegalArgumentException, so a call
 * never returns normally.
 */
package co.calribex.webapp.db.okHttpUtils.utils;

/**
 * 针对utils所有的异常
 * 统一调用，抛出参数异常
 */

public class Exceptions {
    public static void illegalArgument(String msg, Object... params) {
        throw new IllegalArgumentException(String.format(msg, params));
    }
}
