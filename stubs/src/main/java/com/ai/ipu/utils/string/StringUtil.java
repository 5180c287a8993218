// Stand-in for the maker's utility library (com.ai.ipu.utils), which can't be had here.
package com.ai.ipu.utils.string;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** Removes tabs and line breaks, and keeps spaces, so xml stays parseable; null stays null. */
    public static String replaceBlank(String text) {
        return text == null ? null : text.replaceAll("[\t\r\n]", "");
    }
}
