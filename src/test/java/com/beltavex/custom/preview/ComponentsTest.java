package com.beltavex.custom.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.camera2.CameraMetadata;

import androidx.camera.video.Quality;
import androidx.fragment.app.FragmentActivity;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;

/** Both components as the uni-app runtime creates them on a page: the crop view, then the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComponentsTest {
    private static final int[] ALL_GRANTED = new int[4];
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Page.Replies replies = new Page.Replies();

    private CustomCrop crop(boolean granted) {
        CustomCrop crop = new CustomCrop(new UniSDKInstance(Page.page(granted)), null, new AbsComponentData());
        crop.init(replies);
        return crop;
    }

    @Test
    public void cropInitWithoutPermissionsRequestsThemAndReplies500() {
        CustomCrop crop = crop(false);
        assertEquals("文件权限不足", replies.assertLast(500, null));
        ShadowActivity.PermissionsRequest request = shadowOf((FragmentActivity) crop.getHostView().getContext()).getLastRequestedPermission();
        assertEquals(999, request.requestCode);
        assertArrayEquals(new String[]{Page.PERMISSIONS[0], Page.PERMISSIONS[1]}, request.requestedPermissions);

        new CustomCrop(new UniSDKInstance(RuntimeEnvironment.getApplication()), null, new AbsComponentData()).init(replies);
        assertEquals("非页面中调用，错误", replies.assertLast(500, null));
    }

    @Test
    public void cropPermissionAnswerRepliesOnlyWhenDenied() {
        CustomCrop crop = crop(true);
        crop.onRequestPermissionsResult(999, new String[2], new int[2]);
        assertTrue(replies.list.isEmpty());
        crop.onRequestPermissionsResult(999, new String[2], new int[]{0, -1});
        assertEquals("权限不足，请先授权", replies.assertLast(500, null));
    }

    @Test
    public void cropOfAMissingFileRepliesNotFoundAndThenNothingToSave() {
        CustomCrop crop = crop(true);
        crop.initCrop(new File(folder.getRoot(), "none.jpg").getPath());
        assertEquals("文件不存在", replies.assertLast(500, null));
        crop.confirmCrop();
        assertEquals("图片保存错误", replies.assertLast(500, null));
    }

    @Test
    public void confirmCropOverwritesTheSourceWithTheCropAsJpegAndScansIt() throws Exception {
        String path = Page.halves(folder.newFile("a.png"), 40, 20).getPath();
        CustomCrop crop = crop(true);
        crop.initCrop(path);
        crop.confirmCrop();
        replies.assertLast(200, path);
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        assertTrue("a JPEG", bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(40, saved.getWidth());
        assertEquals(20, saved.getHeight());
        assertTrue(Color.red(saved.getPixel(5, 10)) > 200 && Color.blue(saved.getPixel(35, 10)) > 200);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void cancelCropRepliesThePathAndLeavesTheFile() throws Exception {
        File file = Page.halves(folder.newFile("b.jpg"), 40, 20);
        byte[] before = Files.readAllBytes(file.toPath());
        CustomCrop crop = crop(true);
        crop.initCrop(file.getPath());
        crop.cancelCrop();
        replies.assertLast(201, file.getPath());
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
    }

    /** CameraX is one per process: shut down, the next one finds the cameras added by then. */
    @After
    public void shutdownCamera() throws Exception {
        Page.await(Page.waitForCamera().shutdownAsync());
    }

    private CustomPreview preview(Context context) {
        CustomPreview preview = new CustomPreview(new UniSDKInstance(context), null, new AbsComponentData());
        preview.init(8, 0, replies);
        return preview;
    }

    /** With no camera added, CameraX's bindToLifecycle fails: that reply shows that the camera started. */
    private void assertCameraStarted() throws Exception {
        Page.waitForCamera();
        assertTrue(replies.assertLast(500, null).contains("No available camera"));
    }

    @Test
    public void cameraInitStartsTheCameraWhenPermittedAndOnlyOnAPage() throws Exception {
        CustomPreview preview = preview(Page.page(true));
        assertCameraStarted();
        preview.takePhoto(folder.getRoot().getPath(), "photo", "jpg");
        Page.waitForCamera();
        assertTrue(replies.assertLast(500, null).contains("Not bound"));

        CustomPreview outside = preview(RuntimeEnvironment.getApplication());
        assertEquals("非页面中调用，错误", replies.assertLast(500, null));
        outside.init(7, 0, replies);
        assertEquals(Quality.UHD, outside.quality);
    }

    @Test
    public void cameraPermissionAnswerStartsTheCameraOnlyWhenAllAreGranted() throws Exception {
        FragmentActivity activity = Page.page(false);
        CustomPreview preview = preview(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(999, request.requestCode);
        assertArrayEquals(Page.PERMISSIONS, request.requestedPermissions);
        assertTrue(replies.list.isEmpty());

        preview.onRequestPermissionsResult(999, Page.PERMISSIONS, new int[]{0, 0, 0, -1});
        assertEquals("权限不足，请先授权", replies.assertLast(500, null));
        preview.onRequestPermissionsResult(999, Page.PERMISSIONS, ALL_GRANTED);
        assertCameraStarted();
    }

    @Test
    public void hasCameraRepliesWhatCameraXFinds() throws Exception {
        Page.addCamera("0", CameraMetadata.LENS_FACING_BACK);
        CustomPreview preview = preview(Page.page(false));
        preview.hasBackCamera();
        replies.assertLast(204, false);

        preview.onRequestPermissionsResult(999, Page.PERMISSIONS, ALL_GRANTED);
        Page.waitForCamera();
        preview.hasBackCamera();
        replies.assertLast(204, true);
        preview.hasFrontCamera();
        replies.assertLast(203, false);
    }

    @Test
    public void imageRotateAndMirrorWriteTurnedImagesOnceTheCameraStarted() throws Exception {
        String path = Page.halves(folder.newFile("a.jpg"), 40, 20).getPath();
        CustomPreview preview = preview(Page.page(false));
        preview.imageRotate(path, 90);
        replies.assertLast(205, path);
        preview.imageMirror(path, true, false);
        replies.assertLast(206, path);

        preview.onRequestPermissionsResult(999, Page.PERMISSIONS, ALL_GRANTED);
        preview.imageRotate(path, 90);
        Bitmap rotated = BitmapFactory.decodeFile(replies.list.get(2).getString("data"));
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        // Turned clockwise, the red left half is now on top.
        assertTrue(Color.red(rotated.getPixel(10, 5)) > 200 && Color.blue(rotated.getPixel(10, 35)) > 200);

        preview.imageMirror(path, true, false);
        Bitmap mirrored = BitmapFactory.decodeFile(replies.list.get(3).getString("data"));
        assertTrue(Color.blue(mirrored.getPixel(5, 10)) > 200 && Color.red(mirrored.getPixel(35, 10)) > 200);
        assertEquals(205, replies.list.get(2).getIntValue("code"));
        assertEquals(206, replies.list.get(3).getIntValue("code"));
    }

    @Test
    public void notifyAlbumAsksTheMediaScannerOnAPageOnly() throws Exception {
        String path = folder.newFile("v.mp4").getPath();
        preview(Page.page(true)).notifyAlbum(path);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

        preview(RuntimeEnvironment.getApplication()).notifyAlbum(path);
        assertEquals("非页面中调用，错误", replies.assertLast(500, null));
    }
}
