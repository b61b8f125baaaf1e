package com.beltavex.custom.preview.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.File;

/**
 * Asks Android's media scanner to index a file, so that the gallery shows it.
 */
public class FileScanUtils {
    public static final String TAG = "FileScanUtils";
    private static final int SuccessCodeScan = 200;
    private static final int ErrorCodeScan = 500;

    public interface ScanCallBack {
        void onResult(int code, String message);
    }

    /**
     * The callback may be null. The scanner gives no uri when it could not index the file, which
     * is reported as 500.
     */
    public static void scanMedia(Context context, File file, ScanCallBack callBack) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, (path, uri) -> {
            Log.e(TAG, "scanMedia path:" + path + ",uri:" + uri);
            if (null == callBack) {
                return;
            }
            if (null == uri) {
                callBack.onResult(ErrorCodeScan, path);
            } else {
                callBack.onResult(SuccessCodeScan, path);
            }
        });
    }
}
