/*
 * Helpers for photos: one reads the EXIF rotation in degrees and the other writes a Bitmap to a
 * file.
 */
package com.rennevan.applib.image;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.rennevan.applib.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * Returns 90, 180 or 270 for the matching EXIF rotations. Undefined, normal and mirrored
	 * orientations, and files that can't be read, give 0.
	 */
	public static int readPictureDegree(String file) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(file);

			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}

		} catch (IOException e) {
			Logger.error("ImageUtil-readPictureDegree-IOException-e>", e);
		}

		return degree;
	}
	
	/**
	 * After the stream is closed, the bitmap is recycled, so the caller must not use it afterward.
	 * If the file can't be opened or closed, the bitmap is left intact and false is returned.
	 * Quality 100 is ignored by lossless formats such as PNG.
	 */
	public static boolean saveBitmap(Bitmap bitmap,String path,Bitmap.CompressFormat format){
		boolean flag = false;
		
		File file = new File(path);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			try {
				if (bitmap.compress(format, 100, fos)) {
					fos.flush();
				}
			} finally {
				fos.close();
			}
			flag = true;
			
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			
		} catch (FileNotFoundException e) {
			Logger.error("ImageUtil-saveImage-FileNotFoundException-e>", e);
		} catch (IOException e) {
			Logger.error("ImageUtil-saveImage-IOException-e>", e);
		}
		
		return flag;
	}

}
