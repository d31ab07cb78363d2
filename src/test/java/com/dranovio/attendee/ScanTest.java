package com.dranovio.attendee;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ScanTest {

    /**
     * The camera sees a booth's code (a QR code) on the Products' scanner: the exhibitor, who bought
     * lead retrieval, is added to My Exhibitors and asked to contact the attendee, on the screen and on the
     * server. On the Attendees' scanner it sees a badge (a bar code): the app asks to add its attendee as a
     * friend, and the request reaches the server.
     */
    @Test
    public void boothAndBadgeCodesSeenByTheCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device has a camera, and the user lets the app use it and store the attendee list
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        runner.click("Products");
        runner.menu("scan_exhibitors_menu_item");
        see(runner, "CSICSI||||EXH-105", BarcodeFormat.QR_CODE);
        assertTrue(runner.describe(), runner.describe().contains("Seaway Robotics has been added to My Exhibitors. Would you like Seaway Robotics to contact you?"));
        runner.click("Yes");
        assertTrue(runner.describe().contains("#toolbar_second_action_btn \"−   My Exhibitors\""));
        while (!(runner.getCurrent() instanceof HomeActivity)) {
            runner.pressBack();
        }
        runner.menu("refresh_menu_item");
        Exhibitor seaway = ManagedObjectContext.getInstance().findExhibitorByUID("EXH-105");
        for (int i = 0; i < 5 && seaway.getDirty(); i++) {
            runner.settle();
        }
        // on the server: in her exhibitors, and her request to be contacted
        boolean mine = false;
        for (Object change : (JSONArray) AppRunner.post("exhibitorFlags.jsp?token=100201", null).get("changes")) {
            mine |= "EXH-105".equals(((JSONObject) change).get("uid")) && Boolean.TRUE.equals(((JSONObject) change).get("mine"));
        }
        assertTrue(mine);
        assertTrue(AppRunner.post("exhContactME.jsp?token=100201", null).toString().contains("\"id\":\"EXH-105\""));

        runner.openSlideMenu();
        runner.click("Attendees");
        runner.click("scan_exhibitor_btn");
        see(runner, "CSICSI|100202|", BarcodeFormat.CODE_128);
        assertTrue(runner.describe(), runner.describe().contains("Do you want to add Ben Carter as your friend?"));
        runner.click("Yes");
        assertEquals("PENDING", CommunityTest.status(CommunityTest.connections("100202"), "ATT-1"));
    }

    /**
     * The back camera sees the code: the host creates the preview's surface and hands the app a preview
     * frame (NV21: its luminance plane, then the colour plane) that shows the code.
     */
    private static void see(AppRunner runner, String code, BarcodeFormat format) throws Exception {
        SurfaceView preview = (SurfaceView) runner.getCurrent().findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(runner.getCurrent(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix shown = new MultiFormatWriter().encode(code, format, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (shown.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        runner.settle();
    }
}
