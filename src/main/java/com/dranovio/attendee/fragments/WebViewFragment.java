/*
 * Displays a web page given in the arguments inside a WebView, with a rotating sponsor banner
 * below it. Progress is shown either in a dialog or in the host CSAMenuActivity's progress bar.
 * onCreate reads the arguments, onCreateView finds the views and onActivityCreated configures the
 * WebView and starts the load, so the views must exist before that last step. Navigation stays
 * inside the WebView: tel: links open the dialer, http and https links load in place and other
 * schemes are dropped, and map pages receive an address through a JavaScript call after each page
 * finishes. onResume starts the banner rotation on a Timer and onPause stops it; isForeground, set
 * by those same two methods, keeps error dialogs from appearing while paused.
 */
package com.dranovio.attendee.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.CSAMenuActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.Sponsor;
import com.dranovio.attendee.SponsorsManager;
import com.dranovio.attendee.util.AppTracker;
import com.koushikdutta.ion.Ion;

import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

public class WebViewFragment extends Fragment {
    public static final String WEB_URL = "WEB_URL";
    public static final String ARG_PARAM2 = "param2";

    private String mWebUrl;
    private String mParam2;
    private WebView mWebView;
    /**
     * True when an address argument is present; together with that argument it triggers the
     * setAddress call in onPageFinished.
     */
    private boolean mapView;
    private boolean adsEnabled;
    private boolean isForeground;
    /**
     * Static, so it is shared by every instance of this fragment; onActivityCreated replaces it
     * when LoadProgress is set, and onDestroy dismisses and clears it.
     */
    private static ProgressDialog progressDialog;
    /**
     * Read from the LoadProgress argument; when true, progress is shown in a dialog instead of the
     * activity's progress bar.
     */
    boolean progressState;
    private ImageView adImageView = null;

    protected Sponsor displayedSponsor;
    /**
     * Posted to the banner view by the timer so the image change runs on the UI thread; onPause
     * clears it.
     */
    private Runnable bannerUpdater = null;
    /**
     * Non-null only while banner rotation is scheduled; updateSponsor starts a timer only when
     * this is null.
     */
    private Timer mTimer;

    /**
     * Overriding onResume lifecycle method to update the sponsor images.
     */
    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        updateSponsor();
    }

    @Override
    public void onPause() {
        isForeground = false;
        // A cancelled Timer can't take new tasks, so setting mTimer to null lets updateSponsor
        // create a fresh one on the next resume.
        bannerUpdater = null;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        super.onPause();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WebViewFragment.
     */
    public static WebViewFragment newInstance(String param1, String param2) {
        // Only WEB_URL and ARG_PARAM2 are set here; address, ADS_ENABLED, LoadProgress and
        // DISPLAY_NAME must be added to the arguments by the caller, or they are read as absent.
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(WEB_URL, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public WebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mWebUrl = getArguments().getString(WEB_URL);
            mParam2 = getArguments().getString(ARG_PARAM2);
            // Only the presence of an address string matters here; its content is parsed in
            // onPageFinished.
            if (getArguments().getString("address") != null) {
                mapView = true;
            }
            if (getArguments().containsKey("ADS_ENABLED")) {
                adsEnabled = getArguments().getBoolean("ADS_ENABLED", false);
            }
            progressState = getArguments().getBoolean("LoadProgress", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vw = inflater.inflate(R.layout.fragment_web_view, container, false);
        mWebView = (WebView) vw.findViewById(R.id.webView_attendee_content);
        adImageView = (ImageView) vw.findViewById(R.id.ad_imageview);
        return vw;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads the arguments directly, so the fragment needs an arguments bundle before it
        // starts; a missing DISPLAY_NAME passes null.
        AppTracker.trackPageScreenForMenu(getArguments().getString("DISPLAY_NAME"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The banner is shown by default; updateSponsor, run later from onResume, hides it when
        // there is no sponsor.
        adImageView.setVisibility(View.VISIBLE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the whole banner is scaled to fit inside the view instead of keeping
            // the layout's scale type.
            adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // A null or empty URL skips all WebView setup and only shows a toast.
        if (!TextUtils.isEmpty(mWebUrl)) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setAppCacheEnabled(false);
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            if (progressState) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                mWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        // Each callback shows the dialog, resets it to 0 and then adds the new
                        // value, so the bar shows the latest progress rather than a running sum;
                        // callbacks of 30 then 70 show 30 then 70.
                        if (progressDialog != null) {
                            progressDialog.show();
                            progressDialog.setProgress(0);
                            if (getActivity() != null) {
                                // Activity window progress runs from 0 to 10000, so WebView
                                // progress 40 becomes 4000.
                                getActivity().setProgress(progress * 100);
                            }
                            progressDialog.incrementProgressBy(progress);
                            // Reaching 100 dismisses the dialog; a later load shows it again on
                            // its next callback.
                            if (progress == 100 && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                    }
                });
            } else {
                // This branch casts the host to CSAMenuActivity, so the fragment must be hosted by
                // that activity when LoadProgress is false.
                mWebView.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                        if (getActivity() != null) {
                            // Activities and WebViews measure progress with different scales.
                            // The progress bar is hidden again when we reach 100%
                            ((CSAMenuActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
                            ((CSAMenuActivity) getActivity()).showProgressBar(true);
                            ((CSAMenuActivity) getActivity()).setSupportProgress(progress * 100);
                            if (progress == 100) {
                                ((CSAMenuActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
                                ((CSAMenuActivity) getActivity()).showProgressBar(false);
                            }
                        }
                    }
                });
            }


            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // The title comes from the WebViewClient error constants; any other code, for
                    // example -1, becomes "Error Code -1", and the WebView's description is used
                    // as the message.
                    String errorMessage = "";
                    switch (errorCode) {
                        case -15: // WebViewClient.ERROR_TOO_MANY_REQUESTS
                            errorMessage = "Too many requests during this load";
                            break;
                        case -12: // WebViewClient.ERROR_BAD_URL
                            errorMessage = "Malformed URL";
                            break;
                        case -11: // WebViewClient.ERROR_FAILED_SSL_HANDSHAKE
                            errorMessage = "Failed to perform SSL handshake";
                            break;
                        case -8: // WebViewClient.ERROR_TIMEOUT
                            errorMessage = "Connection Timed Out";
                            break;
                        case -7: // WebViewClient.ERROR_IO
                            errorMessage = "Failed to read or write to the server";
                            break;
                        case -6: // WebViewClient.ERROR_CONNECT
                            errorMessage = "Failed to connect to the server";
                            break;
                        case -5: // WebViewClient.ERROR_PROXY_AUTHENTICATION
                            errorMessage = "User Authentication on Proxy";
                            break;
                        case -4: // WebViewClient.ERROR_AUTHENTICATION
                            errorMessage = "User Authentication Failed";
                            break;
                        case -2: // WebViewClient.ERROR_HOST_LOOKUP
                            errorMessage = "Server or proxy hostname lookup failed";
                            break;
                        default:
                            errorMessage = "Error Code " + errorCode;
                            break;
                    }
                    // While paused, isForeground is false and the error is dropped rather than
                    // shown later.
                    if (isForeground) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                        dialog.setTitle(errorMessage)
                                .setMessage(description)
                                .setNeutralButton(R.string.ok_button, null)
                                .show();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //Initiate a call
                    if (url.startsWith("tel:")) {
                        // ACTION_DIAL only fills in the number in the dialer; the user still
                        // places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);

                    } else {
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            view.loadUrl(url);
                        }
                    }

                    // Returning true for every URL means the WebView never navigates on its own:
                    // http and https links are loaded by this same view, and any other scheme,
                    // such as a mailto: link, does nothing.
                    return true;
                }

                @Override
                @SuppressLint("NewApi")
                public void onPageFinished(WebView view, String url) {
                    //If a map view, set the address details.
                    if (mapView && getArguments().containsKey("address")) {
                        // Split on '|' into title, website and address, in that order; for "T|W|A"
                        // the script receives T, A, W. Fewer parts throw while indexing and leave
                        // the remaining fields empty, and split drops trailing empty parts, so
                        // "T|W|" gives an empty address.
                        String[] addressarray = getArguments().getString("address").split("\\|");
                        String addresstitle = "";
                        String address = "";
                        String website = "";
                        int isOnline = 0;

                        try {
                            addresstitle = addressarray[0];
                            website = addressarray[1];
                            address = addressarray[2];
                        } catch (Exception ex) {
                            //NOP if any field is left empty
                        }
                        // Sent as 1 or 0 so the page script gets a number; this whole block runs
                        // after every finished page, including pages reached through links.
                        if (AttendeeApp.isConnected()) {
                            isOnline = 1;
                        }
                        // Quote the values as JavaScript string literals so that quotes in them cannot break out
                        mWebView.loadUrl("javascript:setAddress(" + JSONObject.quote(addresstitle) + "," + JSONObject.quote(address) + "," + JSONObject.quote(website) + "," + isOnline + ")");
                    }
                }
            });
            WebSettings webSettings = mWebView.getSettings();

            mWebView.getSettings();
            // LOAD_NO_CACHE makes the WebView fetch from the network instead of its cache, in line
            // with the app cache disabled above.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // The load starts only after both clients are set, so progress, error and link
            // handling apply from the first page.
            mWebView.loadUrl(mWebUrl);
        } else {
            //Display toast with error message about missing URL.
            final Toast toast = Toast.makeText(getActivity(), getString(R.string.prs_download_error_text), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
    }


    @Override
    public void onDestroy() {

        // Hides the activity's progress bar in case the fragment is destroyed mid-load, before the
        // 100% callback; this also casts the host to CSAMenuActivity.
        if (getActivity() != null) {
            ((CSAMenuActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
            ((CSAMenuActivity) getActivity()).showProgressBar(false);
        }
        // The dialog is static, so it is cleared here; progress callbacks check for null and then
        // no longer show a dialog built on this fragment's context.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Update the image within the panel.
     */
    private void updateSponsor() {
        // A timer is started only when more than one sponsor exists and none is running: the
        // current sponsor is shown at once, and the timer swaps in the next one each period. With
        // a single sponsor the banner is shown once with no timer, and with none the banner is
        // hidden.
        displayedSponsor = SponsorsManager.getInstance().getNextSponsor();

        //Only display this if there is a defined sponsor.
        if (displayedSponsor != null) {
            bannerUpdater = new Runnable() {
                public void run() {
                    displayedSponsor = SponsorsManager.getInstance().getNextSponsor();

                    displayBanner();
                }
            };

            TimerTask doAsyncTask = new TimerTask() {
                public void run() {
                    // Timer runs tasks on its own background thread, so the update is posted to
                    // the image view to run on the UI thread.
                    adImageView.post(bannerUpdater);
                }
            };
            if (SponsorsManager.getInstance().getSponsorCount() > 1) {
                if (mTimer == null) {
                    mTimer = new Timer();

                    // The first tick comes after banner_rotation_duration milliseconds, so the
                    // sponsor just shown stays up, and later ticks come at the same period.
                    mTimer.schedule(doAsyncTask, getResources().getInteger(R.integer.banner_rotation_duration), getResources().getInteger(R.integer.banner_rotation_duration));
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
        // Ion needs an attached activity, so the banner is hidden when there is none or no
        // sponsor; otherwise Ion loads the sponsor image from its server location into the view
        // asynchronously.
        if (displayedSponsor != null && getActivity() != null) {
            adImageView.setVisibility(View.VISIBLE);
            Ion.with(getActivity()).load(displayedSponsor.getServerLocation()).intoImageView(adImageView);
        } else {
            adImageView.setVisibility(View.GONE);
        }
    }
}
