/*
 * Exposes a CameraX preview view to uni-app script and forwards photo, video, torch, flash and
 * camera-switch calls to a CameraXUtils helper. init saves the quality, aspect ratio and reply
 * callback. If camera, audio and storage permissions are already held, it builds the helper at
 * once; otherwise the helper is built in onRequestPermissionsResult once all four are granted.
 * Until then the forwarding methods do nothing and the query and image methods reply with
 * defaults. Every reply, including timer ticks and results from the helper, goes to one kept-alive
 * callback as a code/data/message object.
 */
package com.beltavex.custom.preview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.video.Quality;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;
import com.beltavex.custom.preview.utils.FileScanUtils;
import com.beltavex.custom.preview.utils.FileUtils;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.io.File;

public class CustomPreview extends UniComponent<PreviewView> implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String TAG = "MyPreviewView";
    /**
     * Stays SD unless init receives one of the mapped quality numbers.
     */
    public Quality quality = Quality.SD;
    private PreviewView previewView;
    public JSCallback jsCallback;
    private CameraXUtils cameraXUtils;
    private FragmentActivity fragmentActivity;
    /**
     * All replies share one callback, so these codes tell the script which request a message
     * answers; 500 marks every error.
     */
    private static final int SuccessCodeImageOK = 200;
    private static final int SuccessCodeCameraFront = 203;
    private static final int SuccessCodeCameraBack = 204;
    private static final int SuccessCodeRotateOk = 205;
    private static final int SuccessCodeMirrorOk = 206;
    private static final int SuccessCodeNotifyOk = 207;
    private static final int SuccessCodeVideoIng = 201;//录制中
    private static final int SuccessCodeVideoOk = 202;
    private static final int ErrorCodeCommon = 500;
    /**
     * Passed unchanged to the CameraXUtils constructor.
     */
    public int mAspectRatio = 0;

    public CustomPreview(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        try {
            Log.e(TAG, "CustomPreview: init=" + basicComponentData.getAttrs());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "CustomPreview: init=" + basicComponentData.getAttrs());
        }
    }

    @Override
    protected PreviewView initComponentHostView(@NonNull Context context) {
        return new PreviewView(context, null);
    }

    private JSONObject response(int statusCode, Object data, String msg) {
        JSONObject json = new JSONObject();
        json.put("code", statusCode);
        json.put("data", data);
        json.put("message", msg); //成功或错误描述
        return json;
    }

    //传入画质
    @UniJSMethod
    public void init(int quality, int aspectRatio, final JSCallback jsCallback) {
        Log.e(TAG, "init quality:" + quality + ",aspectRatio:" + aspectRatio + ",jsCallback:" + jsCallback);
        previewView = this.getHostView();
        this.mAspectRatio = aspectRatio;
        this.jsCallback = jsCallback;
        // Maps the script's number to a CameraX Quality. For example, 6 gives FHD and 1 gives
        // HIGHEST. An unlisted value such as 3 falls to default and keeps the current value, which
        // is SD on a first call.
        switch (quality) {
            case 8:
                this.quality = Quality.UHD;
                break;
            case 6:
                this.quality = Quality.FHD;
                break;
            case 5:
                this.quality = Quality.HD;
                break;
            case 4:
                this.quality = Quality.SD;
                break;
            case 1:
                this.quality = Quality.HIGHEST;
                break;
            case 0:
                this.quality = Quality.LOWEST;
                break;
            default:
                break;
        }
        // Both the helper and the permission request need a FragmentActivity, so any other context
        // gets an error and no camera.
        if (mUniSDKInstance.getContext() instanceof FragmentActivity) {
            //执行相机 打开逻辑
            this.fragmentActivity = (FragmentActivity) mUniSDKInstance.getContext();
            boolean isPermission = getPermissions();
            // When false, a request is pending and no reply is sent now; the helper is created
            // later in onRequestPermissionsResult.
            if (isPermission) {
                this.initCameraXUtils();
            }
        } else {
            this.jsCallback.invokeAndKeepAlive(response(ErrorCodeCommon, null, "非页面中调用，错误"));
        }
    }

    /**
     * Reads quality, mAspectRatio, previewView and fragmentActivity, so init must have set them
     * first.
     */
    private void initCameraXUtils() {
        cameraXUtils = new CameraXUtils(fragmentActivity, previewView, this.quality, mAspectRatio, new CameraXUtils.TakeCallBack() {
            @Override
            public void onTimeCnt(int sec) {
                Log.e(TAG, "onTimeCnt: " + sec);
                jsCallback.invokeAndKeepAlive(response(SuccessCodeVideoIng, sec, "success"));
            }

            @Override
            public void onSuccess(int resultType, File output) {
                Log.e(TAG, "onSuccess type:" + resultType + ";file:" + output);
                // ResultTypePhoto marks a photo (200). Any other value is treated as a video (202).
                jsCallback.invokeAndKeepAlive(response(resultType == CameraXUtils.ResultTypePhoto ? SuccessCodeImageOK : SuccessCodeVideoOk, output.getAbsolutePath(), "success"));
                // After replying, asks the system media scanner to index the saved file so that
                // gallery apps can list it.
                Uri fileUri = Uri.fromFile(output);
                Log.e("getAbsoluteFile aa", fileUri.toString());
                fragmentActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));

            }

            @Override
            public void onError(String message) {
                Log.e(TAG, "onError message:" + message);
                // Helper errors carry their own message text under the shared error code.
                jsCallback.invokeAndKeepAlive(response(ErrorCodeCommon, null, message));
            }
        });
    }

    @UniJSMethod
    public void unbindCamera() {
        // This null check, repeated in each forwarding method, turns calls made before the helper
        // exists into silent no-ops, for example while a permission request is still pending.
        if (null != cameraXUtils) {
            cameraXUtils.unbindCamera();
        }
    }

    @UniJSMethod
    public void switchCamera() {
        if (null != cameraXUtils) {
            cameraXUtils.switchCamera();
        }
    }


    @UniJSMethod
    public void takePhoto(String path, String name, String type) {
        if (null != cameraXUtils) {
            cameraXUtils.takePhoto(path, name, type);
        }
    }

    @UniJSMethod
    public void startVideo(String path, String name, String type) {
        if (null != cameraXUtils) {
            cameraXUtils.startVideo(path, name, type);
        }
    }

    @UniJSMethod
    public void pauseVideo() {
        if (null != cameraXUtils) {
            cameraXUtils.pauseVideo();
        }
    }

    @UniJSMethod
    public void resumeVideo() {
        if (null != cameraXUtils) {
            cameraXUtils.resumeVideo();
        }
    }

    @UniJSMethod
    public void stopVideo() {
        if (null != cameraXUtils) {
            cameraXUtils.stopVideo();
        }
    }

    @UniJSMethod
    public void switchTorch() {
        if (null != cameraXUtils) {
            cameraXUtils.switchTorch();
        }
    }

    @UniJSMethod
    public void switchFlashMode() {
        if (null != cameraXUtils) {
            cameraXUtils.switchFlashMode();
        }
    }

    @UniJSMethod
    public void hasFrontCamera() {
        boolean has = false;
        // Without the helper the reply still goes out, reporting false.
        if (null != cameraXUtils) {
            has = cameraXUtils.hasFrontCamera();
        }
        Log.e(TAG, "hasFrontCamera has: " + has);
        jsCallback.invokeAndKeepAlive(response(SuccessCodeCameraFront, has, "success"));
    }

    @UniJSMethod
    public void hasBackCamera() {
        boolean has = false;
        if (null != cameraXUtils) {
            has = cameraXUtils.hasBackCamera();
        }
        Log.e(TAG, "hasBackCamera has: " + has);
        jsCallback.invokeAndKeepAlive(response(SuccessCodeCameraBack, has, "success"));
    }

    @UniJSMethod
    public void imageRotate(String path, int rotate) {
        String res = path;
        // Rotation runs only once the camera helper exists; otherwise the original path is
        // returned unchanged with the success code.
        if (null != cameraXUtils) {
            res = FileUtils.rotateImageByPath(path, rotate);
        }
        Log.e(TAG, "rotateImageByDegree res: " + res);
        jsCallback.invokeAndKeepAlive(response(SuccessCodeRotateOk, res, "success"));
    }

    @UniJSMethod
    public void imageMirror(String path, boolean hor, boolean ver) {
        String res = path;
        if (null != cameraXUtils) {
            res = FileUtils.mirrorImageByPath(path, hor, ver);
        }
        Log.e(TAG, "mirrorImageByPath res: " + res);
        jsCallback.invokeAndKeepAlive(response(SuccessCodeMirrorOk, res, "success"));
    }

    @UniJSMethod
    public void notifyAlbum(String path) {
        Log.e(TAG, "notifyAlbum filePath:" + path);
        File file = new File(path);
        if (mUniSDKInstance.getContext() instanceof FragmentActivity) {
            // The scan callback's code 500 means failure; any other code is answered with 207 and
            // the path.
            FileScanUtils.scanMedia(mUniSDKInstance.getContext(), file, (code, message) -> {
                if (code == ErrorCodeCommon) {
                    jsCallback.invokeAndKeepAlive(response(ErrorCodeCommon, path, "更新失败：" + message));
                    return;
                }
                jsCallback.invokeAndKeepAlive(response(SuccessCodeNotifyOk, path, "success"));
            });
        } else {
            jsCallback.invokeAndKeepAlive(response(ErrorCodeCommon, null, "非页面中调用，错误"));
        }
    }

    private boolean getPermissions() {
        Log.e("CustomXUtils", "android  版本:" + android.os.Build.VERSION.SDK_INT);

        // Below API 23 permissions are granted at install time, so true is returned without
        // checks.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // If any of the four is missing, all four are requested under code 999, which
            // onRequestPermissionsResult matches, and false is returned.
            if (ContextCompat.checkSelfPermission(this.mUniSDKInstance.getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this.mUniSDKInstance.getContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this.mUniSDKInstance.getContext(),
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this.mUniSDKInstance.getContext(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // 不具有获取权限，需要进行权限申请
                ActivityCompat.requestPermissions((Activity) this.mUniSDKInstance.getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 999);
                return false;
            }
        }
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {
        Log.e("CustomXUtils", "onRequestPermissionsResult requestCode:" + requestCode
                + "；permissions=" + JSON.toJSONString(permissions)
                + "；grantResults=" + JSON.toJSONString(grantResult));

        if (requestCode == 999) {
            // Results follow the request order: write storage, read storage, audio, camera. All
            // four must be granted, which finishes the setup that init started. An empty array, as
            // on an interrupted request, counts as refused.
            if (grantResult.length >= 4 && grantResult[0] == PackageManager.PERMISSION_GRANTED
                    && grantResult[1] == PackageManager.PERMISSION_GRANTED
                    && grantResult[2] == PackageManager.PERMISSION_GRANTED
                    && grantResult[3] == PackageManager.PERMISSION_GRANTED) {
                //已有权限🖐
                initCameraXUtils();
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
        // Stops any recording when the page leaves the foreground; the camera itself stays bound.
        if (null != cameraXUtils) {
            this.cameraXUtils.stopVideo();
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Recording is stopped before the camera is unbound.
        if (null != cameraXUtils) {
            this.cameraXUtils.stopVideo();
            this.cameraXUtils.unbindCamera();
        }
    }
}
