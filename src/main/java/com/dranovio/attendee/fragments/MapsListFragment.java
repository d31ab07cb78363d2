/*
 * Lists event maps: the sorted map names from BlockDataSource come first, then the static map
 * names from StaticMapsManager, with a rotating sponsor banner below the list. If the data is
 * already loaded, onActivityCreated builds the list at once. If a maps URL with a host is set and
 * the device is connected, it instead registers as the BlockDataSource delegate behind a progress
 * dialog, and blockDataSourceFinishedProcessing builds the list later. onPause cancels that
 * dialog, which clears the delegate, and onResume either registers again or finishes the build.
 * When exactly one entry results, it is opened straight away instead of being listed.
 */
package com.dranovio.attendee.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.ExhibitorInfoActivity;
import com.dranovio.attendee.MapsActivity;
import com.dranovio.attendee.OpenPDFActivity;
import com.dranovio.attendee.OpenWebViewActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.Sponsor;
import com.dranovio.attendee.SponsorsManager;
import com.dranovio.attendee.StaticMapsManager;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.helpers.BlockDataSource;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.webservices.DataUpdater;
import com.dranovio.attendee.webservices.NativeWebAction;
import com.koushikdutta.ion.Ion;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MapsListFragment extends Fragment implements BlockDataSource.BlockDataSourceDelegate {
    /**
     * Preferences named "Settings", opened in onCreate through the application context.
     */
    SharedPreferences settings;

    /**
     * Displayed entries in row order: block map names first, then static map names. The adapter
     * reads this list directly, so it is refilled only just before a new adapter is set.
     */
    private List<String> maps = new ArrayList<String>();
    private ListView mapsList = null;
    private ImageView adImageView = null;
    /**
     * Posted to the banner view by each timer tick. It advances to the next sponsor and reloads
     * the image. Cleared in onPause.
     */
    private Runnable bannerRefresher = null;

    /**
     * Non-null while a map load is waiting on BlockDataSource. onResume uses it to spot a load
     * interrupted by onPause, and blockDataSourceFinishedProcessing dismisses and clears it.
     */
    private ProgressDialog progressDialog;
    /**
     * Rotation timer, created only when there is more than one sponsor. Null means no rotation is
     * running, so each resume after onPause starts a fresh one.
     */
    private Timer timer;

    /**
     * Scratch copy of the sorted block map names, recomputed on each row tap to find where the
     * static entries start.
     */
    private List<String> tempMaps = new ArrayList<String>();

    /**
     * Sponsor most recently picked for the banner; userClickAdBanner acts on this one.
     */
    protected Sponsor displayedSponsor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = AttendeeApp.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maps_view, container, false);

        mapsList = (ListView) view.findViewById(R.id.maps_list_view);

        adImageView = (ImageView) view.findViewById(R.id.ad_imageview);

        return view;
    }

    /**
     * Picks a sponsor and shows its banner. With no sponsor the banner is hidden, and with exactly
     * one it is shown once. With more than one, a Timer rotates them; each tick posts
     * bannerRefresher to the image view, so the image load runs on the UI thread rather than the
     * timer thread.
     */
    private void updateSponsor() {
        this.displayedSponsor = SponsorsManager.getInstance().getNextSponsor();

        if (this.displayedSponsor != null) {
            bannerRefresher = new Runnable() {
                @Override
                public void run() {
                    displayedSponsor = SponsorsManager.getInstance().getNextSponsor();

                    displayBanner();
                }
            };

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    adImageView.post(bannerRefresher);
                }
            };

            // An existing timer means rotation is already running, so nothing is scheduled or
            // drawn a second time.
            if (SponsorsManager.getInstance().getSponsorCount() > 1) {
                if (timer == null) {
                    timer = new Timer();
                    // The first tick fires after banner_rotation_duration milliseconds, then
                    // repeats every banner_rotation_duration milliseconds.
                    timer.schedule(task, getResources().getInteger(R.integer.banner_rotation_duration), getResources().getInteger(R.integer.banner_rotation_duration));

                    displayBanner();
                }
            } else {
                displayBanner();
            }
        }
        else
        {
            this.adImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Display the image of the current sponsor banner.
     */
    private void displayBanner() {
        // Ion loads through the activity, so both a sponsor and an attached activity are needed. A
        // tick arriving after detach hides the banner instead.
        if (this.displayedSponsor != null && this.getActivity() != null) {
            this.adImageView.setVisibility(View.VISIBLE);
            Ion.with(getActivity()).load(displayedSponsor.getServerLocation()).intoImageView(adImageView);
        }
        else
        {
            this.adImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dropping the refresher and cancelling the timer stop rotation while paused;
        // updateSponsor rebuilds both on resume.
        this.bannerRefresher = null;

        /* Stop the sponsor banner rotation.*/
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Cancelling, unlike dismissing, fires the OnCancelListener, which clears the
        // BlockDataSource delegate. onResume looks for that cleared delegate to pick the load up
        // again.
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userClickAdBanner();
            }
        });

        // When the last fetch for the maps URL's path failed and no block data is loaded,
        // DataUpdater is asked for one more run before the list is built.
        String action = SettingsManager.getInstance().getMapsURL().getPath();
        if (DataUpdater.getInstance().getWebActionState(action) == NativeWebAction.STATE_FAILED) {
            if (!BlockDataSource.getInstance().isDataLoaded()) {
                DataUpdater.getInstance().runOnce();
            }
        }

        BlockDataSource blockDataSource = BlockDataSource.getInstance();
        URL url = SettingsManager.getInstance().getMapsURL();
        // Waits for block data only when none is loaded and a maps URL with a non-empty host is
        // set; otherwise the list is built now from whatever data exists. When that wait case
        // happens offline, neither inner step runs, and the label check below decides from the
        // current maps list.
        if (!blockDataSource.isDataLoaded()
                && url != null
                && url.getHost() != null
                && !url.getHost().equals("")) {
            if (AttendeeApp.isConnected() && url != null && url.getHost() != null && !url.getHost().equals("")) {
                // As delegate, this fragment gets blockDataSourceFinishedProcessing from
                // BlockDataSource when loading ends.
                blockDataSource.delegate = this;

                this.progressDialog = new ProgressDialog(this.getContext());
                this.progressDialog.setMessage(getString(R.string.loading_maps_message));
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setCancelable(true);
                this.progressDialog.setCanceledOnTouchOutside(false);
                // A user cancel, or the cancel in onPause, unregisters the fragment so no callback
                // arrives while nothing is waiting.
                this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        BlockDataSource blockDataSource = BlockDataSource.getInstance();
                        blockDataSource.delegate = null;
                    }
                });
                this.progressDialog.show();
            }
        } else {
            Map<String, ArrayList<BlockDataSource.ExhibitData>> dataSource = blockDataSource.getData();

            maps.clear();
            maps.addAll(blockDataSource.sortMapNames(dataSource));
            // Static map names are added here only when the device is connected.
            if (AttendeeApp.isConnected()) {
                maps.addAll(StaticMapsManager.getInstance().getStaticMapNames());
            }
            mapsList.setAdapter(new MapsListAdapter());
            mapsList.setSelector(getResources().getDrawable(R.drawable.actionbar_item_background));

            // With a single entry, that entry opens directly. If it is a static name, the block
            // list was empty, so it sits at index 0 of the static lists. A URL ending in "pdf"
            // goes to OpenPDFActivity, and anything else goes to OpenWebViewActivity.
            if (maps.size() == 1) {
                String mapName = maps.get(0);
                if (!(StaticMapsManager.getInstance().getStaticMapNames().contains(mapName))) {
                    Intent intent = new Intent(getContext(), MapsActivity.class);
                    intent.putExtra("MAPS_COUNT", 1);
                    intent.putExtra("MAPS_MAP_NAME", mapName);

                    startActivity(intent);
                } else if (StaticMapsManager.getInstance().getStaticMapURLs().get(0).endsWith("pdf")) {
                    Intent intent = new Intent(getContext(), OpenPDFActivity.class);
                    intent.setDataAndType(Uri.parse(StaticMapsManager.getInstance().getStaticMapURLs().get(0)), "application/pdf");
                    intent.putExtra("IS_SHOW_MAPS", true);
                    intent.putExtra("MAPS_COUNT", 1);
                    startActivity(intent);
                } else {
                    Intent browserIntent = new Intent(getContext(), OpenWebViewActivity.class);
                    browserIntent.putExtra("URL", StaticMapsManager.getInstance().getStaticMapURLs().get(0));
                    browserIntent.putExtra("TITLE", StaticMapsManager.getInstance().getStaticMapNames().get(0));
                    startActivity(browserIntent);
                }
            }
        }

        // The empty label shows whenever maps is empty at this point, including while a load is
        // pending; blockDataSourceFinishedProcessing sets it again.
        TextView noMessagesLabel = (TextView) getView().findViewById(R.id.no_maps_label);
        if (maps.size() > 0) {
            noMessagesLabel.setVisibility(View.GONE);
        } else {
            noMessagesLabel.setVisibility(View.VISIBLE);
        }

        // Rows count the block names first, so a static entry's index in the static lists is the
        // position minus the number of block names. For example, with 3 block maps and 2 static
        // maps, position 4 gives static index 1.
        mapsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BlockDataSource blockDataSource = BlockDataSource.getInstance();

                Map<String, ArrayList<BlockDataSource.ExhibitData>> dataSource = blockDataSource.getData();

                tempMaps.clear();
                tempMaps.addAll(blockDataSource.sortMapNames(dataSource));
                String mapName = maps.get(position);

                if (!(StaticMapsManager.getInstance().getStaticMapNames().contains(mapName))) {
                    Intent intent = new Intent(getContext(), MapsActivity.class);
                    intent.putExtra("MAPS_MAP_NAME", mapName);
                    intent.putExtra("MAPS_COUNT", maps.size());
                    // A block map opens only while block data is loaded; otherwise the tap does
                    // nothing.
                    if (blockDataSource.isDataLoaded()) {
                        startActivity(intent);
                    }
                } else if (StaticMapsManager.getInstance().getStaticMapURLs().get(position - tempMaps.size()).endsWith("pdf")) {
                    Intent intent = new Intent(getContext(), OpenPDFActivity.class);
                    intent.setDataAndType(Uri.parse(StaticMapsManager.getInstance().getStaticMapURLs().get(position - tempMaps.size())), "application/pdf");
                    intent.putExtra("IS_SHOW_MAPS", true);
                    intent.putExtra("MAPS_COUNT", maps.size());
                    startActivity(intent);
                } else {
                    Intent browserIntent = new Intent(getContext(), OpenWebViewActivity.class);
                    browserIntent.putExtra("URL", StaticMapsManager.getInstance().getStaticMapURLs().get(position - tempMaps.size()));
                    browserIntent.putExtra("TITLE", StaticMapsManager.getInstance().getStaticMapNames().get(position - tempMaps.size()));
                    startActivity(browserIntent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the banner rotation that onPause stopped.
        this.updateSponsor();

        // onPause cleared the delegate: the list is built here if loading has finished since,
        // else the screen waits for it again.
        if (this.progressDialog != null && BlockDataSource.getInstance().delegate == null) {
            if (BlockDataSource.getInstance().isDataLoaded()) {
                this.blockDataSourceFinishedProcessing();
            } else {
                BlockDataSource.getInstance().delegate = this;
                this.progressDialog.show();
            }
        }
    }

    /**
     * Actions for banner click
     */
    public void userClickAdBanner() {
        // Ad type 0 treats the sponsor target as a URI and opens it with ACTION_VIEW. Any other
        // type treats the target as an exhibitor UID and opens ExhibitorInfoActivity when
        // ManagedObjectContext finds that exhibitor. An empty target or an unknown exhibitor leads
        // to AttendeeAlertDialog with the sponsor error strings. With no sponsor, a click does
        // nothing.
        if (displayedSponsor != null) {
            if (displayedSponsor.getAdType() == 0) {
                if (displayedSponsor.getTarget() != null && displayedSponsor.getTarget().length() > 0)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(displayedSponsor.getTarget()));
                    try
                    {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // With no app able to handle the URI, the tap is only logged.
                        Log.d("MapsListFragment", "No activity can open the sponsor target");
                    }
                }
                else
                {
                    // Built with the sponsor error title and message; the local reference is not
                    // used afterwards.
                    AttendeeAlertDialog dialog = new AttendeeAlertDialog(getContext(), 0, null, R.string.error_sponsor_title, R.string.error_sponsor_msg, null, R.string.ok_button, 0, 0, null, null);
                }
            } else {
                String sponsorUID = displayedSponsor.getTarget();

                if (ManagedObjectContext.getInstance().findExhibitorByUID(sponsorUID) != null)
                {
                    Intent intent = new Intent(getContext(), ExhibitorInfoActivity.class);
                    intent.putExtra("uid", sponsorUID);
                    startActivity(intent);
                }
                else
                {
                    AttendeeAlertDialog dialog = new AttendeeAlertDialog(getContext(), 0, null, R.string.error_sponsor_title, R.string.error_sponsor_msg, null, R.string.ok_button, 0, 0, null, null);
                }
            }
        }
    }

    @Override
    public void blockDataSourceFinishedProcessing() {
        // Called by BlockDataSource when loading ends, or by onResume when loading finished while
        // paused. It needs progressDialog to be set and an attached activity. The dialog is
        // dismissed at once, and the list rebuild is posted with runOnUiThread.
        progressDialog.dismiss();
        progressDialog = null;

        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlockDataSource blockDataSource = BlockDataSource.getInstance();

                // With the delegate cleared, a later load does not call back here unless the
                // fragment registers again.
                blockDataSource.delegate = null;
                Map<String, ArrayList<BlockDataSource.ExhibitData>> dataSource = blockDataSource.getData();
                maps.clear();
                maps.addAll(blockDataSource.sortMapNames(dataSource));
                // Unlike the build in onActivityCreated, this one adds static names without a
                // connectivity check.
                maps.addAll(StaticMapsManager.getInstance().getStaticMapNames());
                mapsList.setAdapter(new MapsListAdapter());

                // Same single-entry shortcut as in onActivityCreated, with the same index 0
                // reasoning for static entries.
                if (maps.size() == 1) {
                    String mapName = maps.get(0);
                    if (!(StaticMapsManager.getInstance().getStaticMapNames().contains(mapName))) {
                        Intent intent = new Intent(getContext(), MapsActivity.class);
                        intent.putExtra("MAPS_COUNT", maps.size());
                        intent.putExtra("MAPS_MAP_NAME", mapName);

                        startActivity(intent);
                    } else if (StaticMapsManager.getInstance().getStaticMapURLs().get(0).endsWith("pdf")) {
                        // A single static PDF entry is opened in the PDF viewer.
                        Intent intent = new Intent(getContext(), OpenPDFActivity.class);
                        intent.setDataAndType(Uri.parse(StaticMapsManager.getInstance().getStaticMapURLs().get(0)), "application/pdf");
                        intent.putExtra("IS_SHOW_MAPS", true);
                        intent.putExtra("MAPS_COUNT", 1);
                        startActivity(intent);
                    } else {
                        Intent browserIntent = new Intent(getContext(), OpenWebViewActivity.class);
                        browserIntent.putExtra("URL", StaticMapsManager.getInstance().getStaticMapURLs().get(0));
                        browserIntent.putExtra("TITLE", StaticMapsManager.getInstance().getStaticMapNames().get(0));
                        startActivity(browserIntent);
                    }
                }

                TextView noMessagesLabel = (TextView) getView().findViewById(R.id.no_maps_label);
                if (maps.size() > 0) {
                    noMessagesLabel.setVisibility(View.GONE);
                } else {
                    noMessagesLabel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onStart() {
        // Records a screen view under the DISPLAY_NAME argument, so this fragment needs an
        // arguments bundle.
        AppTracker.trackPageScreenForMenu(getArguments().getString("DISPLAY_NAME"));
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape fits the banner inside the view without distortion, and portrait stretches it
        // to fill. Other orientations leave the scale type unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Adapter over the live maps list, with one row per entry showing its name.
     */
    public class MapsListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public MapsListAdapter() {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return maps.size();
        }

        /**
         * The item is the position itself, not the map name.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            // A row is inflated only when no recycled view is given. Text and background are set
            // on every call because a recycled row still holds an earlier entry's values.
            if (convertView == null)
                vi = inflater.inflate(R.layout.maps_row_layout, null);

            TextView mapVenue = (TextView) vi.findViewById(R.id.mapVenue_TextView);
            mapVenue.setText(maps.get(position));

            vi.setBackgroundResource(R.drawable.actionbar_item_background);

            return vi;
        }
    }
}
