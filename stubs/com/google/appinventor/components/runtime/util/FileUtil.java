// Stand-in for App Inventor's component runtime, the host that loads the extension: only what the extension calls.
package com.google.appinventor.components.runtime.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileUtil {
    private FileUtil() {
    }

    /** Writes the whole stream into the file, replacing it, closes the stream and returns the path. */
    public static String writeStreamToFile(InputStream in, String filePath) throws IOException {
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        try (InputStream stream = in) {
            Files.copy(stream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return filePath;
    }
}
