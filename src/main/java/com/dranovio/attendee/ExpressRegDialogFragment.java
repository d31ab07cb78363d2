/*
 * Shows a title-less dialog with the attendee's name, fixed instructions and the authentication
 * token, both as text and as a Code 128 barcode. onCreateView calls encodeAsBitmap, which encodes
 * the token with ZXing at a size taken from the screen and copies the resulting bit matrix into an
 * ARGB bitmap. If the writer throws, the stack trace is printed and the image view gets no bitmap.
 * Tapping the close image dismisses the dialog.
 */
package com.dranovio.attendee;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public class ExpressRegDialogFragment extends DialogFragment{
  /**
   * Fully opaque ARGB colours used for clear and set barcode modules.
   */
  private static final int WHITE = 0xFFFFFFFF;
  private static final int BLACK = 0xFF000000;

    static ExpressRegDialogFragment newInstance() {
        return new ExpressRegDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 makes DialogFragment choose its default theme for the no-title style.
        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        setStyle(style, theme);
    }

    Bitmap encodeAsBitmap() throws WriterException {
        String contentsToEncode = AttendeeApp.getAuthenticationToken();
        // With no token there is nothing to encode; the caller then sets a null bitmap, so the
        // image view shows nothing.
        if (contentsToEncode == null)
        {
            return null;
        }

        // hints stays null when every character is at most 0xFF, leaving ZXing on its default
        // character set.
        Hashtable<EncodeHintType, String> hints = null;
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        WindowManager manager = (WindowManager) AttendeeApp.getContext().getSystemService(Context.WINDOW_SERVICE);

        Display display = manager.getDefaultDisplay();

        int width = display.getWidth();
        int height = display.getHeight();

        // Sizes come from the shorter screen side with integer division, e.g. a 1080 by 1920
        // display gives w = 1080*7/8 = 945 and h = 1080*2/8 = 270, a wide, short strip.
        int smallerDimension = width < height ? width : height;
        int w = smallerDimension * 7 / 8;
        int h = smallerDimension * 2 / 8;

        // The loop below reads the matrix's own width and height rather than w and h, so the
        // bitmap always matches what the encoder produced.
        BitMatrix result = writer.encode(contentsToEncode, BarcodeFormat.CODE_128, w, h, hints);

        int width1 = result.getWidth();
        int height1 = result.getHeight();
        int[] pixels = new int[width1 * height1];
        for (int y = 0; y < height1; y++) {
            // Pixels are stored row by row, so module (x, y) lands at y*width1 + x, matching the
            // stride width1 passed to setPixels.
            int offset = y * width1;
            for (int x = 0; x < width1; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width1, height1, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width1, 0, 0, width1, height1);
        return bitmap;
    }

    /**
     * Returns "UTF-8" at the first character above 0xFF, the top of the single-byte Latin-1 range,
     * and null if none is found.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.expressbarcode_dialog, container,
                false);

        TextView txtViewName = (TextView) v.findViewById(R.id.textview_attendee_name);
        txtViewName.setText(AttendeeApp.getAttendeeName());

        TextView txtViewInst = (TextView) v.findViewById(R.id.textview_expreg_msg);
        txtViewInst.setText(Html.fromHtml("Your badge will be waiting at the<b> Express Registration </b> counter. Please bring photo ID<br /><br/>Scan this barcode to print your badge."));

        TextView txtViewRegId = (TextView) v.findViewById(R.id.textview_expreg_regid);
        txtViewRegId.setText(AttendeeApp.getAuthenticationToken());

        Bitmap bitmap =  null;
        try {
            bitmap = encodeAsBitmap();
        } catch (WriterException e) {
            e.printStackTrace();
        }

        ImageView barcodeImage = (ImageView) v.findViewById(R.id.imgview_expreg_barcode);
        ImageView closeImage = (ImageView) v.findViewById(R.id.imgview_close);
        barcodeImage.setImageBitmap(bitmap);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancelable is set to true before dismissing the dialog.
                ExpressRegDialogFragment.this.setCancelable(true);
                ExpressRegDialogFragment.this.dismiss();
            }
        });
        return v;
    }

}
