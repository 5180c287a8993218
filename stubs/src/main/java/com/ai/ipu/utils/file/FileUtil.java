// Stand-in for the maker's utility library (com.ai.ipu.utils), which can't be had here.
package com.ai.ipu.utils.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileUtil {

    /** Reads the stream as UTF-8 text; a null stream gives null. */
    public static String readFile(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Writes the stream to the file, replacing it and creating its folders. */
    public static void writeFile(InputStream in, String fileName) throws IOException {
        Path path = Paths.get(fileName).toAbsolutePath();
        Files.createDirectories(path.getParent());
        Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
    }
}
