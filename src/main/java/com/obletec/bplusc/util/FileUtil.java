package com.obletec.bplusc.util;

import java.io.File;

/**
 * Checks on local files.
 */
public class FileUtil {

    /** True when path names an existing file or directory; false for null. */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** True when the backup image folder holds a file of this name. */
    public static boolean existsInBackup(String name) {
        return exists("/data/data/com.norsavio.client/bak_image/" + name);
    }
}
