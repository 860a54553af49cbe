/*
 * Parses trimmed decimal text; failures give 0, so " 42 " gives 42 but "4.2" gives 0, the same as
 * "0".
 */
package com.common.util;

/** Lenient number reading of the schedule's attributes. */
public class IntParser {

    /** The trimmed text as an int; 0 for null or text that is not a number. */
    public static int parseNumber(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
