/*
 * Shows a list of labelled links for one dashboard entry, chosen by the IDENTIFIER argument, and
 * opens each link according to its URL suffix: address pages, nested .json lists, downloadable
 * pdf, jpg or png files, or web pages. Labels and URLs come as parallel lists from
 * DashboardAdditionalItemDownloadManager and are reloaded in onActivityCreated and onResume. A
 * click on a file row stores the row in selectedPosition, which fileExists and the inner
 * DownloadTask read to work out the file's location on external storage. DownloadTask fetches the
 * file in the background under a wake lock and a progress dialog, then opens it in OpenPDFActivity
 * or OpenWebViewActivity. A sponsor banner rotates on a Timer that is started in onResume and
 * cancelled in onPause.
 */
package com.dranovio.attendee.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.attendee.Adapters.AdditionalItemsListAdapter;
import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.DashboardAdditionalItemActivity;
import com.dranovio.attendee.DashboardAdditionalItemDownloadManager;
import com.dranovio.attendee.OpenPDFActivity;
import com.dranovio.attendee.OpenWebViewActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.Sponsor;
import com.dranovio.attendee.SponsorsManager;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.AsyncTask;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdditionalItemsFragment extends Fragment {
    private static String DEBUGTAG = "DashboardAdditionalItemActivity";
    SharedPreferences preferences;
    private ListView additionalItemsList = null;
    /**
     * Parallel to URLs: index i of both lists describes list row i, so the two must keep the same
     * size and order. They are replaced as a whole, not edited, in onActivityCreated and onResume.
     */
    private List<String> labels = new ArrayList<String>();
    private List<String> URLs = new ArrayList<String>();
    private String identifier;
    /**
     * True only when the arguments carry addresslist=true. In that case every row opens the
     * bundled address page, and its URL is not classified by suffix.
     */
    private boolean places;
    /**
     * Recreated for each download that starts. DownloadTask shows, updates and dismisses whichever
     * dialog this field holds at the time.
     */
    ProgressDialog mProgressDialog;
    private boolean pdfsAvailable;
    private ImageView adImageView = null;
    protected Sponsor displayedSponsor;
    /**
     * Posted to the UI thread by the rotation timer; onPause clears it.
     */
    private Runnable bannerUpdater = null;
    private Timer timer;
    SharedPreferences settings;
    /**
     * Row index of the last clicked file link. fileExists and DownloadTask take the file name from
     * the URLs entry at this index.
     */
    int selectedPosition = 0;
    /**
     * Read once in onCreate from the "Settings" preferences, and true when the key is absent.
     */
    private boolean downloadPdfEnabled;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here: the fragment has to be created with an arguments
        // bundle carrying IDENTIFIER, which selects the lists loaded from
        // DashboardAdditionalItemDownloadManager.
        identifier = getArguments().getString("IDENTIFIER");
        if (getArguments().getBoolean("addresslist", false) == true) {
            places = true;
        }
        preferences = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        downloadPdfEnabled = preferences.getBoolean("downloadPdfEnabled", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_additional_items, container, false);
        additionalItemsList = (ListView) view.findViewById(R.id.additional_item_list_view);

        adImageView = (ImageView) view.findViewById(R.id.ad_imageview);
        settings = AttendeeApp.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Landscape gets CENTER_INSIDE at start. Portrait keeps the layout's scale type until
        // onConfigurationChanged switches it to FIT_XY.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        AppTracker.trackPageScreenForMenu(getArguments().getString("HOME_TITLE"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loaded here so the click listener and the single-item check below have data before
        // onResume reloads the same lists for the adapter.
        labels = DashboardAdditionalItemDownloadManager.getInstance().getListItemLabels(identifier);
        URLs = DashboardAdditionalItemDownloadManager.getInstance().getListItemURLs(identifier);

        additionalItemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch order is places mode first, then .json, then file suffixes, then any
                // other URL. The file suffix tests have no dot, so a URL ending in "reportpdf"
                // counts as a pdf.
                if (places) {
                    Intent addressIntent = new Intent(getContext(), OpenWebViewActivity.class);
                    addressIntent.putExtra("ADS_ENABLED", true);
                    addressIntent.putExtra("URL", "file:///android_asset/address.html");
                    addressIntent.putExtra("TITLE", labels.get(position));
                    // In places mode the URLs entry is passed as the address extra and is not
                    // loaded as a page.
                    addressIntent.putExtra("address", URLs.get(position));
                    startActivity(addressIntent);
                } else {
                    if (URLs.get(position).endsWith(".json")) {
                        // A .json entry opens another list screen. Its label doubles as the new
                        // IDENTIFIER, and addresslist=true puts that screen in places mode.
                        Intent dashboardAdditionalItemIntent = new Intent(getContext(), DashboardAdditionalItemActivity.class);
                        dashboardAdditionalItemIntent.putExtra("HOME_TITLE", labels.get(position));
                        dashboardAdditionalItemIntent.putExtra("IDENTIFIER", labels.get(position));
                        dashboardAdditionalItemIntent.putExtra("addresslist", true);
                        startActivity(dashboardAdditionalItemIntent);
                    } else {
                        if (URLs.get(position).endsWith("pdf") || URLs.get(position).endsWith("jpg") || URLs.get(position).endsWith("png")) {
                            // Downloading is allowed when the "downloadPdfEnabled" setting is on,
                            // or when a copy is already on disk. Otherwise the remote URL is
                            // handed straight to OpenPDFActivity.
                            // Must be set before fileExists() on the next line, because
                            // fileExists() reads selectedPosition. DownloadTask's onPostExecute
                            // and onCancelled also read it to find the row's URL.
                            selectedPosition = position;
                            if (downloadPdfEnabled || !TextUtils.isEmpty(fileExists())) {
                                final String filePath = fileExists();
                                // Empty means there is no non-empty local copy; only then is a
                                // download started.
                                if (TextUtils.isEmpty(filePath)) {
                                    mProgressDialog = new ProgressDialog(getContext());
                                    mProgressDialog.setMessage("Downloading PDF..");
                                    mProgressDialog.setIndeterminate(true);
                                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    mProgressDialog.setCancelable(true);
                                    //Instantiate the downloading tasks
                                    final DownloadTask downloadTask = new DownloadTask(getContext());
                                    // The task starts before the listeners below are attached. The
                                    // dialog itself is shown by the task's onPreExecute.
                                    downloadTask.executeOnExecutor(DownloadTask.THREAD_POOL_EXECUTOR, URLs.get(position));

                                    Log.d(DEBUGTAG, "::Download URL::" + URLs.get(position));
                                    // Cancelling or dismissing the dialog cancels the task, and
                                    // onCancelled then deletes the partial file. The dismiss()
                                    // call in onPostExecute also fires the dismiss listener.
                                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            downloadTask.cancel(true); //cancel the task
                                        }
                                    });
                                    //When dismisses, cancel the downloading task
                                    mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            downloadTask.cancel(true);
                                        }
                                    });
                                } else {
                                    // A local copy exists. A pdf goes to OpenPDFActivity with the
                                    // remote URI as data and the local path in pathInSD. An image
                                    // is shown in the web view from its file path.
                                    if (URLs.get(position).endsWith("pdf")) {
                                        Intent intent = new Intent(getContext(), OpenPDFActivity.class);
                                        intent.setDataAndType(Uri.parse(URLs.get(position)), "application/pdf");
                                        intent.putExtra("pathInSD", filePath);
                                        startActivity(intent);
                                    } else if (URLs.get(position).endsWith("png") || URLs.get(position).endsWith("jpg")) {
                                        Intent intent = new Intent(getContext(), OpenWebViewActivity.class);
                                        intent.putExtra("ADS_ENABLED", true);
                                        intent.putExtra("URL", "file:///" + filePath);
                                        intent.putExtra("TITLE", labels.get(position));
                                        intent.putExtra("address", URLs.get(position));
                                        startActivity(intent);
                                    }
                                }
                            } else {
                                Intent intent = new Intent(getContext(), OpenPDFActivity.class);
                                Log.d(DEBUGTAG, "Opening:" + URLs.get(position));
                                intent.setDataAndType(Uri.parse(URLs.get(position)), "application/pdf");
                                startActivity(intent);
                            }
                        } else {
                            // Any other URL is treated as a web page and is opened only when
                            // AttendeeApp reports a connection; otherwise a short toast is shown.
                            if (AttendeeApp.isConnected()) {
                                Intent intent = new Intent(getContext(), OpenWebViewActivity.class);
                                intent.putExtra("ADS_ENABLED", true);
                                intent.putExtra("URL", URLs.get(position));
                                intent.putExtra("TITLE", labels.get(position));
                                startActivity(intent);
                            } else {
                                Toast.makeText(getContext(), getString(R.string.no_connectivity_title), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });

        // With exactly one row the item opens at once, without a tap. A non-pdf URL opens in the
        // web view if there is a connection, and a pdf URL goes straight to OpenPDFActivity from
        // the remote URI. Places mode and the download path are not consulted here.
        if (labels.size() == 1) {
            if (!URLs.get(0).endsWith("pdf")) {
                if (AttendeeApp.isConnected()) {
                    Intent intent = new Intent(getContext(), OpenWebViewActivity.class);
                    intent.putExtra("ADS_ENABLED", true);
                    intent.putExtra("URL", URLs.get(0));
                    intent.putExtra("TITLE", labels.get(0));
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getString(R.string.no_connectivity_title), Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent(getContext(), OpenPDFActivity.class);
                intent.setDataAndType(Uri.parse(URLs.get(0)), "application/pdf");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on each resume so the lists match the current arguments.
        identifier = getArguments().getString("IDENTIFIER");

        labels = DashboardAdditionalItemDownloadManager.getInstance().getListItemLabels(identifier);
        URLs = DashboardAdditionalItemDownloadManager.getInstance().getListItemURLs(identifier);

        // Stops at the first URL ending in pdf; the flag is only ever set to true here.
        for (String s : URLs) {

            if (s.endsWith("pdf")) {
                pdfsAvailable = true;
                break;
            }
        }

        updateSponsor();

        Log.e("DashboardItems", URLs.size() + "---url----" + URLs.toString());
        Log.e("DashboardItems", labels.size() + "---label----" + labels.toString());
        // A new adapter is built on each resume from the freshly loaded lists.
        additionalItemsList.setAdapter(new AdditionalItemsListAdapter(getContext(), labels, URLs));
        additionalItemsList.setSelector(getResources().getDrawable(R.drawable.actionbar_item_background));
        // Uses getView(), which exists here because onCreateView has run before onResume.
        displayInformationNotAvailableLabel();
    }

    /**
     * Picks a sponsor and decides whether to rotate. No sponsor hides the banner, one sponsor is
     * shown once, and more than one starts a repeating Timer if none is running. The timer null
     * check stops a second resume without a pause from starting a second timer.
     */
    private void updateSponsor() {
        displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
        if (displayedSponsor != null) {
            bannerUpdater = new Runnable() {
                @Override
                public void run() {
                    displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
                    displayBanner();
                }
            };
            // TimerTask runs on the Timer's own thread, so it posts bannerUpdater through
            // adImageView and the view is changed on the main thread.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    adImageView.post(bannerUpdater);
                }
            };

            if (SponsorsManager.getInstance().getSponsorCount() > 1) {
                if (timer == null) {
                    timer = new Timer();
                    // First run is after banner_rotation_duration milliseconds, then it repeats at
                    // that period.
                    timer.schedule(task, getResources().getInteger(R.integer.banner_rotation_duration), getResources().getInteger(R.integer.banner_rotation_duration));
                    displayBanner();
                }
            } else {
                displayBanner();
            }
        } else {
            adImageView.setVisibility(View.GONE);
        }
    }

    private void displayBanner() {
        // getActivity() is null once the fragment is detached, and a posted update can run after
        // that. Ion is given the activity as its context.
        if (displayedSponsor != null && getActivity() != null) {
            adImageView.setVisibility(View.VISIBLE);
            Ion.with(getActivity())
                    .load(displayedSponsor.getServerLocation())
                    .intoImageView(adImageView);
        } else {
            adImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerUpdater = null;
        // A cancelled Timer cannot be scheduled again, so the field is set to null and
        // updateSponsor creates a new Timer on the next resume.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public String fileExists() {
        String pdfFileName = URLs.get(selectedPosition).substring(URLs.get(selectedPosition).lastIndexOf('/') + 1, URLs.get(selectedPosition).length());
        // doInBackground, onPostExecute and onCancelled build this same path, so a change to the
        // layout here has to be made in all four places.
        String pdfFilePath = File.separatorChar + getString(R.string.app_name) + File.separatorChar + pdfFileName;
        File pdfFile = new File(Environment.getExternalStorageDirectory(), pdfFilePath);
        if (pdfFile.exists() && pdfFile.length() > 0 ) {
            return pdfFile.getAbsolutePath();
        } else {
            return "";
        }
    }

    private void displayInformationNotAvailableLabel() {
        TextView noInfoAvailableLabel = (TextView) getView().findViewById(R.id.no_infos_label);
        // Shown only when the list has no rows.
        if (labels.size() == 0) {
            noInfoAvailableLabel.setVisibility(View.VISIBLE);
        } else {
            noInfoAvailableLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait are handled; any other orientation leaves the scale type
        // unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }


    /**
     * Downloads one URL to external storage and reports the outcome as a string. On success it is
     * the absolute file path, on failure it is text starting with "Error:", and when cancelled
     * mid-read it is null. onPostExecute branches on that prefix and on the suffix of the path.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context c) {
            this.context = c;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            try {
                final File pdf, folder;
                final String pdfFilePath;
                // Only sUrl[0] is used; any further arguments are ignored.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // For example, a 404 becomes "Error:Server returned HTTP 404 Not Found", and
                    // no file is created in this case.
                    return "Error:Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }


                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                //Initialize the file location & name
                File sd = Environment.getExternalStorageDirectory();
                folder = new File(sd, File.separatorChar + context.getString(R.string.app_name));
                pdfFilePath = File.separatorChar + context.getString(R.string.app_name) + File.separatorChar + sUrl[0].substring(sUrl[0].lastIndexOf('/') + 1, sUrl[0].length());
                pdf = new File(sd, pdfFilePath); // pdf file path

                Log.d(DEBUGTAG, "::pdfFilePath:" + pdfFilePath);
                // On IOException the app folder is created and file creation is tried again. A
                // second failure is not caught by the sibling catch; it reaches the outer catch
                // and becomes an "Error:" result.
                if (!pdf.exists()) {
                    try {
                        pdf.createNewFile(); //Try to create the file
                    } catch (IOException e) {
                        folder.mkdirs(); //Create directory of file
                        pdf.createNewFile(); //Now create the file
                    } catch (Exception e) {
                        return "Error:" + e.toString();
                    }
                }

                // The stream is not opened in append mode, so any existing file of that name is
                // truncated and overwritten.
                output = new FileOutputStream(pdf);

                // Reads in 4096-byte chunks and checks for cancellation before each write.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                return pdf.getAbsolutePath(); //File Location Url;
            } catch (Exception e) {
                return "Error:" + e.toString();
            } finally {
                // Runs on every exit, including the error and cancelled returns, so both streams
                // are closed and the connection is released.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {

                }

                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running if the screen turns off mid-download. It
            // is released in onPostExecute or onCancelled.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            // Shows the fragment's field, so mProgressDialog must be assigned before the task is
            // executed, as the click handler does.
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {

            // Releases the lock taken in onPreExecute before any UI work.
            mWakeLock.release();
            mProgressDialog.dismiss();
            Intent intent = null;
            if (result.startsWith("Error:")) {
                // a failed download leaves no partial copy that fileExists() would take as complete
                new File(Environment.getExternalStorageDirectory(), File.separatorChar + getString(R.string.app_name) + File.separatorChar
                        + URLs.get(selectedPosition).substring(URLs.get(selectedPosition).lastIndexOf('/') + 1)).delete();
            }
            // && binds tighter than ||, so this branch takes a successful path ending in pdf, or
            // an error on a row whose URL ends in pdf. For example, an error on a .png row skips
            // this branch and only shows a toast. An error on a .pdf row still opens
            // OpenPDFActivity with the remote URI and no pathInSD.
            if (result.endsWith("pdf") || result.startsWith("Error:") && URLs.get(selectedPosition).endsWith("pdf")) {
                intent = new Intent(getContext(), OpenPDFActivity.class);
                intent.setDataAndType(Uri.parse(URLs.get(selectedPosition)), "application/pdf");
                if (result.contains("Error:")) {
                    Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
                } else {
                    intent.putExtra("pathInSD", result);
                    Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
                }
            } else if (result.startsWith("Error:")) {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
                return;
            } else {
                // otherwise the downloaded file is shown in the web view
                intent = new Intent(getContext(), OpenWebViewActivity.class);
                intent.putExtra("ADS_ENABLED", true);
                // The title and address extras are empty here, whereas a click on an already
                // downloaded image passes the row's label and URL.
                intent.putExtra("URL", "file:///" + result);
                intent.putExtra("TITLE", "");
                intent.putExtra("address", "");
            }
            startActivity(intent);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Releases the wake lock, then deletes whatever part of the file was written, using
            // the same path rule as fileExists, so fileExists will not later report the partial
            // copy.
            mWakeLock.release();
            String pdfFileName = URLs.get(selectedPosition).substring(URLs.get(selectedPosition).lastIndexOf('/') + 1, URLs.get(selectedPosition).length());
            String pdfFilePath = File.separatorChar + getString(R.string.app_name) + File.separatorChar + pdfFileName;
            File pdfFile = new File(Environment.getExternalStorageDirectory(), pdfFilePath);
            if (pdfFile.exists()) {
                pdfFile.delete();
                Log.e("PDF file deleted", "*****************");
            }
        }
    }
}
