package com.rennevan.applib.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands a new picture to the media scanner so the gallery lists it.
 */
public class MediaScanner {
    private Context context;

    public MediaScanner(Context context) {
        this.context = context;
    }

    public void scanFile(String path, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType}, null);
    }
}
