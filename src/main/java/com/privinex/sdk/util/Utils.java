/*
 * Static helpers shared by the SDK: a prefixed log tag and a date re-formatter.
 */
package com.privinex.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

    /**
     * @return the log tag for a class of the SDK, for example "Privinex:HistoryFragment"
     */
    public static String tagFor(String className) {
        return "Privinex:" + className;
    }

    /**
     * Reads the date with one pattern and writes it with another. A date that does not match the
     * first pattern is returned as it is.
     */
    public static String formatDate(String date, String fromPattern, String toPattern) {
        // null returns an empty string and never reaches the parser.
        if (date == null) {
            return "";
        }
        try {
            // New formatters are built on every call because SimpleDateFormat instances are not
            // thread-safe; Locale.US keeps parsing and output independent of the device language.
            SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.US);
            SimpleDateFormat to = new SimpleDateFormat(toPattern, Locale.US);
            return to.format(from.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
