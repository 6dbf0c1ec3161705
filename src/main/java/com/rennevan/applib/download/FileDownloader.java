/*
 * Downloads one URL to a file over HttpURLConnection inside an AsyncTask and reports start,
 * progress, completion, errors and cancellation to a DownloadListener. Callers set the url,
 * directory, file name and suffix, then call start, which first cancels a task that is still
 * running. Bytes are written to "<saveDir><fileId>.temp". On success that file is renamed to the
 * suffixed path; on failure or cancel it is deleted. The background download and the main-thread
 * callbacks share the fields filePath, fileId, saveDir and errorCode.
 */
package com.rennevan.applib.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.rennevan.applib.config.HttpConfig;
import com.rennevan.applib.config.PathConfig;
import com.rennevan.applib.log.Logger;
import com.rennevan.applib.phone.DensityUtil;
import com.rennevan.applib.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 文件下载类
 */
public class FileDownloader {
    private String url;
    private String saveDir;
    // saveDir + fileId: the target path without suffix, set by download
    private String filePath;
    private String fileId;
    private int timeout = HttpConfig.TIMEOUT_DOWNLOAD;
    private DownloadListener listener;
    /**
     * Kept so cancel and isDownloading can reach the current task; start replaces it.
     */
    private AsyncTask<String, Integer, Boolean> task;
    private String fileSuffix;
    // -1 none, 0 timeout, 1 file not found, 2 I/O error
    private int errorCode;

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setExtension(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public boolean isDownloading() {
        return task != null && !task.isCancelled();
    }

    /**
     * Valid only after download has run, since download joins saveDir and fileId. Example:
     * saveDir "/dl/", fileId "42", suffix ".apk" gives "/dl/42.apk".
     */
    public String getFilePath() {
        return filePath + fileSuffix;
    }

    public void setFileName(String fileId) {
        this.fileId = fileId;
    }

    public void cancel() {
        if (task != null) {
            // cancel(true) may interrupt the background thread, and AsyncTask then calls
            // onCancelled instead of onPostExecute.
            task.cancel(true);
        }
    }

    public void setDirectory(String saveDir) {
        this.saveDir = saveDir;
    }

    public void start() {
        if (isDownloading()) {
            cancel();
        }
        task = new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Removes the partial temp file so a cancelled download leaves nothing behind.
                FileUtil.delete(filePath + ".temp");
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Reset at the start of every run so an error code from a previous run is not
                // reported.
                errorCode = -1;
                if (listener != null) {
                    listener.onStart();
                }
            }

            // Success renames "<filePath>.temp" to the final path; failure deletes the temp file
            // and reports errorCode.
            private void handleResult(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    FileUtil.rename(filePath + ".temp", getFilePath());
                    if (listener != null) {
                        listener.onComplete();
                    }
                } else {
                    FileUtil.delete(filePath + ".temp");
                    if (listener != null) {
                        listener.onError(errorCode);
                    }
                }
            }

            private void handleProgress(Integer... values) {
                super.onProgressUpdate(values);
                if (listener != null) {
                    // publishProgress sends exactly one value, the percent, so only values[0] is
                    // read.
                    listener.onProgress(values[0]);
                }
            }

            protected Boolean download(String... params) {
                InputStream is = null;
                FileOutputStream fos = null;
                HttpURLConnection conn = null;
                if (TextUtils.isEmpty(fileId)) {
                    // With no name set, the current time in milliseconds becomes the file name,
                    // and it is stored back into fileId.
                    fileId = System.currentTimeMillis() + "";
                }
                if (TextUtils.isEmpty(saveDir)) {
                    // The default directory is also written back into saveDir, so later runs reuse
                    // it.
                    saveDir = FileUtil.getRootDir() + File.separator + PathConfig.downloadDir;
                }
                FileUtil.createDir(saveDir);
                // filePath is the target path without suffix; onCancelled and handleResult depend
                // on it.
                filePath = saveDir + fileId;
                // create temp dest file
                File destFile = new File(filePath + ".temp");
                // A leftover temp file from an earlier run is removed before writing starts.
                if (destFile.exists()) {
                    destFile.delete();
                }
                // Catch order matters here: SocketTimeoutException and FileNotFoundException both
                // extend IOException, so listing them first is what gives codes 0 and 1; otherwise
                // every failure would report 2.
                try {
                    destFile.createNewFile();
                    fos = new FileOutputStream(destFile);
                    URL url = new URL(params[0]);
                    conn = (HttpURLConnection) url.openConnection();
                    // From here on, the connection returned by DensityUtil.setTimeout is used.
                    conn = DensityUtil.setTimeout(conn, timeout);
                    is = conn.getInputStream();
                    // getContentLength returns -1 when the server sends no length, and that value
                    // is passed straight to getProgress.
                    int totalLength = conn.getContentLength();
                    int count = 0;
                    int length;
                    byte[] buffer = new byte[1024];

                    // After a cancel the loop keeps reading to the end of the stream but stops
                    // writing and reporting progress.
                    while ((length = is.read(buffer)) != -1) {
                        // count includes bytes read after a cancel, even though they are not
                        // written.
                        count += length;
                        if (!isCancelled()) {
                            fos.write(buffer, 0, length);
                            publishProgress(DensityUtil.getProgress(count, totalLength));
                        }
                    }
                    if (!isCancelled()) {
                        fos.flush();
                    }
                } catch (SocketTimeoutException e) {
                    Logger.error("DownLoadFileTask-doInBackground-SocketTimeoutException-e>", e);
                    errorCode = 0;
                    return false;
                } catch (FileNotFoundException e) {
                    Logger.error("DownLoadFileTask-doInBackground-FileNotFoundException-e>", e);
                    errorCode = 1;
                    return false;
                } catch (IOException e) {
                    Logger.error("DownLoadFileTask-doInBackground-IOException-e1>", e);
                    errorCode = 2;
                    return false;
                } finally {
                    // An error while closing also counts as an I/O failure, and its return false
                    // replaces the true that would otherwise follow.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (IOException e) {
                        Logger.error("DownLoadFileTask-doInBackground-IOException-e2>", e);
                        errorCode = 2;
                        return false;
                    }
                }
                // Also reached when the task was cancelled mid-stream, but AsyncTask does not
                // deliver this result to onPostExecute in that case.
                return true;
            }

            @Override
            protected Boolean doInBackground(String... params) {
                return download(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                handleResult(result);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                handleProgress(values);
            }
        };
        // The url field becomes params[0], which download reads on the background thread.
        task.execute(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public interface DownloadListener {

        void onComplete();

        void onStart();

        void onProgress(int percent);

        void onError(int errorCode);

        void onCancel();
    }
}
