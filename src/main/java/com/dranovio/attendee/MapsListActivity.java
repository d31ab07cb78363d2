/*
 * Shows a list of map names built from two sources and opens the chosen entry in a map, PDF or web
 * view screen. The names BlockDataSource sorts from its loaded data come first, followed by the
 * names StaticMapsManager supplies. onResume either rebuilds that list from existing data, or,
 * when data is missing, a maps URL with a host exists and the device is connected, registers as
 * the BlockDataSource delegate and shows a progress dialog until blockDataSourceFinishedProcessing
 * rebuilds it. When the list holds exactly one entry, that entry opens directly and this activity
 * finishes. A sponsor banner is shown on resume and rotated by a Timer that onPause cancels.
 */
package com.dranovio.attendee;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.helpers.BlockDataSource;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.webservices.DataUpdater;
import com.dranovio.attendee.webservices.NativeWebAction;
import com.koushikdutta.ion.Ion;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives load completion from BlockDataSource through the delegate interface, set in onResume
 * and cleared on cancel or completion.
 */
public class MapsListActivity extends CSAMenuActivity implements BlockDataSource.BlockDataSourceDelegate {
  /**
   * Names in display order: sorted block map names first, then static map names. List positions
   * index straight into this list.
   */
  private List<String> maps = new ArrayList<String>();
  private ListView      mapsList = null;
  private ProgressDialog progressDialog;
  private ImageView   adImageView = null;
  
  /**
   * Non-null only while banner rotation is scheduled. updateSponsor creates it only when null, and
   * onPause cancels and clears it.
   */
  private Timer timer;
  SharedPreferences settings;
  /**
   * Rotation step the timer posts to the UI thread. It is read when each tick runs and cleared in
   * onPause.
   */
  private Runnable r = null;

  /**
   * Scratch copy of the sorted block map names, refilled on every click to count how many block
   * entries precede the static ones.
   */
  private List<String> tempMaps = new ArrayList<String>();
  @Override
  public int getChildLayout() {
    return R.layout.maps_view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mapsList = (ListView)findViewById(R.id.maps_list_view);
    mapsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(
          AdapterView<?> parent, 
          View view, 
          int position, 
          long id) {
        BlockDataSource blockDataSource = BlockDataSource.getInstance();
        Map<String, ArrayList<BlockDataSource.ExhibitData>> dataSource = blockDataSource.getData();
        // The block names are recomputed at click time because the static offset below depends on
        // the current block count.
        tempMaps.clear();
        tempMaps.addAll(blockDataSource.sortMapNames(dataSource));
        String mapName = maps.get(position);
        // A name found in the static list takes the static branch. Any other name is a block map,
        // opened only once BlockDataSource reports its data loaded, so a click before loading
        // finishes does nothing.
        if(!(StaticMapsManager.getInstance().getStaticMapNames().contains(mapName))){
                Intent intent = new Intent(MapsListActivity.this, MapsActivity.class);
                intent.putExtra("MAPS_MAP_NAME", mapName);
                intent.putExtra("MAPS_COUNT", maps.size());
                if(blockDataSource.isDataLoaded()) {
                    MapsListActivity.this.startActivity(intent);
                }
              }else {
                // Static index is position minus block count: with 3 block maps, position 4 is
                // static entry 1. URLs ending in "pdf" go to the PDF viewer, and the rest go to
                // the in-app web view with the static name as title.
                if(StaticMapsManager.getInstance().getStaticMapURLs().get(position-tempMaps.size()).endsWith("pdf")){
                     Intent intent = new Intent(getApplicationContext(), OpenPDFActivity.class);
                     intent.setDataAndType(Uri.parse(StaticMapsManager.getInstance().getStaticMapURLs().get(position-tempMaps.size())), "application/pdf");
                      intent.putExtra("IS_SHOW_MAPS", true);
                     MapsListActivity.this.startActivity(intent);
                 }
                 else{
                    Intent browserIntent = new Intent(MapsListActivity.this, OpenWebViewActivity.class);
                    browserIntent.putExtra("URL", StaticMapsManager.getInstance().getStaticMapURLs().get(position-tempMaps.size()));
                    browserIntent.putExtra("TITLE", StaticMapsManager.getInstance().getStaticMapNames().get(position-tempMaps.size()));
                    MapsListActivity.this.startActivity(browserIntent);
                }
              }
      }
    });    
    
 // Add ad button
    adImageView = (ImageView)findViewById(R.id.ad_imageview);

    // Preferences are read through the application context from the private file named Settings.
    settings = AttendeeApp.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE); 
    
    // Set title on bar
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(true);
  }
  
  /**
   * Advances SponsorsManager to its next sponsor and shows it. With more than one sponsor it also
   * starts the rotation timer, and with none it hides the banner.
   */
  private void updateSponsor() {
    // get our current sponsor
    displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
    // no sponsor so leave
    if(displayedSponsor == null) {
      adImageView.setVisibility(View.GONE);
      return;
    }
    // The step is posted through the banner view so the view is touched on the UI thread rather
    // than the Timer's own thread.
    r = new Runnable() {
      public void run() {
        displayedSponsor = SponsorsManager.getInstance().getNextSponsor();
        displayBanner();
      }
    };

    TimerTask task = new TimerTask() {
      public void run() {
        adImageView.post(r);
      }
    };
    // rotate banners on a repeating timer when there is more than one sponsor
    if(SponsorsManager.getInstance().getSponsorCount() > 1) {
      // If a timer already exists, this call has still advanced displayedSponsor but displays
      // nothing until the next tick.
      if(timer == null) {
        timer = new Timer();
        // The first rotation runs after one period, so the banner shown now stays up. The period
        // comes from banner_rotation_duration.
        timer.schedule(task, getResources().getInteger(R.integer.banner_rotation_duration), getResources().getInteger(R.integer.banner_rotation_duration));
        // display ad
        displayBanner();
      }
    } else {
      // display ad
      displayBanner();
    }
  }

  /**
   * Ion loads the sponsor's server image into the banner asynchronously. A null sponsor hides the
   * banner instead.
   */
  private void displayBanner() {
    if(displayedSponsor != null) {
      // display it
      adImageView.setVisibility(View.VISIBLE);
      Ion.with(this).load(displayedSponsor.getServerLocation()).intoImageView(adImageView);
    } else {
      adImageView.setVisibility(View.GONE);      
    }
  }
  
  /**
   * Stops rotation and ends any loading dialog. cancel() fires the cancel listener set in
   * onResume, which detaches the delegate and finishes this activity, so leaving mid-load closes
   * the screen.
   */
  @Override
  protected void onPause() {
    super.onPause();

    r = null;
    if(timer != null) {
      timer.cancel();
      timer = null;
    }

    if(progressDialog != null) {
      progressDialog.cancel();
    }
  }

  /**
   * Click handler for the banner. Ad type 0 treats the target as a URL, and any other type treats
   * it as an exhibitor UID.
   */
  public void userClickAdBanner(View adBannerButton) {
    if(displayedSponsor != null) {
      if(displayedSponsor.getAdType() == 0) {
        // url
        if((displayedSponsor.getTarget() != null) && (displayedSponsor.getTarget().length() > 0)) {
          // display valid url
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(displayedSponsor.getTarget()));
          try {
            // With no app able to handle the URL, startActivity throws. The exception is only
            // logged, so the tap does nothing.
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            Log.d("MapsListActivity", "No activity can open the sponsor target");
          }
        } else {
          // broken
          new AttendeeAlertDialog(this, 0, null, R.string.error_sponsor_title, R.string.error_sponsor_msg, null, R.string.ok_button, 0, 0, null, null);
        }
      } else {
        // exhibitor
        String sponsorUID = displayedSponsor.getTarget();
        // The exhibitor screen opens only when the UID resolves in local data. Otherwise the same
        // error alert as an empty URL is shown.
        if(ManagedObjectContext.getInstance().findExhibitorByUID(sponsorUID) != null) {
          // display it
          Intent intent = new Intent(this, ExhibitorInfoActivity.class);
          intent.putExtra("uid", sponsorUID);
          startActivity(intent);
        } else {
          // missing exhibitor content
          new AttendeeAlertDialog(this, 0, null, R.string.error_sponsor_title, R.string.error_sponsor_msg, null, R.string.ok_button, 0, 0, null, null);
        }
      }
    }
  }
  
  @Override
  protected void onResume() {
    super.onResume();

    updateSponsor();
    
    String action = SettingsManager.getInstance().getMapsURL().getPath();
    // If the last download for the maps URL path failed and nothing is loaded, DataUpdater is
    // asked for one more run.
    if(DataUpdater.getInstance().getWebActionState(action)==NativeWebAction.STATE_FAILED &&  
        (!BlockDataSource.getInstance().isDataLoaded())){
    	 DataUpdater.getInstance().runOnce();
    }
    // Reload for good measure
    BlockDataSource blockDataSource = BlockDataSource.getInstance();
    URL url = SettingsManager.getInstance().getMapsURL();
    // Loading needs a maps URL with a non-empty host. Without one, or once data is loaded, the
    // else branch lists whatever data exists.
    if(!blockDataSource.isDataLoaded() && url!= null && url.getHost()!=null && !url.getHost().equals("")) { // We don't have data so we will have to reload
      // Offline, no dialog is shown and the list keeps its previous contents, so the label below
      // reflects them.
      if( (AttendeeApp.isConnected() && url !=null && !(url.getHost()==null) && !url.getHost().equals(""))){
         // Registers for blockDataSourceFinishedProcessing. Both the cancel listener and that
         // callback clear the registration again.
         blockDataSource.delegate = this;

         // Blocking dialog
         progressDialog = new ProgressDialog(this);
         progressDialog.setMessage(getString(R.string.loading_maps_message));
         progressDialog.setIndeterminate(true);
         // Back cancels the dialog, which finishes the activity. Touching outside it does not.
         progressDialog.setCancelable(true);
         progressDialog.setCanceledOnTouchOutside(false);
         progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
             public void onCancel(DialogInterface dialog) {
               BlockDataSource.getInstance().delegate = null;
               finish();
             }
         });
         progressDialog.show();
      }
    }
    else {
      // Remove progress
      if(progressDialog != null) {
        progressDialog.dismiss();
        progressDialog = null;
      }

      // Update list
      Map<String, ArrayList<BlockDataSource.ExhibitData>> dataSource = blockDataSource.getData();
      // The list is rebuilt from scratch each time to avoid duplicating names across resumes.
      // Static names are appended only while connected.
      maps.clear();
     
      maps.addAll(blockDataSource.sortMapNames(dataSource));
      if(AttendeeApp.isConnected())
         maps.addAll(StaticMapsManager.getInstance().getStaticMapNames());
      mapsList.setAdapter(new MapsListAdapter());
      mapsList.setSelector(getResources().getDrawable(R.drawable.actionbar_item_background));
      // With a single entry the list is skipped: the entry opens directly and this activity
      // finishes. A lone static entry is static index 0 because no block names precede it.
      if(maps.size() == 1) { // Handle activity switch
        String mapName = maps.get(0);
        if(!(StaticMapsManager.getInstance().getStaticMapNames().contains(mapName))){
                  Intent intent = new Intent(MapsListActivity.this, MapsActivity.class);                 
                  intent.putExtra("MAPS_COUNT", 1);
                  intent.putExtra("MAPS_MAP_NAME", mapName);
                  MapsListActivity.this.startActivity(intent);
                  
 
        }else {
                  
                  if(StaticMapsManager.getInstance().getStaticMapURLs().get(0).endsWith("pdf")){
                     Intent intent = new Intent(getApplicationContext(), OpenPDFActivity.class);
                     intent.setDataAndType(Uri.parse(StaticMapsManager.getInstance().getStaticMapURLs().get(0)), "application/pdf");                
                     intent.putExtra("IS_SHOW_MAPS", true);
                     intent.putExtra("MAPS_COUNT", 1);
                     MapsListActivity.this.startActivity(intent);
                 } else {
                     Intent browserIntent = new Intent(MapsListActivity.this, OpenWebViewActivity.class);
                     browserIntent.putExtra("URL", StaticMapsManager.getInstance().getStaticMapURLs().get(0));
                     browserIntent.putExtra("TITLE", StaticMapsManager.getInstance().getStaticMapNames().get(0));
                     MapsListActivity.this.startActivity(browserIntent);
                  }
               }
        finish();
      }
    }

    TextView noMapsLabel = 
        (TextView)findViewById(R.id.no_maps_label);
    // The empty-state label shows only when no names were collected.
    if(maps.size() > 0)
    	noMapsLabel.setVisibility(View.GONE);
    else
    	noMapsLabel.setVisibility(View.VISIBLE);
  }
  
  /**
   * Adds no dialogs of its own; every id goes to the superclass.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    return(super.onCreateDialog(id));
  }

  /**
   * Only turns items on: settings when signed in, home always, and scan when the device has a
   * camera, the show enables my-exhibitors and the user is signed in.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // reset menu options
    super.onPrepareOptionsMenu(menu);
    
    // Turn on settings
    if(AttendeeApp.isUserAuthenticated()) {
      // User is authenticated so enable the settings button
      MenuItem settings = menu.findItem(R.id.settings_menu_item);
      settings.setVisible(true);
    }
    
    MenuItem home = menu.findItem(R.id.home_menu_item);
    home.setVisible(true);
    
    Boolean myExhibitorsOn = Show.getShow(ManagedObjectContext.getInstance()).getIsMyExhibitorEnabled();
    if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && myExhibitorsOn.booleanValue() && AttendeeApp.isUserAuthenticated()) {
      // User is authenticated so enable the scan exhibitors button
      MenuItem scanExhibitor = menu.findItem(R.id.scan_exhibitors_menu_item);
      scanExhibitor.setVisible(true);
    }
    return(true);
    
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Each handled item starts its screen with NEW_TASK and CLEAR_TOP and then finishes this
    // activity. Unhandled ids go to the superclass.
    switch (item.getItemId()) {
      case R.id.home_menu_item:             
        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
        break;
      case R.id.settings_menu_item:
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(settingsIntent);
        finish();
        break;
      case R.id.scan_exhibitors_menu_item:      
        Intent scanIntent = new Intent(this, CaptureActivity.class);
        scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        scanIntent.putExtra("HOME_TITLE",item.getTitle());
        this.startActivityForResult(scanIntent,0);
        finish();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }

    return(true);
  }
  
  /**
   * Adapter over the maps field. Items and ids are just positions, so clicks resolve against maps
   * directly.
   */
  public class MapsListAdapter extends BaseAdapter {
    // Private data members.
    private LayoutInflater inflater=null;

    /**
     * Constructor
     */
    public MapsListAdapter() {
      inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Returns the number of items in the maps.
     */
    public int getCount() {
      return(maps.size());
    }

    /**
     * Returns the position itself as the item.
     */
    public Object getItem(int position) {
      return(position);
    }

    /**
     * Returns the item id at the specified position.
     */
    public long getItemId(int position) {
      return(position);
    }

    /**
     * Returns the view for the specified position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row is reused when given; a new one is inflated only when convertView is null.
      View vi = convertView;

      if(convertView == null) {
        vi = inflater.inflate(R.layout.maps_row_layout, null);
      }

      // Set map name
      TextView mapVenue = (TextView)vi.findViewById(R.id.mapVenue_TextView);
      mapVenue.setText(maps.get(position));

      // Set item background
      vi.setBackgroundResource(R.drawable.actionbar_item_background);

      return(vi);
    }
  }


  /**
   * Left empty; this screen's list updates arrive through blockDataSourceFinishedProcessing.
   */
  public void dataUpdateDidFinish(String notificationKey) {
        
    
  }

  /**
   * Called by BlockDataSource when loading ends. The dialog is dismissed on the calling thread,
   * then the list is rebuilt on the UI thread.
   */
  public void blockDataSourceFinishedProcessing() {
    // Remove progress
    progressDialog.dismiss();
    progressDialog = null;
    
    runOnUiThread(new Runnable() {
      public void run() {

        // reused data source
        BlockDataSource blockDataSource = BlockDataSource.getInstance();
        // Detaching means later processing no longer calls back into this activity.
        blockDataSource.delegate = null;
        
        // Reload data
        Map<String, ArrayList<BlockDataSource.ExhibitData>> dataSource = blockDataSource.getData();
        maps.clear();
        maps.addAll(blockDataSource.sortMapNames(dataSource));
        // Unlike onResume, static names are appended here without a connectivity check.
        maps.addAll(StaticMapsManager.getInstance().getStaticMapNames());
        mapsList.setAdapter(new MapsListAdapter());
        // Same single-entry shortcut as onResume: open the only entry and finish.
        if(maps.size() == 1) { // Handle activity switch
          String mapName = maps.get(0);
          if(!(StaticMapsManager.getInstance().getStaticMapNames().contains(mapName))){
              Intent intent = new Intent(MapsListActivity.this, MapsActivity.class);
              intent.putExtra("MAPS_COUNT", maps.size());
              intent.putExtra("MAPS_MAP_NAME", mapName);
              MapsListActivity.this.startActivity(intent);
          } else {
                // As in onResume, a lone static entry ending in "pdf" opens in the PDF viewer, others in the web view.
                if(StaticMapsManager.getInstance().getStaticMapURLs().get(0).endsWith("pdf")){
                Intent intent = new Intent(MapsListActivity.this.getApplicationContext(), OpenPDFActivity.class);
                intent.setDataAndType(Uri.parse(StaticMapsManager.getInstance().getStaticMapURLs().get(0)), "application/pdf");
                intent.putExtra("IS_SHOW_MAPS", true);
                intent.putExtra("MAPS_COUNT", 1);
                MapsListActivity.this.startActivity(intent);
                } else {
                  Intent browserIntent = new Intent(MapsListActivity.this, OpenWebViewActivity.class);
                  browserIntent.putExtra("URL", StaticMapsManager.getInstance().getStaticMapURLs().get(0));
                  browserIntent.putExtra("TITLE", StaticMapsManager.getInstance().getStaticMapNames().get(0));
                  MapsListActivity.this.startActivity(browserIntent);
                }
          }             
          finish();
        }
        
        TextView noMapsLabel = 
            (TextView)findViewById(R.id.no_maps_label);
        
        // Shows the empty-state label only when neither source produced a name.
        if(maps.size() > 0)
        	noMapsLabel.setVisibility(View.GONE);
        else
        	noMapsLabel.setVisibility(View.VISIBLE);
      }
    });
  }
 @Override
    protected void onStart() {
        // Reports the maps screen view before the superclass start.
        AnalyticUtil.sendScreenView(getEasyTracker(), getString(R.string.maps_screen));
        super.onStart();
    }
 @Override
 public void onConfigurationChanged(Configuration newConfig) {
   super.onConfigurationChanged(newConfig);
   // In landscape the banner fits inside its bounds; in portrait it stretches to fill. Other
   // orientations keep the current scale type.
   if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
     adImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
   } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
     adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
   }
 }
}
