/*
 * Exposes an image-cropping view to uni-app script, which calls init with a callback, then
 * initCrop with a path, then confirmCrop or cancelCrop. init stores the host CropImageView and the
 * callback and checks storage permissions. Every later method uses both, so init must run first.
 * confirmCrop writes the crop back over the path that initCrop loaded, and every outcome goes to
 * the one kept-alive callback as a code/data/message object.
 */
package com.beltavex.custom.preview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.beltavex.custom.preview.utils.FileScanUtils;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pqpo.smartcropperlib.view.CropImageView;

public class CustomCrop extends UniComponent<CropImageView> implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String TAG = "MyCropImageView";
    private CropImageView cropImageView;
    public JSCallback jsCallback;
    /**
     * All replies arrive on the same callback, so the code field tells the script which one it
     * got: 200 for a saved crop, 201 for a cancel, 500 for any error.
     */
    private static final int SuccessCodeImageOK = 200;
    private static final int SuccessCodeImageCancel = 201;

    private static final int ErrorCodeCommon = 500;
    public String filePath;

    public CustomCrop(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected CropImageView initComponentHostView(@NonNull Context context) {
        return new CropImageView(context, null);
    }

    /**
     * Builds the reply object that every result uses; data is null in all error replies here.
     */
    private JSONObject response(int statusCode, Object data, String msg) {
        JSONObject json = new JSONObject();
        json.put("code", statusCode); //错误码
        json.put("data", data); //相关数据
        json.put("message", msg); //成功或错误描述
        return json;
    }

    @UniJSMethod
    public void init(final JSCallback jsCallback) {
        Log.e(TAG, "init==" + jsCallback);
        cropImageView = this.getHostView();
        this.jsCallback = jsCallback;
        // Requesting permissions needs an Activity, so any other context is reported as an error
        // and nothing is checked.
        if (mUniSDKInstance.getContext() instanceof FragmentActivity) {
            boolean isPermission = getPermissions();
            // False means the permission dialog has just been started, and this error goes out
            // before the user answers it.
            if (!isPermission) {
                Log.e(TAG, "init:not permissions");
                this.jsCallback.invokeAndKeepAlive(response(ErrorCodeCommon, null, "文件权限不足"));
            }
        } else {
            Log.e(TAG, "init:not in page");
            this.jsCallback.invokeAndKeepAlive(response(ErrorCodeCommon, null, "非页面中调用，错误"));
        }
    }


    @UniJSMethod
    public void initCrop(String path) {
        Log.e(TAG, "initCrop:" + path);
        // Stored before the existence check, so confirmCrop and cancelCrop use this path even if
        // it failed to load.
        filePath = path;
        File file = new File(path);
        if (!file.exists()) {
            Log.e(TAG, "initCrop file not exists"+path);
            jsCallback.invokeAndKeepAlive(response(ErrorCodeCommon, null, "文件不存在"));
            return;
        }
        Bitmap img = BitmapFactory.decodeFile(path);
        cropImageView.setImageToCrop(img);
    }

    @UniJSMethod
    public void confirmCrop() {
        // crop() returns the region outlined in the view; a null result is reported as a save
        // error.
        Bitmap bit = cropImageView.crop();
        Log.e(TAG, "confirmCrop bm:" + bit);
        if (null == bit) {
            jsCallback.invokeAndKeepAlive(response(ErrorCodeCommon, null, "图片保存错误"));
            return;
        }
        // Opening filePath for writing replaces the source image with the crop, and
        // try-with-resources closes the stream on both the success and error paths.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath))) {
            // Always JPEG at the maximum quality of 100, whatever format the source had.
            bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "confirmCrop IOException:" + e.getMessage());
            jsCallback.invokeAndKeepAlive(response(ErrorCodeCommon, null, "图片保存错误"));
            return;
        }
        Log.e(TAG, "confirmCrop filePath:" + filePath);
        // With a null callback the scan result is never reported, and the success reply below does
        // not wait for it.
        FileScanUtils.scanMedia(mUniSDKInstance.getContext(), new File(filePath), null);
        jsCallback.invokeAndKeepAlive(response(SuccessCodeImageOK, filePath, "success"));
    }

    @UniJSMethod
    public void cancelCrop() {
        Log.e(TAG, "cancelCrop filePath:" + filePath);
        // Only reports the stored path; the file on disk is left untouched.
        jsCallback.invokeAndKeepAlive(response(SuccessCodeImageCancel, filePath, "success"));
    }

    private boolean getPermissions() {
        // Below API 23 permissions are granted at install time, so true is returned without
        // checking.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // If either storage permission is missing, both are requested together under code 999
            // and false is returned; the answer arrives in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this.mUniSDKInstance.getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this.mUniSDKInstance.getContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 不具有获取权限，需要进行权限申请
                ActivityCompat.requestPermissions((Activity) this.mUniSDKInstance.getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,}, 999);
                return false;
            }

        }
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        if (requestCode == 999) {
            // Indexes 0 and 1 follow the request order, write then read; an empty array, as on an
            // interrupted request, counts as refused.
            if (grantResult.length >= 2 && grantResult[0] == PackageManager.PERMISSION_GRANTED && grantResult[1] == PackageManager.PERMISSION_GRANTED) {
                //已有权限🖐
                Log.e(TAG, "已有全部权限===");
            } else {
                jsCallback.invokeAndKeepAlive(response(ErrorCodeCommon, null, "权限不足，请先授权"));
            }
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }
}
