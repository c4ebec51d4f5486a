package com.welvavan.sdk.framework.base.utils;

import java.io.File;

public class UtilsFile {

    /**
     * False when nothing was deleted, e.g. the file does not exist.
     */
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
