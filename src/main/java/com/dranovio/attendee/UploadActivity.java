/*
 * Lets the user crop an image passed in through the "filePath" intent extra, saves the crop as a
 * small PNG, and uploads it as the attendee's profile picture. onCreate shows the image in the
 * crop view through previewMedia. The crop button checks the crop size and goes through
 * saveCroppedImage, requestPermission and saveImage to copyFileToStorage, which writes the file
 * and shows the upload button. The upload button starts UploadFileToServer, whose onPostExecute
 * reads the JSON reply. On success it writes the returned photo URL into the user's attendee row
 * through a ContentProvider batch, then finishes with RESULT_OK. The buttons are shown or hidden
 * at each step so that only the next allowed action is visible.
 */
package com.dranovio.attendee;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dranovio.attendee.models.UserProfile;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.util.BitmapLoadUtils;
import com.dranovio.attendee.util.MultipartUtility;
import com.dranovio.attendee.util.UIUtil;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class UploadActivity extends CSAMenuActivity implements View.OnClickListener {

    private static final String TAG = "UploadActivity";
    private ImageView mUploadImageView;
    private Uri fileUri = null;
    private int mMaxBitmapSize = 0;
	/**
	 * Keeps the Uri from the intent so a too-small crop can restore fileUri and show the original
	 * image again.
	 */
	private Uri mCopyFileUri = null;
	private CropImageView mCropImageView;
	private Button mUploadBtn,mCropBtn;
	private ProgressBar mProgressbar;
	Bitmap mCroppedBitmap = null;
	private ContentResolver mContentResolver;
	/**
	 * Holds pending provider operations; onPostExecute clears it before and after use so an
	 * earlier run never leaves operations behind.
	 */
	private ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();



    /**
     * Set by copyFileToStorage; the upload button starts the task only when this is non-null.
     */
    File mCroppedFile = null;

    /**
     * Method to request Permission
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(UploadActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Both branches issue the same request; the rationale check does not change what is
            // asked.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        } else {
            saveImage();
        }
    }

    /**
     * Method to handle Request Permission Result
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (grantResults.length > 0) {
            Log.e(TAG, "" + grantResults[0]);
        }
        switch (requestCode) {
            case AttendeeAppConstants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // Only a grant goes on to saveImage; on denial no file is written and the upload
                // button stays hidden.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage();
                }
            }
        }
    }


    @Override
	public int getChildLayout() {
		return R.layout.upload_activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("Upload");
		}
		mContentResolver = AttendeeApp.getContext().getContentResolver();

		/**
		 * Check for Uri stored in intent
		 */
		fileUri = getIntent().getParcelableExtra("filePath");
		mCopyFileUri = fileUri;
		mCropImageView = (CropImageView) findViewById(R.id.crop_image_view);
		mUploadImageView = (ImageView) findViewById(R.id.upload_image_view);
		mProgressbar = (ProgressBar) findViewById(R.id.progress_upload);
		mProgressbar.setVisibility(View.GONE);
		mUploadImageView.setVisibility(View.GONE);
		mCropImageView.setVisibility(View.VISIBLE);
		/**
		 * Fixing Aspect Ratio for Crop Tool
		 */
		mCropImageView.setFixedAspectRatio(true);

		mUploadBtn = (Button) findViewById(R.id.upload_btn);
		mCropBtn = (Button) findViewById(R.id.crop_btn);
		mCropBtn.setVisibility(View.VISIBLE);
		mUploadBtn.setVisibility(View.GONE);
		/**
		 * To display crop Image.
		 */
		previewMedia();

	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_btn:
			// The button is disabled before the task starts, and onPostExecute turns it back on
			// when the upload does not complete.
			mUploadBtn.setEnabled(false);
			mUploadBtn.setText("Uploading...");
			if(mCroppedFile!=null){
				new UploadFileToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
			}else{
				Toast.makeText(UploadActivity.this, "Unable to Upload!", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.crop_btn:
				mCroppedBitmap = mCropImageView.getCroppedImage();
			if(mCroppedBitmap != null){
				// Either side above 150 pixels is enough, so 100x200 passes, while 150x150 is
				// rejected and the original image is loaded again for another crop.
				if(mCroppedBitmap.getHeight() > 150 || mCroppedBitmap.getWidth() > 150){
					mUploadImageView.setImageBitmap(mCroppedBitmap);
					mUploadImageView.setVisibility(View.VISIBLE);
					mCropImageView.setVisibility(View.GONE);
					saveCroppedImage();
				}else{
					Toast.makeText(UploadActivity.this, "Cropped Image is too small!", Toast.LENGTH_SHORT).show();
					/**
					 * resetting mCroppedBitmap to null;
					 */
					mCroppedBitmap = null;
					fileUri = mCopyFileUri;
					previewMedia();
				}
			}
			break;
		}
	}


	/**
	 * Display image on the screen
	 */
	private void previewMedia() {
		// for initial display as Crop Tool
		// To check file Uri not null
		if (fileUri != null) {
			// Showing Crop Tool
			mCropImageView.setVisibility(View.VISIBLE);
			mUploadImageView.setVisibility(View.GONE);
			mCropBtn.setVisibility(View.VISIBLE);
			mUploadBtn.setVisibility(View.GONE);
			/**
			 * Displaying Image For Crop
			 */
			Log.e(TAG, "File_Path:" + fileUri);
			Bitmap bitmap = null;
			try {
				// The decode is bounded by the screen diagonal in both directions. A failed decode
				// leaves bitmap null, which is still passed to the crop view.
				int size = getMaxBitmapSize();
				bitmap = BitmapLoadUtils.decode(UploadActivity.this, fileUri, size, size);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCropImageView.setImageBitmap(bitmap);
			mCropBtn.setOnClickListener(this);
			mUploadBtn.setOnClickListener(this);
		} else {
			mCropBtn.setVisibility(View.GONE);
			mUploadBtn.setVisibility(View.GONE);
		}
	}
	public int getMaxBitmapSize() {
		// Zero means not yet computed, so the display is measured only once per activity.
		if (mMaxBitmapSize <= 0) {
			mMaxBitmapSize = calculateMaxBitmapSize();
		}
		return mMaxBitmapSize;
	}

	protected int calculateMaxBitmapSize() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		int width;
		int height;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			width = display.getWidth();  // deprecated
			height = display.getHeight();  // deprecated
		}
		// This is the screen diagonal: a 1080x1920 display gives sqrt(1166400 + 3686400) ≈ 2202.9,
		// truncated to 2202.
		int maxBitmapSize = (int) Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
		return maxBitmapSize;
	}
    private void saveCroppedImage() {
        // From Android 6.0, writing to storage is a runtime permission, so the save waits for
        // requestPermission or for its result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission();
        } else {
            saveImage();
        }
    }
	private void saveImage() {
		try {
			copyFileToStorage();
		} catch (Exception e1) {
			Toast.makeText(UploadActivity.this, e1.getMessage(), Toast.LENGTH_SHORT).show();
			Log.e(TAG, fileUri.toString(), e1);
			mCropBtn.setVisibility(View.GONE);
			mUploadBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Copying Cropped Bitmap to local storage for upload
	 */
	private void copyFileToStorage() throws Exception {
		// Create a media file name
		mCroppedFile = UIUtil.getOutputMediaFile();
		if(mCroppedFile!=null && mCroppedBitmap!=null){
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(mCroppedFile);
				/**
				 * Scaling Bitmap for Faster Upload
				 */
				Bitmap bitmapToSave = Bitmap.createScaledBitmap(mCroppedBitmap, 200, 200, false);
				bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				mCropBtn.setVisibility(View.GONE);
				mUploadBtn.setVisibility(View.VISIBLE);
			} catch (FileNotFoundException e) {
				Log.d(TAG, "File not found: " + e.getMessage());
			} catch (IOException e) {
				Log.d(TAG, "Error accessing file: " + e.getMessage());
			}  
		}else{
			Toast.makeText(UploadActivity.this, "Unable save Image!", Toast.LENGTH_SHORT).show();
			mCropBtn.setVisibility(View.GONE);
			mUploadBtn.setVisibility(View.GONE);
		}

	}
	@Override
	protected void onDestroy() {
		/**
		 * Recycling Bitmap for memory
		 */
		if(mCroppedBitmap != null){
			mCroppedBitmap.recycle();
			mCroppedBitmap = null;
		}

		super.onDestroy();
	}

	private class UploadFileToServer extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		// The progress bar shown here is hidden again at the start of onPostExecute.
		mProgressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			String charset = "UTF-8";

			String requestURL = UploadActivity.this.getResources().getString(R.string.webServiceURL) 
					+  "uploadProfilePic.jsp?eventId="+SettingsManager.getInstance().getValidEventIds()+"&uid="+AttendeeApp.getAttendeeUid();

			String response = null;
			try {
				MultipartUtility multipart = new MultipartUtility(requestURL, charset);
				multipart.addFilePart("filename", mCroppedFile);
				// Only the first line returned by finish is used as the reply; an IOException or
				// an empty reply leaves the result null.
				List<String> resposnses = multipart.finish();

               if(resposnses != null && resposnses.size() > 0) {
                   response = resposnses.get(0);
               }

			} catch (IOException ex) {
				ex.printStackTrace();
			}

			return response;

		}

		@Override
		protected void onPostExecute(String result) {
			Log.e(TAG, "Response from server: " + result);

			super.onPostExecute(result);
			batch.clear();
			mProgressbar.setVisibility(View.GONE);
			// A null result, a body that is not a JSON object, or a field of an unexpected type
			// throws in this block. The catch then shows a failure toast and turns the button back
			// on.
			JSONParser parser = new JSONParser();

			try {
				Object obj = parser.parse(result);
				JSONObject res = (JSONObject) obj;
				if (res != null) {
					String imgUrl = (String) res.get("URL");
					String msg = (String) res.get("msg");
					// json-simple reads JSON integers as Long, so "success": 1 passes the check,
					// while "success": "1" fails the cast and reaches the catch.
					Long uploadStatus = (Long) res.get("success");

					if (uploadStatus != null && uploadStatus == 1) {
						if (TextUtils.isEmpty(msg)) {
							msg = "Image Upload SuccessFully";
						}
						Toast.makeText(UploadActivity.this, msg, Toast.LENGTH_SHORT).show();
						UserProfile userProfile = null;
						userProfile = UserProfile.getMyUserProfile();

						if (userProfile == null) {
							// When there is no profile of the user's own, the row stored under uid
							// "-1" is updated instead. If neither exists, the button is turned
							// back on without a toast.
							userProfile = UserProfile.findUserProfileByUid("-1");
						}
						if (userProfile != null) {
							ContentValues values = new ContentValues();
							values.put("comm_photo_url", imgUrl);
							batch.add(ContentProviderOperation
									.newUpdate(
											AppContract
													.addCallerIsSyncAdapterParameter(AppContract.Attendee
															.buildAttendeeUri(userProfile.getUid())))
									.withValues(values).build());
							try {
								// The update targets the attendee row with the sync-adapter
								// parameter added. A batch failure is only printed, and the change
								// notice and finish still follow.
								mContentResolver.applyBatch("com.dranovio.csattendee.e837a",
										batch);
							} catch (RemoteException e) {
								e.printStackTrace();
							} catch (OperationApplicationException e) {
								e.printStackTrace();
							}
							batch.clear();
							mContentResolver
									.notifyChange(AppContract.Attendee.CONTENT_URI, null, false);
							setResult(RESULT_OK);
							finish();
						} else {
							mUploadBtn.setEnabled(true);
							mUploadBtn.setText("Upload");
						}
					} else {

						if (TextUtils.isEmpty(msg)) {
							msg = "Image Upload Failed";
						}
						Toast.makeText(UploadActivity.this, msg, Toast.LENGTH_SHORT).show();
						mUploadBtn.setEnabled(true);
						mUploadBtn.setText("Upload");
					}

				}

			} catch (Exception e) {
				Toast.makeText(UploadActivity.this, "Image Upload Failed", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				mUploadBtn.setEnabled(true);
				mUploadBtn.setText("Upload");
			}
		}
	}
}
