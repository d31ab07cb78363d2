/*
 * Shows a PDF either from a local path passed as the pathInSD extra or by first downloading the
 * intent's data URI on a background thread. onResume chooses the source. On the download route,
 * DownloadThread hands the saved file's path back to the UI thread through a Handler. showPDF then
 * opens the file via getPDF and builds the page view with zoom buttons. The progress dialog,
 * downloader, open PDF and content descriptor are shared fields, released by finish, onPause and
 * onDestroy.
 */
package com.dranovio.attendee;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranovio.attendee.pdfview.DownloadHelper;
import com.dranovio.attendee.pdfview.PDF;
import com.dranovio.attendee.pdfview.PDFPagesProvider;
import com.dranovio.attendee.pdfview.PagesView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class OpenPDFActivity extends CSABaseActivity {

	private PDF pdf = null;
	private PagesView pagesView = null;
	private PDFPagesProvider pdfPagesProvider = null;
	private LinearLayout zoomLayout;
	private ImageButton zoomDownButton;
	private ImageButton zoomUpButton;
	private Animation zoomAnim;
	DownloadThread downloader;
	ProgressDialog progressDialog;
    boolean fromOnCreate;
    File tempFile;

	private String filePath = "/";
	private ParcelFileDescriptor pdfFd;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Requested ahead of super.onCreate so the no-title feature is set before any content
        // view; the layout itself is built later in showPDF.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        // onResume runs on every return to the foreground; this flag lets the download start only
        // on the first resume after creation.
        fromOnCreate = true;
	}

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // getData is dereferenced before the extra is read, so the launching intent needs a data
        // URI even when pathInSD is supplied.
        Uri data = intent.getData();
        String pathInSD = data.toString();
        pathInSD = intent.getStringExtra("pathInSD");
        // A non-empty pathInSD wins and is shown again on every resume; otherwise the data URI is
        // downloaded once.
        if (!TextUtils.isEmpty(pathInSD)) {
            showPDF(android.net.Uri.parse(pathInSD));
        }else if (fromOnCreate){
            progressDialog = new ProgressDialog(OpenPDFActivity.this);
            progressDialog.setMessage(getString(R.string.pdf_downloading_text));
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            String path = data.toString();
            Log.e("Maps", "path---------:" + data.toString());
            downloader = new DownloadThread(path);
            downloader.start();
            fromOnCreate = false;
        }

    }

	@Override
	public void dataUpdateDidFinish(String notificationType) {
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        boolean isShowMaps = intent.getBooleanExtra("IS_SHOW_MAPS", false);
        if (isShowMaps) {
            Intent backIntent;
            int mapsCount = intent.getIntExtra("MAPS_COUNT", 0);
            // With MAPS_COUNT 2 or more the user returns to the maps list; with 1, or a missing
            // extra that defaults to 0, the user goes to the home screen. CLEAR_TOP drops
            // activities stacked above that target.
            if (mapsCount > 1)
                backIntent = new Intent(OpenPDFActivity.this, MapsListActivity.class);
            else
                backIntent = new Intent(OpenPDFActivity.this, HomeActivity.class);

            backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(backIntent);
            finish();
        }else{
            finish();
        }
    }

    /**
     * Can run more than once, so any previously opened PDF is closed before the new one replaces
     * it; the zoom buttons overlay the page view at bottom centre.
     */
    private void showPDF(Uri uri){
        RelativeLayout rl = new RelativeLayout(this);
        //set pdf
        String path = uri.toString();
        Log.e("Maps", "path---------:" + path);

        pagesView = new PagesView(this);
        if (pdf != null)
            pdf.close();
        pdf = getPDF(uri);
        pdfPagesProvider = new PDFPagesProvider(pdf);
        pagesView.setPagesProvider(pdfPagesProvider);
        rl.addView(pagesView);


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        zoomLayout = new LinearLayout(this);
        zoomLayout.setOrientation(LinearLayout.HORIZONTAL);
        zoomLayout.setLayoutParams(llp);

        zoomDownButton = new ImageButton(this);
        zoomDownButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_zoom_down_normal));
        zoomDownButton.setBackgroundColor(Color.TRANSPARENT);
        zoomLayout.addView(zoomDownButton, llp);

        zoomUpButton = new ImageButton(this);
        zoomUpButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_zoom_up_normal));
        zoomUpButton.setBackgroundColor(Color.TRANSPARENT);
        zoomLayout.addView(zoomUpButton, llp);

        zoomAnim = AnimationUtils.loadAnimation(this, R.anim.zoom);

        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Both buttons must already exist here, since the handlers are set directly on those
        // fields.
        setZoomButtonHandlers();
        rl.addView(zoomLayout, lp);


        setContentView(rl);

        pagesView.setFocusable(true);
        pagesView.setFocusableInTouchMode(true);

    }

	private void setZoomButtonHandlers() {
		zoomDownButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                pagesView.zoomDown();
            }
        });


		zoomUpButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                pagesView.zoomUp();
            }

        });
	}

	/**
	 * Stores the URI path in filePath, then opens by scheme: file URIs and scheme-less paths
	 * become a File, content URIs are opened read-only through the ContentResolver, and any other
	 * scheme throws.
	 */
	private PDF getPDF(Uri pdfUri) {
		filePath = pdfUri.getPath();
		Log.e("Maps", "path---------:"+filePath);

		// A missing scheme throws here and falls back to opening the path as a file
		try {
			 Log.d("CSATTENDEE DEBUG", pdfUri.getScheme());
			 if (pdfUri.getScheme().equals("file")) {


				}
		} catch (Exception e) {

			return new PDF(new File(filePath));
		}

		PDF p;
		if (pdfUri.getScheme().equals("file")) {
			p =  new PDF(new File(filePath));
    	}
     	else if (pdfUri.getScheme().equals("content")) {
     		ContentResolver cr = getContentResolver();
     		FileDescriptor fd;
	 		try {
	 			// Kept in pdfFd rather than a local so onDestroy can close it after the PDF that
	 			// reads from it.
	 			pdfFd = cr.openFileDescriptor(pdfUri, "r");
	 			fd = pdfFd.getFileDescriptor();
	 		} catch (FileNotFoundException e) {
	 			throw new RuntimeException(e);
	 		}
	     	p = new PDF(fd);

		} else {
			throw new RuntimeException("don't know how to get filename from " + pdfUri);
		}
		return p;
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // While the download is still running, any touch brings the progress dialog back.
        if (downloader!=null && downloader.isAlive()
        ) {
            progressDialog.show();
        }
        // zoomAnim and zoomLayout are set only in showPDF, so no animation runs before a PDF is
        // shown; on press and release the buttons replay it and keep its end state.
        if (zoomAnim!=null) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                zoomAnim.setFillAfter(true);
                zoomLayout.startAnimation(zoomAnim);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        // Deletes the downloaded copy and clears the field so a later pause does not try again;
        // because fromOnCreate is already false, a resume without pathInSD does not download it
        // again.
        if (tempFile!=null) {
            tempFile.delete();
            tempFile = null;
        }
        super.onPause();
    }

    /**
     * startDownload returning an empty string counts as failure; otherwise the returned path must
     * also be readable before it is shown.
     */
    private class DownloadThread extends Thread {
		DownloadHelper newHelper;
		private String urlPath ;
	    boolean threadInterrupt = false;
        private String pdfPath;

        public DownloadThread (String path) {
			urlPath = path;
		}

		@Override
		public void run() {
			newHelper =  new DownloadHelper(urlPath);
            pdfPath = 	 newHelper.startDownload();
            // The toast, dialog and finish all touch the UI, so the failure is posted to the UI
            // thread.
            if (pdfPath.equals("")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(OpenPDFActivity.this,getString(R.string.pdf_download_error_text), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                        progressDialog.dismiss();
                        finish();
                    }
                });
            }else{
                tempFile = new File(pdfPath);
                if(tempFile.canRead()){
                    progressDialog.dismiss();
                    handler.sendEmptyMessage(0);
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDownloadError();
                        }
                    });
                }
            }
        }

        /**
         * The no-argument Handler is created while DownloadThread is built in onResume, so it
         * binds to the UI thread's looper and showPDF runs there.
         */
        private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(android.os.Message msg) {
            // Skips showing if the thread was interrupted, as finish does, so a download
            // completing after the user left does not rebuild a closing screen.
            if (!downloader.isInterrupted() && !threadInterrupt) {
                try {
                    // A plain path has no scheme, so getPDF takes its fallback and opens a File;
                    // for example, /cache/x.pdf parses to a URI whose getScheme is null.
                    showPDF(Uri.parse(pdfPath));
                    progressDialog.dismiss();
                } catch (Exception e) {
                    showDownloadError();

                }
            }
    	};
    };

    @Override
        public void interrupt() {
            super.interrupt();
            // Recorded in a field because the handler checks it as well as the thread's own
            // interrupt status.
            threadInterrupt = true;
        }
    }

	/**
	 * Touches the UI, so callers reach it on the UI thread, through runOnUiThread or the handler.
	 */
	private void showDownloadError() {
		Toast toast = Toast.makeText(OpenPDFActivity.this, getString(R.string.pdf_download_error_text), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
		finish();
	}

	@Override
	protected void onDestroy() {
		// The PDF is closed before the descriptor it may have been opened from; errors while
		// closing the descriptor are ignored.
		if (pdf != null) {
			pdf.close();
			pdf = null;
		}
		if (pdfFd != null) {
			try {
				pdfFd.close();
			} catch (IOException e) {
			}
			pdfFd = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Dismissing the dialog and interrupting the downloader here means a pending handler
		// message sees the interrupt and does not show the PDF.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if(downloader!=null){
			downloader.interrupt();
		}

	};


}
