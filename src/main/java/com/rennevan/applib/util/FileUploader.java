package com.rennevan.applib.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Stands in for the missing applib class of this name, the current name of the old MediaScanner
 * (scanFile(path, mime)): it hands a new picture to the media scanner so the gallery lists it.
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
