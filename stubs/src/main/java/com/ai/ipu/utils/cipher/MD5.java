// Stand-in for the maker's utility library (com.ai.ipu.utils), which can't be had here.
package com.ai.ipu.utils.cipher;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {

    /** The MD5 digest of the text's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String hexdigest3(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
