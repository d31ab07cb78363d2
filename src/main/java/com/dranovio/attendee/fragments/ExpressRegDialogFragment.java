/*
 * Shows a dialog with the signed-in attendee's name, registration instructions, and the
 * authentication token as text and as a Code 128 barcode. onCreateView builds the view and calls
 * encodeAsBitmap. encodeAsBitmap reads the same token, sizes the barcode from the smaller screen
 * dimension, and converts ZXing's bit matrix into an opaque black-and-white bitmap. A missing
 * token or an encoding failure leaves the barcode image empty while the text still shows.
 */
package com.dranovio.attendee.fragments;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public class ExpressRegDialogFragment extends DialogFragment {

	/**
	 * Fully opaque ARGB colours. The alpha byte is FF so the barcode draws solid over the dialog's
	 * transparent window.
	 */
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;
	
	public static ExpressRegDialogFragment newInstance() {
		return new ExpressRegDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default theme for the no-title style.
        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        setStyle(style, theme);
    }

    /**
     * Returns null when there is no token, and the caller then passes null to the ImageView.
     * WriterException from the encoder propagates to onCreateView.
     */
    Bitmap encodeAsBitmap() throws WriterException {
        String contentsToEncode = AttendeeApp.getAuthenticationToken();
		if (contentsToEncode == null) {
			return null;
		}
		// Hints stay null when every character fits in one byte, so the writer uses its default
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
        // Integer math multiplies before dividing. For example, a 1080x1920 display gives a
        // smaller dimension of 1080, a width of 7560/8 = 945 and a height of 2160/8 = 270.
        int smallerDimension = width < height ? width : height;
        int smallerDimensionw = smallerDimension * 7/8;
        int smallerDimensionh = smallerDimension * 2/8;
		
        BitMatrix result = writer.encode(contentsToEncode, BarcodeFormat.CODE_128, smallerDimensionw, smallerDimensionh, hints);
         // The pixel buffer is sized from the returned matrix, not from the requested 945x270.
         int resultWidth = result.getWidth();
        int resultHeight = result.getHeight();
        int[] pixels = new int[resultWidth * resultHeight];
        // Row-major layout with index y*width + x. This matches the stride of resultWidth passed
        // to setPixels below.
        for (int y = 0; y < resultHeight; y++) {
            int offset = y * resultWidth;
            for (int x = 0; x < resultWidth; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(resultWidth, resultHeight,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, resultWidth, 0, 0, resultWidth, resultHeight);
        return bitmap;
    }
	
	/**
	   * Guesses the appropriate encoding for contents represented by {@code charSequence}.
	   *
	   * @param contents character sequence to guess encoding for
	   * @return "UTF-8" if any character lies above 0xFF; null otherwise.
	   */
	private static String guessAppropriateEncoding(CharSequence contents) {
		// Any character above 0xFF needs more than one byte, so UTF-8 is requested.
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
	
		// The window background is transparent so only the inflated layout's own background is
		// visible around the content.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		View v = inflater.inflate(R.layout.expressbarcode_dialog, container, false);
		TextView txtViewName = (TextView) v.findViewById(R.id.textview_attendee_name);
		txtViewName.setText(AttendeeApp.getAttendeeName());
		TextView txtViewInst = (TextView) v.findViewById(R.id.textview_expreg_msg);
		txtViewInst.setText(Html.fromHtml("Your badge will be waiting at the<b> Express Registration </b> counter. Please bring photo ID<br /><br/>Scan this barcode to print your badge."));
		TextView txtViewRegId = (TextView) v.findViewById(R.id.textview_expreg_regid);
		// Shows the same token that the barcode encodes.
		txtViewRegId.setText(AttendeeApp.getAuthenticationToken());
		Bitmap bitmap = null;
		// If encoding fails, the error is only printed. The bitmap stays null and the dialog still
		// opens with its text.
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
				// Cancelable is set before dismissing.
				ExpressRegDialogFragment.this.setCancelable(true);
				ExpressRegDialogFragment.this.dismiss();
			}
		});
		return v;
	}
}
