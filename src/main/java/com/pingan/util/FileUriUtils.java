package com.pingan.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.pingan.log.Logger;

import java.io.File;

public class FileUriUtils {

	/**
	 * 获取文件的Uri，兼容7.0的版本
	 * @param context
	 * @param file
	 * @return
	 */
	public static Uri getFileUri(Context context, File file) {
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			String fileprovider = "com.pingan.fileprovider";
			Logger.log("file provider:" + fileprovider);
            photoUri = FileProvider.getUriForFile(context, fileprovider, file);
        } else {
            photoUri = Uri.parse("file://" + file.getAbsolutePath());
        }
        return photoUri;
	}

}
