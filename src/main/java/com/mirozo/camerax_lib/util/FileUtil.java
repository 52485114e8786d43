package com.mirozo.camerax_lib.util;

import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * File helpers for saving downloads into the shared storage folders.
 */
public class FileUtil {

    /**
     * MIME type from the file name's extension, e.g. "a.jpg" gives "image/jpeg"; an unknown or
     * missing extension gives "application/octet-stream".
     */
    public static String getMIMEType(String fileName) {
        String type = null;
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0 && dot < fileName.length() - 1) {
            String ext = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
            switch (ext) {
                case "jpg":
                case "jpeg":
                    type = "image/jpeg";
                    break;
                case "png":
                    type = "image/png";
                    break;
                case "gif":
                    type = "image/gif";
                    break;
                case "mp4":
                    type = "video/mp4";
                    break;
                case "mp3":
                    type = "audio/mpeg";
                    break;
                case "wav":
                    type = "audio/x-wav";
                    break;
                case "apk":
                    type = "application/vnd.android.package-archive";
                    break;
                default:
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    break;
            }
        }
        return TextUtils.isEmpty(type) ? "application/octet-stream" : type;
    }

    /**
     * Path of the shared public folder for envDir (an Environment.DIRECTORY_* name), as used
     * before Android 10's scoped storage.
     */
    public static String getPublicDiskFileDirAndroid9(String envDir) {
        return Environment.getExternalStoragePublicDirectory(envDir).getAbsolutePath();
    }
}
