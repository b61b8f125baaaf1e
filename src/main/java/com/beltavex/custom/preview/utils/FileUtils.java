package com.beltavex.custom.preview.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns and flips image files. The result is written as a new JPEG beside the source, which stays
 * untouched, and its path is returned; null when the image cannot be read or written.
 */
public class FileUtils {
    public static final String TAG = "FileUtils";

    public static String rotateImageByPath(String path, int rotate) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return transformImage(path, matrix, "rotate_");
    }

    public static String mirrorImageByPath(String path, boolean hor, boolean ver) {
        Matrix matrix = new Matrix();
        matrix.postScale(hor ? -1 : 1, ver ? -1 : 1);
        return transformImage(path, matrix, "mirror_");
    }

    private static String transformImage(String path, Matrix matrix, String prefix) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (null == source) {
            Log.e(TAG, "transformImage cannot decode:" + path);
            return null;
        }
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        File output = new File(new File(path).getParentFile(), prefix + System.currentTimeMillis() + ".jpg");
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(output))) {
            result.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        } catch (IOException e) {
            Log.e(TAG, "transformImage IOException:" + e.getMessage());
            return null;
        }
        return output.getAbsolutePath();
    }
}
