/*
 * Checks express registration after sign-in. The app must report express registration as enabled,
 * and a beacon broadcast of type express_reg brings up a message whose OK opens a dialog with the
 * attendee's name, badge number and bar code. The bar code image is read back with ZXing to
 * confirm that it encodes the same badge number shown as text.
 */
package com.dranovio.attendee;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExpressRegistrationTest {

    /**
     * A signed-in attendee whose registration allows express registration gets, from the beacon's
     * express registration message, the bar code of the badge number to print the badge with.
     */
    @Test
    public void expressRegistrationShowsTheBadgeBarCode() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("alice@harborexpo.example", "harbor123");
        assertTrue(AttendeeApp.isExpressEnabled());
        // what the beacon service broadcasts while the app is in front
        AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.BEACON_DETECTED").putExtra("beaconType", "express_reg")
                .putExtra("beaconTargetedId", "EXPRESS").putExtra("title", "Express registration").putExtra("nearMessage", "Print your badge here"));
        // settle lets the broadcast reach the screen in front, so its message is showing before OK
        // is tapped.
        runner.settle();
        runner.click("OK");
        assertEquals("Alice Morgan", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_attendee_name)).getText().toString());
        assertEquals("100201", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_expreg_regid)).getText().toString());
        ImageView barcode = ShadowDialog.getLatestDialog().findViewById(R.id.imgview_expreg_barcode);
        Bitmap bitmap = ((BitmapDrawable) barcode.getDrawable()).getBitmap();
        // getPixels fills the array row by row as ARGB ints, the layout RGBLuminanceSource takes.
        // HybridBinarizer and MultiFormatReader then locate the code and decode it in any format
        // they support.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        assertEquals("100201", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
    }
}
