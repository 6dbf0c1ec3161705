/*
 * Lets the user choose an image through PhotoUtil's photo or gallery actions, shrinks it into a
 * local file and uploads it, then shows the uploaded image or hands the result to a filter. Menu
 * clicks start those actions on worker threads, and onActivityResult records the source.
 * decodeSampledBitmap loads a downsampled, rotated bitmap, and BitmapCompressor writes it to
 * outputPath; the handler then starts the upload of that file. The fields imagePath and outputPath
 * carry state between these steps, and every loading or error display goes through the handler's
 * message codes.
 */
package com.rennevan.soft.humanrun.image;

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
import com.rennevan.applib.http.HttpCallback;
import com.rennevan.applib.image.BitmapUtil;
import com.rennevan.applib.image.ImageUtil;
import com.rennevan.applib.util.MediaScanner;
import com.rennevan.applib.util.NetUtil;
import com.rennevan.applib.util.PhotoUtil;
import com.rennevan.soft.humanrun.api.ItemApi;
import com.rennevan.soft.humanrun.base.BaseActivity;
import com.rennevan.soft.humanrun.entity.ImageInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.error.ApiErrorHandler;
import com.rennevan.soft.humanrun.menu.BottomMenu;
import com.rennevan.soft.humanrun.menu.PhotoMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImagePicker {
    /**
     * Holds the two target image views between bindViews and showResult.
     */
    private PhotoMenu photoMenu;
    private View anchorView;

    public BaseActivity activity;

    private String imagePath;  //原始图片路径
    private String outputPath; //压缩图片路径
    private MediaScanner mediaScanner;  //媒体库扫描
    /**
     * When set, it receives successful upload results in place of showResult.
     */
    private ImageInfoFilter listener;  //图片上传结果过滤器

    public ImagePicker(BaseActivity activity) {
        init(activity);
    }

    private void init(BaseActivity activity) {
        this.activity = activity;
        photoMenu = new PhotoMenu(activity);
        mediaScanner = new MediaScanner(AppContext.getContext());
    }

    public void setAnchorView(View view) {
        anchorView = view;
    }

    //绑定Views
    public void bindViews(ImageView backImage, ImageView frontImage) {
        // The views are stored in the menu before it opens, and showResult later reads them back;
        // anchorView must already be set through setAnchorView, because show positions the popup
        // against it.
        photoMenu.setBackImage(backImage);
        photoMenu.setFrontImage(frontImage);
        photoMenu.show(anchorView);
    }

    //图片上传过滤器
    public interface ImageInfoFilter {
        boolean accept(ImageInfo imageInfo);
    }

    public void setSelectVisible(boolean visible) {
        // Toggles only the btn_selectimage button; the other menu items stay as they are.
        photoMenu.getContentView().findViewById(R.id.btn_selectimage).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0)
                activity.showLoading("");

            if (msg.what == 1)
                activity.hideLoading();

            if (msg.what == 2)
                submitImage();

            if (msg.what == 3) {
                activity.hideLoading();
                activity.showToast("裁剪图片错误");
            }
        }
    };

    /**
     * Only installs the menu click handling; the menu itself opens in bindViews, and clicks do
     * nothing until this has run.
     */
    public void init() {
        showPickMenu();
    }

    @SuppressLint("DefaultLocale")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //拍照
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // imagePath was set on the worker thread in takePhoto; when no file exists there, the
            // path is cleared and nothing is processed.
            File imgFile = PhotoUtil.getFile(imagePath);
            if (imgFile != null) {
                // The original file is also handed to the media scanner, apart from the compressed
                // copy.
                scanFile();
                // A null chooseUrl makes decodeSampledBitmap open the file path directly.
                processImage(null);
            } else {
                imagePath = "";
            }
        }

        //选择图片
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            String path = PhotoUtil.getPath(activity, data);
            // The suffix is checked lowercased, so names ending in .JPG or .PNG are taken too.
            String lowerPath = path.toLowerCase();
            if (lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg") || lowerPath.endsWith(".png")) {
                imagePath = path;
                // The content URI is passed too, so the bitmap is read through the content
                // resolver, while imagePath still serves for the rotation lookup.
                processImage(data.getData().toString());
            } else {
                activity.showToast("上传图片只支持JPG/JPEG,PNG格式");
            }
        }
    }

    //处理图片
    private void processImage(final String chooseUrl) {
        // Loading is hidden again only by code 3 or by the upload callbacks. Decoding runs
        // synchronously on the calling thread, and only compression moves to the compressor's
        // thread.
        handler.sendEmptyMessage(0);

        // Each image gets a fresh output path, and submitImage later uploads whatever sits at it.
        outputPath = PhotoUtil.createOutputPath();
        Bitmap bitmap = decodeSampledBitmap(imagePath, chooseUrl);
        if (bitmap != null)
            saveCompressed(bitmap, outputPath);
        else
            handler.sendEmptyMessage(3);
    }

    //压缩并保存位图
    private void saveCompressed(Bitmap bitmap, final String path) {
        //对位图进行压缩处理
        BitmapCompressor.compressImage(bitmap, path, 150 * 1024, 800, 800, 5, new BitmapCompressor.CompressCallback() {
            @Override
            public void onCompressed(InputStream stream, String suffix) {
                //保存压缩的图片，按压缩后的字节原样写入
                try {
                    // Runs on the compressor's worker thread, so both outcomes are posted to the
                    // handler, and a write failure reports the same code as a failed compression.
                    // The compressor was asked for an 800x800 box and quality steps of 5, stopping
                    // once the output is at most 150*1024 = 153600 bytes.
                    FileOutputStream out = new FileOutputStream(path);
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = stream.read(buffer)) != -1)
                        out.write(buffer, 0, n);
                    out.close();
                    handler.sendEmptyMessage(2);
                } catch (IOException e) {
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onError(Exception ex) {
                handler.sendEmptyMessage(3);
            }
        });
    }


    //计算采样
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        // The sample size is the larger of the rounded height and width ratios, or 1 when the
        // image already fits. Example: a 4000x3000 image against 1920 gives round(3000/1920) = 2
        // and round(4000/1920) = 2, so 2; a 2200-pixel side gives round(1.15) = 1 and stays
        // unsampled.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽高中最大的比率作为inSampleSize的值
            inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    //底部菜单选择项
    private void showPickMenu() {
        photoMenu.setListener(new BottomMenu.MenuListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onItemClick(View v) {
                // The menu starts hiding before either action, so its exit animation runs while
                // the next screen opens.
                photoMenu.hide();
                if (v.getId() == R.id.btn_taskphone) {
                    takePhoto();
                } else if (v.getId() == R.id.btn_selectimage) {
                    pickFromGallery();
                }
            }

            @Override
            public void onDismissed() {
            }
        });
    }

    //拍摄照片
    private void takePhoto() {
        // Loading shows only while the worker thread creates the path and calls
        // PhotoUtil.takePhoto; the image itself comes back later through onActivityResult with
        // code 101.
        handler.sendEmptyMessage(0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // imagePath is written on this worker thread and read later on the thread that
                // receives the activity result.
                imagePath = PhotoUtil.createPhotoPath();
                PhotoUtil.takePhoto(activity, imagePath);

                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    //本地相册
    private void pickFromGallery() {
        handler.sendEmptyMessage(0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The chosen image comes back later through onActivityResult with code 102.
                PhotoUtil.pickImage(activity);
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    //提交图片
    private void submitImage() {
        // Without a network, the loading indicator is dropped and nothing is sent.
        if (NetUtil.isNetworkAvailable(activity)) {
            ItemApi.uploadImage(new File(outputPath), new HttpCallback() {
                // Reached through success with a cast result. A null result or a failed one shows
                // a message; a successful one goes to the filter when set, and otherwise to
                // showResult.
                public void onResult(Result<ImageInfo> responseResult, Response response, String body) {
                    activity.hideLoading();
                    if (responseResult != null) {
                        if (responseResult.success()) {
                            if (listener != null)
                                listener.accept(responseResult.getEntity());
                            else
                                showResult(responseResult.getEntity());
                        } else {
                            activity.showToast(responseResult.getMsg());
                        }
                    } else {
                        activity.showToast(activity.getString(R.string.error_do));
                    }
                }

                @Override
                public void failure(Request request, Response response, IOException ex) {
                    activity.hideLoading();
                    // Transport failures go to the shared error handler after loading is hidden.
                    ApiErrorHandler.handleException(activity, ex);
                }

                @Override
                public void success(Object result, Response response, String body) {
                    onResult((Result<ImageInfo>) result, response, body);
                }
            });
        } else {
            activity.hideLoading();
            activity.showToast(activity.getString(R.string.error_unnet));
        }
    }

    public void showResult(ImageInfo info) {
        activity.showToast("上传成功");

        // The full image URL is domain followed by value; it becomes the back view's tag and is
        // loaded into that view, which replaces the front view.
        photoMenu.getBackImage().setTag(info.getDomain() + info.getValue());
        if (photoMenu.getFrontImage() != null)
            photoMenu.getFrontImage().setVisibility(View.GONE);
        photoMenu.getBackImage().setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(info.getDomain() + info.getValue(), photoMenu.getBackImage());
    }

    //媒体库扫描
    private void scanFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Hands the untouched original to the media scanner with a wildcard image MIME type.
                mediaScanner.scanFile(imagePath, "image/*");
            }
        }).start();
    }

    //图片位图
    public Bitmap decodeSampledBitmap(String imagePath, String chooseUrl) {
        // Decodes in two passes because the bounds-only pass consumes the stream: the first reads
        // just the size, and the second decodes with the sample size on a reopened stream. Any
        // exception is swallowed and the bitmap so far, possibly null, is returned; processImage
        // treats null as an error.
        InputStream fis = null;
        Bitmap bitmap = null;
        Uri uri = null;
        if (!TextUtils.isEmpty(chooseUrl))
            uri = Uri.parse(chooseUrl);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 将BitmapFactory.Options的inJustDecodeBounds参数设为true并读取图片
            options.inJustDecodeBounds = true;
            // A gallery content URI takes priority; otherwise the file path is opened.
            fis = uri != null ? activity.getContentResolver()
                        .openInputStream(uri) : new FileInputStream(imagePath);
            // 将图片的输入流写入到bitmap对象
            BitmapFactory.decodeStream(fis, null, options);

            // 根据屏幕高度获取图片采样比例
            options.inSampleSize = calculateSampleSize(options, AppContext.getScreen()
                    .getHeightPixels(), AppContext.getScreen().getHeightPixels());
            // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // 将BitmapFactory.Options的inJustDecodeBounds参数设为false
            options.inJustDecodeBounds = false;

            // 重新读入流
            if (fis != null) {
                fis.close();
                fis = null;
            }
            fis = uri != null ? activity.getContentResolver()
                        .openInputStream(uri) : new FileInputStream(imagePath);

            bitmap = BitmapFactory.decodeStream(fis, null, options);

            // The rotation is read from imagePath even when the bitmap came from a URI; a nonzero
            // degree replaces the bitmap with a rotated one.
            int degree = ImageUtil.readPictureDegree(imagePath);
            if (degree != 0)
                bitmap = BitmapUtil.rotateBitmap(degree, bitmap); // 旋转图片
        } catch (Exception e) {
        } finally {
            // Closes whichever stream is still open, whether or not decoding succeeded.
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                }
        }
        return bitmap;
    }
}
