/*
 * Downloads an image from the given URL on a background thread and saves it as a JPEG at quality
 * 100 in shared storage. It then shows a SaveImageDialog with a saved or failed message.
 * doInBackground stores the outcome in _saveImage, which onPostExecute reads on the main thread;
 * the Long result is always 0. Below Android Q the file goes into an images folder under the
 * external storage root and is passed to the media scanner. From Q on, a MediaStore entry is
 * inserted and written through its file descriptor. The execute parameters are not read.
 */
package com.renralia.joshige.tenka.en.task;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.dialog.alert.SaveImageDialog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SaveImageAsyncTask extends AsyncTask<String, Integer, Long> {

    String _dlImageUrl;
    Activity _mContext;
    /**
     * Set only in doInBackground and false until then.
     */
    boolean _saveImage;

    public SaveImageAsyncTask(Activity mContext, String dlImageUrl) {
        _dlImageUrl = dlImageUrl;
        _mContext = mContext;
    }

    @Override
    protected Long doInBackground(String... params) {
        _saveImage = saveImage();
        return 0l;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(Long result) {
        String message = null;
        if (_saveImage) {
            message = _mContext.getString(R.string.image_saved_message);
        } else {
            message = _mContext.getString(R.string.image_failed_message);
        }

        SaveImageDialog saveImageDialog = new SaveImageDialog(_mContext, message);
        saveImageDialog.show();
    }

    private boolean saveImage() {
        boolean isSuccess = false;
        try {
            // A null bitmap (failed download) gives a failed result before any file or media entry
            // is made.
            Bitmap bitmapImage = getBitmapImage();
            // Storage must be in the MEDIA_MOUNTED state; otherwise nothing is written and the
            // result stays false.
            if (bitmapImage != null && sdcardWriteReady()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // mkdir creates only this last folder and its result is unchecked; if the
                    // folder is missing, the stream below throws and the save is reported as
                    // failed.
                    File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/images/");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // The name is the current time in milliseconds plus .jpg.
                    String filePath = dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                    FileOutputStream out = new FileOutputStream(filePath);
                    bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();

                    // With a null callback, the scan runs on its own and does not hold back the
                    // success flag.
                    MediaScannerConnection.scanFile(
                            _mContext.getApplicationContext(),
                            new String[]{filePath},
                            new String[]{"image/jpeg"},
                            null);
                } else {
                    ContentValues imageContentValues = new ContentValues();
                    imageContentValues.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
                    imageContentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                    Uri contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                    ContentResolver resolver = App.getInstance().getContentResolver();
                    // The gallery entry is created first; its Uri is then opened for writing, and
                    // the JPEG is written through that descriptor.
                    Uri imageUri = resolver.insert(contentUri, imageContentValues);
                    ParcelFileDescriptor pfd = resolver.openFileDescriptor(imageUri, "w", null);
                    FileDescriptor fd = pfd.getFileDescriptor();
                    FileOutputStream out = new FileOutputStream(fd);
                    bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    pfd.close();
                }

                // Reached only when the image was downloaded, storage is mounted and the write
                // finished without an exception.
                isSuccess = true;
            }
        } catch (Exception e) {
        }
        return isSuccess;
    }

    private Bitmap getBitmapImage() {
        // 1. URLとなるStringからURLオブジェクトを生成
        URL url;
        Bitmap bmp = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(_dlImageUrl);

            // 2. コネクションオブジェクトを作成
            // openConnectionの戻り値はURLConnectionなのでHttpURLConnectionにキャスト
            conn = (HttpURLConnection) url.openConnection();

            // 3. リクエストメソッドを指定
            conn.setRequestMethod("GET");

            // 5. URL接続からデータを取得
            conn.connect();

            // Only a 200 response is decoded, so any other code leaves bmp null; decodeStream also
            // returns null for data it cannot decode.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                bmp = BitmapFactory.decodeStream(in);
            }

        } catch (Throwable e) {
            if (conn != null) {
                conn.disconnect();
            }
            // Any Throwable, OutOfMemoryError from decoding included, yields null after the
            // connection is closed.
            return null;
        }

        if (conn != null) {
            conn.disconnect();
        }

        return bmp;
    }

    /* Checks if external storage is available for read and write */
    private boolean sdcardWriteReady() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount gives a different state and fails.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
}
