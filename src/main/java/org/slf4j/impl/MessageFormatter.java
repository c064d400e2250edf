/*
 * Thin wrappers over SLF4J's helper formatter that keep only the formatted text and drop the
 * throwable its result may also carry.
 */
package org.slf4j.impl;

/**
 * SLF4J's formatting ("{}" placeholders) as text, for AndroidLogger.
 */
final class MessageFormatter {
    static String format(String format, Object arg1, Object arg2) {
        return org.slf4j.helpers.MessageFormatter.format(format, arg1, arg2).getMessage();
    }

    static String arrayFormat(String format, Object[] args) {
        return org.slf4j.helpers.MessageFormatter.arrayFormat(format, args).getMessage();
    }
}
