/*
 * Shows a single help image whose drawable resource id comes from the launching intent's
 * "resourceId" extra, drawn in a dithered 32-bit window, and closes itself when onClose runs.
 */
package com.dranovio.attendee;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class IconsHelpActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.icons_help);

		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		ImageView iconHelpImageView = (ImageView)findViewById(R.id.icon_help_imageview);
		// An intent without the extra yields 0.
		int resourceId = getIntent().getIntExtra("resourceId", 0);
		iconHelpImageView.setImageResource(resourceId);
	}

	public void onClose(View view) {
		finish();
	}
}
