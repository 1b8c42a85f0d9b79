/*
 * Formats byte counts for display, and reads a file's size, creating the file empty when it is
 * missing.
 */
package com.rennovex.andisplay.android.network2;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils {

    static final String PIC_PATH = Environment.getExternalStorageDirectory()
            + File.separator + "socketDemo/";

    /**
     * 单位换算
     */
    public static String formatSize(long size) {
        // Zero and negative sizes give "0KB". Larger values take the first unit the size fits
        // under, with two decimals: 1536 becomes "1.50K" and 512 becomes "512.00B".
        if (size <= 0) {
            return "0KB";
        }
        DecimalFormat format = new DecimalFormat("#.00");
        String filesize = "";
        if (size < 1024) {
            filesize = format.format((double) size / 1) + "B";
        } else if (size < 1024 * 1024) {
            filesize = format.format((double) size / 1024) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            filesize = format.format((double) size / (1024 * 1024)) + "M";
        } else {
            filesize = format.format((double) size / (1024 * 1024 * 1024)) + "G";
        }
        return filesize;
    }

    /**
     * 获取文件大小，文件不存在时创建空文件
     */
    public static long ensureFileSize(File file) throws IOException {
        // An existing file's size comes from available() on a fresh stream, which is closed in
        // finally. A missing file is created empty, and 0 is returned whether or not creation
        // succeeded.
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        } else {
            file.createNewFile();
        }
        return size;
    }

}
