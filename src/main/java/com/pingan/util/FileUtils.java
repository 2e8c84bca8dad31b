/*
 * Builds the app's file locations under the app-specific external files directory. createImageFile
 * first makes sure the image folder exists through ensureDir, then creates a new, uniquely named
 * empty JPEG in it. getDownloadDir only names the download folder and does not create it.
 */
package com.pingan.util;

import android.content.Context;

import com.pingan.common.config.SystemConstant;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用文件目录：照片在 外部文件目录/cyy，下载在 外部文件目录/cyy/download（文件提供者的路径覆盖这两处）
 */
public class FileUtils {

    /**
     * 新建一个照片文件，失败时返回 null
     */
    public static File createImageFile(Context context) {
        File baseDir = context.getExternalFilesDir(null);
        // External storage can be unavailable, and then there is no base directory, so no file can
        // be made.
        if (baseDir == null) {
            return null;
        }
        File dir = new File(baseDir, SystemConstant.IMAGE_DIR);
        if (!ensureDir(dir.getAbsolutePath())) {
            return null;
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        try {
            // createTempFile puts random digits between the timestamp prefix and .jpg and creates
            // the empty file, so two calls in the same second still get distinct files.
            return File.createTempFile(name, ".jpg", dir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File getDownloadDir(Context context) {
        return new File(context.getExternalFilesDir(null), SystemConstant.DOWNLOAD_DIR);
    }

    /**
     * 目录存在或创建成功时返回 true
     */
    public static boolean ensureDir(String path) {
        File dir = new File(path);
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists.
        return dir.isDirectory() || dir.mkdirs();
    }
}
