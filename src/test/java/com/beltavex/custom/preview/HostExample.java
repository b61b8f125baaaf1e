package com.beltavex.custom.preview;

import android.hardware.camera2.CameraMetadata;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start: plays the uni-app runtime's part for both components on a page (a FragmentActivity
 * with the permissions granted and a back and a front camera from Robolectric's camera stand-in),
 * calls their methods as a page would and prints every reply. Run it with
 * mvn -B test -Dtest=HostExample -Dimage=a.jpg
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    @Test
    public void run() throws Exception {
        File out = new File("target/host-example").getAbsoluteFile();
        out.mkdirs();
        File image = new File(out, "crop.jpg");
        Files.copy(new File(System.getProperty("image")).toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Page.addCamera("0", CameraMetadata.LENS_FACING_BACK);
        Page.addCamera("1", CameraMetadata.LENS_FACING_FRONT);
        FragmentActivity activity = Page.page(true);
        UniSDKInstance instance = new UniSDKInstance(activity);

        CustomCrop crop = new CustomCrop(instance, null, new AbsComponentData());
        activity.addContentView(crop.getHostView(), new ViewGroup.LayoutParams(-1, -1));
        crop.init(new Page.Replies());
        crop.initCrop(image.getPath());
        crop.confirmCrop();
        crop.cancelCrop();

        CustomPreview preview = new CustomPreview(instance, null, new AbsComponentData());
        activity.addContentView(preview.getHostView(), new ViewGroup.LayoutParams(-1, -1));
        preview.init(4, 0, new Page.Replies());
        Page.waitForCamera();
        preview.hasBackCamera();
        preview.hasFrontCamera();
        preview.imageRotate(image.getPath(), 90);
        preview.imageMirror(image.getPath(), true, false);
        preview.notifyAlbum(image.getPath());
        // The camera stand-in sends no frame, so this photo never completes here.
        preview.takePhoto(out.getPath(), "photo", "jpg");
        Page.waitForCamera();
        System.out.println("media scanner asked for: " + ShadowMediaScannerConnection.getSavedPaths());
        System.out.println("the files went to " + out);
    }
}
