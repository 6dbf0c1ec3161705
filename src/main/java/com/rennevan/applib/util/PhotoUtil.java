package com.rennevan.applib.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.rennevan.applib.config.PathConfig;

import java.io.File;

/**
 * Photos: camera (request 101) and gallery (request 102)
 * intents, and the paths of the taken and compressed pictures.
 */
public class PhotoUtil {

    /**
     * The file at the path, or null when there is none.
     */
    public static File getFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    /**
     * The file path of the picture the gallery returned.
     */
    public static String getPath(Activity activity, Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return "";
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = "";
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * A new path for a compressed copy, in the upload image folder.
     */
    public static String createOutputPath() {
        return FileUtil.openDir(FileUtil.getRootPath() + File.separator + PathConfig.uploadImageDir)
                + File.separator + System.currentTimeMillis() + ".jpg";
    }

    /**
     * A new path for a camera picture, in the photo folder.
     */
    public static String createPhotoPath() {
        return FileUtil.openDir(FileUtil.getRootPath() + File.separator + PathConfig.photoDir)
                + File.separator + System.currentTimeMillis() + ".jpg";
    }

    public static void takePhoto(Activity activity, String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        activity.startActivityForResult(intent, 101);
    }

    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 102);
    }
}
