/*
 * Shrinks a bitmap to fit a bounding box, then re-encodes it at falling quality until its bytes
 * fit a size limit, all on a new worker thread. compressImage takes a ready bitmap or decodes the
 * file at path. It asks computeScaledSize for one uniform scale factor, picks JPEG or PNG from the
 * path's suffix and hands the result to the callback as an in-memory stream. Both callback methods
 * run on that worker thread, not the caller's, so receivers must post any UI work themselves.
 */
package com.rennevan.soft.humanrun.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rennevan.applib.image.BitmapUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 位图压缩
 *
 */
public class BitmapCompressor {
    /**
     * Receives either the encoded bytes with the suffix that matches the chosen format, or the
     * exception that stopped compression.
     */
    public interface CompressCallback {
        public void onCompressed(InputStream stream, String suffix);

        public void onError(Exception ex);
    }

    /**
     * minSize is a byte count, and re-encoding goes on while the output is larger than it; step is
     * the quality drop per round. outWidth and outHeight bound the scaled size, and 0 leaves that
     * side unbounded. The input bitmaps are recycled before the callback, so a caller-supplied
     * sourceBitmap must not be used afterwards.
     */
    public static void compressImage(final Bitmap sourceBitmap, final String path, final int minSize, final int outWidth, final int outHeight, final int step, final CompressCallback callback) {
        new Thread(new Runnable() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                try {
                    String lowerPath = path.toLowerCase();
                    Bitmap bitmap = sourceBitmap;
                    // When no bitmap is given, the file at path is decoded; a failed decode yields
                    // null, the following getWidth throws, and the error reaches onError.
                    if (bitmap == null)
                        bitmap = BitmapFactory.decodeStream(new FileInputStream(path));

                    float inWidth = bitmap.getWidth();
                    float inHeight = bitmap.getHeight();
                    // Only the factor at index 2 is used, and the same factor goes to both axes,
                    // so the aspect ratio is kept.
                    float scale = computeScaledSize(inWidth, inHeight, outWidth, outHeight)[2];

                    Bitmap.CompressFormat format;
                    String suffix;
                    if (lowerPath.endsWith(".jpg")) {
                        format = Bitmap.CompressFormat.JPEG;
                        suffix = ".jpg";
                    } else if (lowerPath.endsWith(".jpeg")) {
                        format = Bitmap.CompressFormat.JPEG;
                        suffix = ".jpeg";
                    } else if (lowerPath.endsWith(".png")) {
                        format = Bitmap.CompressFormat.PNG;
                        suffix = ".png";
                    } else {
                        format = Bitmap.CompressFormat.JPEG;
                        suffix = ".jpg";
                    }

                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    Bitmap scaledBitmap = bitmap;
                    if (scale != 1.0f)
                        scaledBitmap = BitmapUtil.scaleBitmap(scaledBitmap, scale, scale);
                    int quality = 100;
                    scaledBitmap.compress(format, quality, os);

                    // Each round discards the previous bytes and encodes again, and quality falls
                    // by step after every encode; with step 5 the encodes run at 100, 100, 95, 90
                    // and so on.
                    while (os.toByteArray().length > minSize) {
                        os.reset();
                        scaledBitmap.compress(format, quality, os);
                        quality -= step;
                    }

                    // With scale 1, scaledBitmap is bitmap, so the second check finds it already
                    // recycled.
                    if (!bitmap.isRecycled())
                        bitmap.recycle();
                    if (scaledBitmap != null && !scaledBitmap.isRecycled())
                        scaledBitmap.recycle();
                    // toByteArray copies the buffer, so the stream stays readable after this
                    // thread ends.
                    if (callback != null)
                        callback.onCompressed(new ByteArrayInputStream(os.toByteArray()), suffix);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any exception from decoding, scaling or encoding is printed and then
                    // reported through onError.
                    if (callback != null)
                        callback.onError(ex);
                }
            }
        }).start();
    }

    // 返回缩放后的宽、高及缩放比例
    public static float[] computeScaledSize(float inWidth, float inHeight, int outWidth, int outHeight) {
        // Fits the longer side first, then rescales if the other side still overflows; inHeight is
        // reused to carry the scaled height. Example: 1600x1200 into 800x800 gives factor 0.5,
        // width 800 and height 600, and 600 fits, so the result is {800, 600, 0.5}.
        float scaledWidth = inWidth;
        if (inHeight != 0 && inWidth != 0) {
            float factor;
            float longSide = Math.max(inWidth, inHeight);
            // For a square input longSide equals inWidth, but when outWidth is 0 the else branch
            // can still bound it by height.
            if (longSide == inWidth && outWidth != 0 && inWidth > outWidth) {
                factor = ((float) outWidth / inWidth);
                scaledWidth = Math.round(factor * inWidth);
                inHeight = Math.round(factor * inHeight);
                if (outHeight != 0 && inHeight > outHeight) {
                    factor = ((float) outHeight / inHeight);
                    scaledWidth = Math.round(scaledWidth * factor);
                    inHeight = Math.round(inHeight * factor);
                }
            } else if (longSide == inHeight && outHeight != 0 && inHeight > outHeight) {
                // Example: 1000x3000 into 800x800 gives factor 800/3000, width round(266.7) = 267
                // and height 800, so scale is 267/1000 = 0.267.
                factor = ((float) outHeight / inHeight);
                scaledWidth = Math.round(factor * inWidth);
                inHeight = Math.round(factor * inHeight);
                if (outWidth != 0 && scaledWidth > outWidth) {
                    factor = ((float) outWidth / scaledWidth);
                    scaledWidth = Math.round(scaledWidth * factor);
                    inHeight = Math.round(factor * inHeight);
                }
            }
        }
        // The factor is derived again from the rounded final width, so it reflects rounding and
        // any second rescale; an input already inside the box keeps scaledWidth equal to inWidth
        // and yields 1.
        float scale = scaledWidth / inWidth;
        return new float[]{scaledWidth, inHeight, scale <= 0 ? 1.0f : scale};
    }
}
