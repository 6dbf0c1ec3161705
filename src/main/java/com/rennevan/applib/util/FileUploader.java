package com.rennevan.applib.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands a new picture to the media scanner so the gallery lists it.
 * Nothing is sent to a server.
 */
public class FileUploader {
    private Context context;

    public FileUploader(Context context) {
        this.context = context;
    }

    public void upload(String path, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType}, null);
    }
}
