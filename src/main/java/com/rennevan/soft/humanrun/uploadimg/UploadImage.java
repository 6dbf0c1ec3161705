/*
 * Lets the user take or pick a photo, shrinks it, and uploads it as a file. The result goes to the
 * Callback, or is shown in the menu's ImageView. A tap on a PhotoMenu item starts the camera or
 * gallery through PhotoUtil. The host activity must forward its onActivityResult here, and the
 * chosen path is kept in temp_uploadImagePath between those two steps. handlerUploadImage decodes
 * the image at a reduced sample size and hands it to CompressImage, which writes
 * temp_crop_uploadImagePath. The handler then runs upload on its own thread. init() must be called
 * first, because only initBind attaches the menu's click listener.
 */
package com.rennevan.soft.humanrun.uploadimg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.humanrun.worker.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.OkHttpCallback;
import com.rennevan.applib.image.BitmapUtil;
import com.rennevan.applib.image.ImageUtil;
import com.rennevan.applib.util.MediaScanner;
import com.rennevan.applib.util.PhotoUtil;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.data.CommonData;
import com.rennevan.soft.humanrun.entity.ImageInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.popwindow.BaseBottomMenu;
import com.rennevan.soft.humanrun.popwindow.PhotoMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadImage
{
	/**
	 * These four limits are only passed on to CompressImage.compress; MAX_UPLOADSIZE works out to
	 * 150 * 1024 = 153600.
	 */
	public static final int MAX_UPLOADSIZE = 150 * 1024;
	public static final int MAX_IMAGEWIDTH = 800;
	public static final int MAX_IMAGEHEIGHT = 800;
	public static final int DIFFERENCE = 5;
	
	/**
	 * Message codes for the handler, so that background threads and compression callbacks can
	 * drive the loading dialog and the upload.
	 */
	private static final int DIALOG_FLAG_SHOW = 0;
	private static final int DIALOG_FLAG_HIDE = 1;
	private static final int DIALOG_FLAG_COMPRESS_SUCCESS = 2;
	private static final int DIALOG_FLAG_COMPRESS_ERROR = 3;
	
	/**
	 * The activity that receives onActivityResult, hosts the loading dialog and toasts, and
	 * supplies the content resolver.
	 */
	public BaseActivity mActivity;	
	private MediaScanner mMediaScanner;
	private PhotoMenu mPhotoMenu;
	/**
	 * Anchor view for the photo menu, set through setShowView before showPhotoMenu is called.
	 */
	private View vg_container;
	
	/** 临时存放上传图片路径 */
	private String temp_uploadImagePath;
	/** 临时存放剪裁的上传图片路径 */
	private String temp_crop_uploadImagePath;
	
	/**
	 * Optional; when it is null, upload falls back to uploadBySuccess.
	 */
	private Callback mCallback;
	
	public UploadImage(BaseActivity activity, Callback callback)
	{
		init(activity);
		
		mCallback = callback;
	}
	
	public UploadImage(BaseActivity activity)
	{
		init(activity);
	}
	
	private void init(BaseActivity activity)
	{
		mActivity = activity;
		mPhotoMenu = new PhotoMenu(activity);
		mMediaScanner = new MediaScanner(activity);
	}
	
	public void setShowView(View view)
	{
		vg_container = view;
	}
	
	/**
	 * Must be called before the menu is used, or its item taps do nothing.
	 */
	public void init()
	{
		initBind();
	}

	private void initBind()
	{
		mPhotoMenu.setListener(new BaseBottomMenu.OnListener()
		{
			@Override
			public void show()
			{
			}
			
			@Override
			public void itemClick(View v)
			{
				// The menu is hidden before the camera or gallery activity is launched.
				mPhotoMenu.hide();
				
				if(v.getId() == R.id.btn_taskphone)
				{
					takePhoto();
				}
				else if(v.getId() == R.id.btn_selectimage)
				{
					selectImage();
				}
			}

			@Override
			public void hide()
			{
			}
		});
		
	}

	public static interface Callback
	{
		/**
		 * upload ignores the returned boolean.
		 */
		public boolean success(ImageInfo data);
	}
	
	/**
	 * The views stored here are read back by uploadBySuccess after a successful upload, so each
	 * call redirects where the next result is shown.
	 */
	public void showPhotoMenu(ImageView iv_img, ImageView iv_img_def)
	{
		mPhotoMenu.setImageView(iv_img);
		mPhotoMenu.setImageViewDef(iv_img_def);
		mPhotoMenu.show(vg_container);
	}
	
	public void setSelectedLocal(boolean show)
	{
		// Hides or shows the gallery button, leaving only the camera button when show is false.
		mPhotoMenu.getContentView().findViewById(R.id.btn_selectimage).setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	private void takePhoto()
	{
		// The loading dialog covers path creation and the camera launch, and is hidden once
		// takePhoto returns.
		handler.sendEmptyMessage(DIALOG_FLAG_SHOW);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The path is written on this worker thread and read later by onActivityResult for
				// request 101.
				temp_uploadImagePath = PhotoUtil.createPhotoPath();
				PhotoUtil.takePhoto(mActivity, temp_uploadImagePath);
				handler.sendEmptyMessage(DIALOG_FLAG_HIDE);
			}
		}).start();
	}
	
	private void selectImage()
	{
		handler.sendEmptyMessage(DIALOG_FLAG_SHOW);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				PhotoUtil.pickImage(mActivity);
				handler.sendEmptyMessage(DIALOG_FLAG_HIDE);
			}
		}).start();
	}
	
	@SuppressLint("DefaultLocale") 
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// 101: 拍照返回, 102: 相册选图返回
		if(requestCode == 101 && resultCode == Activity.RESULT_OK)
		{
			File file = PhotoUtil.getFile(temp_uploadImagePath);
			if(file != null)
			{
				scanFile();
				// A null uri makes decoding depend only on the saved camera file path.
				handlerUploadImage(null);
			}
			else
			{
				// A missing camera file clears the saved path, so no upload starts.
				temp_uploadImagePath = "";
			}
		}
		else if(requestCode == 102 && resultCode == Activity.RESULT_OK)
		{
			// Only the suffix check is lowercased, so it is case-insensitive; the path is stored and
			// decoded as it is.
			final String path = PhotoUtil.getPath(mActivity, intent);
			final String lowerPath = path.toLowerCase();
			if(lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg") || lowerPath.endsWith(".png"))
			{
				temp_uploadImagePath = path;
				// The content uri is passed along as a fallback in case the returned path cannot
				// be read.
				handlerUploadImage(intent.getData().toString());
			}
			else
			{
				mActivity.showToast("上传图片只支持JPG/JPEG,PNG格式");
			}
		}
	}
	
	private void handlerUploadImage(String uriPath)
	{
		handler.sendEmptyMessage(DIALOG_FLAG_SHOW);
		
		// A new output path is created for each upload, and upload later reads it from the field.
		temp_crop_uploadImagePath = PhotoUtil.createOutputPath();
		
		// Compression runs only if decoding produced a bitmap; otherwise the dialog is hidden with
		// an error.
		Bitmap bitmap = getCompressBitmap(temp_uploadImagePath, uriPath);
		if(bitmap != null) compress(bitmap, temp_crop_uploadImagePath);
		else handler.sendEmptyMessage(DIALOG_FLAG_COMPRESS_ERROR);
	}
	
	/**
	 * Decodes in two passes. The first pass reads only the image size, and the second decodes at a
	 * reduced sample size. Each pass reads the file when it can be read, else the uri. Any exception
	 * makes this return null.
	 */
	public Bitmap getCompressBitmap(String sourceFilePath, String uriPath)
	{
		Bitmap resultBitmap = null;
		InputStream ipStream = null;
		Uri sourceUri = null;
		
		if(!TextUtils.isEmpty(uriPath)) sourceUri = Uri.parse(uriPath);
		
        try
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            
            // The local file is preferred, and the uri is opened only if the file cannot be read.
            if(ipStream == null && new File(sourceFilePath).canRead())
			{
				ipStream = new FileInputStream(sourceFilePath);
			}
            
            if(ipStream == null && sourceUri != null)
            {
            	ipStream = mActivity.getContentResolver().openInputStream(sourceUri);
            }
            // In this bounds-only pass, outWidth and outHeight are filled in without allocating a
            // bitmap.
            BitmapFactory.decodeStream(ipStream, null, opts);

            // 按屏幕高度计算采样比例
            opts.inSampleSize = calculateInSampleSize(opts, AppContext.getScreen().getHeightPixels(), AppContext.getScreen().getHeightPixels());
            // RGB_565 uses two bytes per pixel and drops alpha, which halves memory compared with
            // ARGB_8888.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inJustDecodeBounds = false;
            
            // The bounds pass has consumed the stream, so it is closed and reopened for the real
            // decode.
            if(ipStream != null)
            {
            	ipStream.close();
            	ipStream = null;
            }

            if(ipStream == null && new File(sourceFilePath).canRead())
			{
				ipStream = new FileInputStream(sourceFilePath);
			}
            if(ipStream == null && sourceUri != null)
            {
            	ipStream = mActivity.getContentResolver().openInputStream(sourceUri);
            }

            resultBitmap = BitmapFactory.decodeStream(ipStream, null, opts);
            
            //sdcard可能存在旋转;
            int degree = ImageUtil.readPictureDegree(sourceFilePath);
            if(degree != 0)
            {
            	// The degree is read from sourceFilePath only, even when the pixels came from the
            	// uri.
            	resultBitmap = BitmapUtil.rotateBitmap(degree, resultBitmap);
            }
        }
        catch(Exception e)
        {
        }
        finally
        {
			if(ipStream != null)
			{
				try
				{
					ipStream.close();
				}
				catch(IOException e)
				{
				}
			}
        }
        
        return resultBitmap;
	}
	
	/**
	 * 此方法用来判断读取照片的取样比例
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// 源图片的高度和宽度
		int height = options.outHeight;
		int width = options.outWidth;
		// An image no larger than the limits keeps sample size 1, so it is decoded at full size.
		int inSampleSize = 1;
		if(height > reqHeight || width > reqWidth)
		{
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中较大的比率作为inSampleSize的值
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

	private void compress(Bitmap croppedImage, final String cropFilePath)
	{
		// The compressed bytes are written as they are to cropFilePath. The success message then
		// starts the upload on the handler's thread.
		CompressImage.compress(croppedImage, cropFilePath, MAX_UPLOADSIZE, MAX_IMAGEWIDTH, MAX_IMAGEHEIGHT, DIFFERENCE, new CompressImage.Callback()
		{
			@Override
			public void success(InputStream is, String suffix)
			{
				//保存新的图片
				try
				{
					FileOutputStream fos = new FileOutputStream(cropFilePath);
					byte[] buffer = new byte[4096];
					int n;
					while((n = is.read(buffer)) != -1)
					{
						fos.write(buffer, 0, n);
					}
					fos.close();
					handler.sendEmptyMessage(DIALOG_FLAG_COMPRESS_SUCCESS);
				}
				catch(IOException e)
				{
					handler.sendEmptyMessage(DIALOG_FLAG_COMPRESS_ERROR);
				}
			}
			
			@Override
			public void failed(Exception e)
			{
				handler.sendEmptyMessage(DIALOG_FLAG_COMPRESS_ERROR);
			}
		});
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == DIALOG_FLAG_SHOW)
			{
				mActivity.showLoading("");
			}
			else if(msg.what == DIALOG_FLAG_HIDE)
			{
				mActivity.dismissLoading();
			}
			else if(msg.what == DIALOG_FLAG_COMPRESS_SUCCESS)
			{
				// The loading dialog stays up through the upload, and the upload callbacks dismiss
				// it.
				upload();
			}
			else if(msg.what == DIALOG_FLAG_COMPRESS_ERROR)
			{
				mActivity.dismissLoading();
				mActivity.showToast("裁剪图片错误");
			}
		}
	};
	
	/**
	 * Every branch dismisses the loading dialog that handlerUploadImage opened.
	 */
	private void upload()
	{
		if(NetUtil.isNetworkAvailable(mActivity))
		{
			CommonData.uploadImage(new File(temp_crop_uploadImagePath), new OkHttpCallback<Result<ImageInfo>>()
			{
				@Override
				public void success(Result<ImageInfo> data, Response rep,
						String content)
				{
					mActivity.dismissLoading();
					if(data != null)
					{
						if(data.success())
						{
							if(mCallback != null)
							{
								// If a Callback was supplied, it fully replaces the default
								// display in uploadBySuccess.
								mCallback.success(data.getEntity());
							}
							else
							{
								uploadBySuccess(data.getEntity());
							}
						}
						else
						{
							mActivity.showToast(data.getMsg());
						}
					}
					else
					{
						// A null parsed result gets the generic error string rather than a server
						// message.
						mActivity.showToast(mActivity.getString(R.string.error_do));
					}
				}

				@Override
				public void failure(Request req, Response rep, IOException e)
				{
					mActivity.dismissLoading();
					ApiErrorHandler.handleException(mActivity, e);
				}
			});
		}
		else
		{
			mActivity.dismissLoading();
			mActivity.showToast(mActivity.getString(R.string.error_unnet));
		}
	}
	
	public void uploadBySuccess(ImageInfo data)
	{
		mActivity.showToast("上传成功");
		
		// The full image URL is domain plus value. It is stored as the view's tag so that the
		// caller can read it back, for example when submitting a form.
		mPhotoMenu.getImageView().setTag(data.getDomain()+data.getValue());
		if(mPhotoMenu.getImageViewDef() != null)
		{
			// The placeholder view is optional and is hidden only when one was supplied to
			// showPhotoMenu.
			mPhotoMenu.getImageViewDef().setVisibility(View.GONE);
		}
		mPhotoMenu.getImageView().setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(data.getDomain()+data.getValue(), mPhotoMenu.getImageView());
	}
	
	private void scanFile()
	{
		// Scanning runs off the UI thread. The path is read from the field when the thread runs,
		// not when it is started.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				mMediaScanner.scanFile(temp_uploadImagePath, "image/*");
			}
		}).start();
	}
}
