// Stand-in for the maker's utility library (com.ai.ipu.utils), which can't be had here.
package com.ai.ipu.utils.util;

public class IpuUtility {

    /** Fails with the message, as an unchecked exception. */
    public static void error(String message) {
        throw new RuntimeException(message);
    }
}
