/*
 * Shrinks an image to fit pixel limits and a byte budget off the calling thread. compress decodes
 * the file when no Bitmap is given, uses handlerImageWH to pick one scale factor that keeps the
 * aspect ratio, then re-encodes at falling quality until the output is no larger than maxSize
 * bytes. The result or the exception is delivered through Callback on the worker thread, not the
 * caller's thread.
 */
package com.rennevan.soft.humanrun.uploadimg;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rennevan.applib.image.BitmapUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class CompressImage {

	public interface Callback {
		/**
		 * suffix is the extension chosen from the source path, including its leading dot.
		 */
		void success(InputStream is, String suffix);

		void failed(Exception e);
	}

	public static void compress(final Bitmap sourceBitmap,
			final String srcFile, final int maxSize, final int maxWidth,
			final int maxHeight, final int difference, final Callback callback) {
		new Thread(new Runnable() {

			@SuppressLint("DefaultLocale")
			@Override
			public void run() {
				try {

					// srcFile must be non-null even when a Bitmap is passed, because its lowercase
					// extension picks the output format; a null path ends in failed.
					String temp_srcFile = srcFile.toLowerCase();
					Bitmap bitmap = sourceBitmap;
					if (bitmap == null) {
						bitmap = BitmapFactory
								.decodeStream(new FileInputStream(temp_srcFile));
					}
					float[] size = handlerImageWH(bitmap.getWidth(),
							bitmap.getHeight(), maxWidth, maxHeight);
					float scale = size[2];
					String suffix = ".jpg";
					Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
					// Only .png keeps PNG; .jpg, .jpeg and any other extension are encoded as
					// JPEG, with unknown ones reported as .jpg.
					if (temp_srcFile.endsWith(".jpg")) {
						suffix = ".jpg";
						format = Bitmap.CompressFormat.JPEG;
					} else if (temp_srcFile.endsWith(".jpeg")) {
						suffix = ".jpeg";
						format = Bitmap.CompressFormat.JPEG;
					} else if (temp_srcFile.endsWith(".png")) {
						suffix = ".png";
						format = Bitmap.CompressFormat.PNG;
					} else {
						suffix = ".jpg";
						format = Bitmap.CompressFormat.JPEG;
					}

					Bitmap bitmap_scale = bitmap;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// A scale of exactly 1 means no limit was exceeded, and the original bitmap is
					// encoded as is.
					if (scale != 1) {
						bitmap_scale = BitmapUtil.scaleBitmap(bitmap, scale, scale);
					}
					int quality = 100;
					bitmap_scale.compress(format, quality, baos);
					// Each pass re-encodes from the same scaled bitmap, so quality drops by
					// difference per pass without compounding JPEG loss.
					while (baos.toByteArray().length > maxSize) {
						baos.reset();
						bitmap_scale.compress(format, quality, baos);
						quality -= difference;
					}
					// Both bitmaps are recycled, including a sourceBitmap from the caller, who
					// must not use it afterwards; when no scaling happened both names point at one
					// bitmap, and the isRecycled check prevents a second recycle.
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
					if (bitmap_scale != null && !bitmap_scale.isRecycled()) {
						bitmap_scale.recycle();
					}
					if (callback != null) {
						callback.success(new ByteArrayInputStream(
								baos.toByteArray()), suffix);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.failed(e);
					}
				}
			}
		}).start();
	}

	/**
	 * Returns {newWidth, newHeight, scale}. Example: 4000x3000 with limits 1000x1000 takes the
	 * width branch, scale 1000/4000 = 0.25, giving {1000, 750, 0.25}; 750 fits the height limit,
	 * so no second pass runs.
	 */
	public static float[] handlerImageWH(float srcWidth, float srcHeight,
			int maxWidth, int maxHeight) {
		float width = srcWidth;
		float height = srcHeight;
		// 如果超出规定的maxWidth/maxHeight且均设置了值，则处理最大宽度
		if (srcHeight != 0 && srcWidth != 0) {
			float maxImageSize = Math.max(srcWidth, srcHeight);
			// A limit of 0 means unset. For a square image both conditions can match; the width
			// branch runs first, and the height branch runs only when maxWidth is 0 or not
			// exceeded.
			if (maxImageSize == srcWidth && maxWidth != 0 && srcWidth > maxWidth) {
				float scale = maxWidth / srcWidth;
				width = Math.round(scale * srcWidth);
				height = Math.round(scale * srcHeight);

				// If the other side still exceeds its limit after the first pass, the rounded size
				// is scaled again so both limits hold.
				if (maxHeight != 0 && height > maxHeight) {
					scale = maxHeight / height;
					width = Math.round(scale * width);
					height = Math.round(scale * height);
				}
			} else if (maxImageSize == srcHeight && maxHeight != 0
					&& srcHeight > maxHeight) {
				float scale = maxHeight / srcHeight;
				width = Math.round(scale * srcWidth);
				height = Math.round(scale * srcHeight);

				// Example: 3000x4000 with limits 1000x500 takes the height branch, scale 500/4000
				// = 0.125, giving 375x500; 375 is within 1000, so this second pass is skipped.
				if (maxWidth != 0 && width > maxWidth) {
					scale = maxWidth / width;
					width = Math.round(scale * width);
					height = Math.round(scale * height);
				}
			}
		}
		// The scale is recomputed from the final width so it covers both passes; with no resizing
		// it is 1.
		float newScale = width / srcWidth;
		float scale = newScale <= 0 ? 1 : newScale;
		return new float[] { width, height, scale };
	}

}
