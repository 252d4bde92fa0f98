package com.valreria.td.mobile.files;

import java.io.File;

public class FileUtils {

    /**
     * Makes the directory with any missing parents. True when it is there afterwards, made now or
     * there already; false when it could not be made, for example where a file stands.
     */
    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.mkdirs() || dir.isDirectory();
    }
}
