// Stand-in for the zlw recorder library's FileUtils: the two helpers the app uses.
package com.zlw.main.recorderlib.utils;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class FileUtils {

    public static boolean createOrExistsDir(String dirPath) {
        if (dirPath == null || dirPath.trim().isEmpty()) {
            return false;
        }
        File dir = new File(dirPath);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    public static String getNowString(DateFormat format) {
        return format.format(new Date());
    }
}
