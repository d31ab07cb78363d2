/*
 * Lists one exhibitor's literature, chosen by the "uid" extra, sorted by literature order, and
 * opens a tapped document as a PDF in OpenPDFActivity after recording a screen view. An empty list
 * hides the list and shows a no-documents label. The options menu offers settings, home and, on
 * devices with a camera, exhibitor scanning; Up returns to the exhibitor's info screen with the
 * same uid.
 */
package com.dranovio.attendee;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ExhibitorLiterature;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.util.AnalyticUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ViewLiteratureActivity extends CSAMenuActivity {

	private ListView literatureListView;
    private Exhibitor exhibitor;
	private List<ExhibitorLiterature> allLiterature;
	/**
	 * Read in onCreate and reused by onStart for tracking; onStart runs after onCreate, so it is
	 * already set.
	 */
	String exhibitorUID;

    public int getChildLayout() {
        return R.layout.literature_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("View Literature");
        
        literatureListView=(ListView)findViewById(R.id.literature_list_view);
        
        exhibitorUID=getIntent().getStringExtra("uid");
		ManagedObjectContext context = ManagedObjectContext.getInstance();
		exhibitor = context.findExhibitorByUID(exhibitorUID);
		// The result must be non-null, since isEmpty is called on it directly.
		allLiterature = context.findAllLiteratureForExhibitor(exhibitor);
		if (allLiterature.isEmpty()){
			((TextView)findViewById(R.id.no_documents_label)).setVisibility(View.VISIBLE);
			literatureListView.setVisibility(View.GONE);
		}else{
			// Sorts ascending by literature order using comparisons rather than subtraction, so
			// very large values cannot overflow; e.g. orders 3, 1, 2 become 1, 2, 3, and equal
			// orders keep their lookup order because Collections.sort is stable.
			Collections.sort(allLiterature, new Comparator<ExhibitorLiterature>() {
				public int compare(ExhibitorLiterature lit1,
						ExhibitorLiterature lit2) {
					if (lit1.getLiteratureOrder() > lit2.getLiteratureOrder()) {return 1;}
					else if (lit1.getLiteratureOrder() < lit2.getLiteratureOrder()) {return -1;}
					else {return 0;}
				}
			});
			// ArrayAdapter shows each item's toString in the text1 view of every row.
			literatureListView.setAdapter(new ArrayAdapter<ExhibitorLiterature>(this,R.layout.literature_list_item,R.id.text1,allLiterature));
			literatureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			        // The adapter wraps the same sorted list, so the row position indexes the item
			        // that was tapped.
			        ExhibitorLiterature selectedLiterature = allLiterature.get(position);
			        String pdfURL=selectedLiterature.getLiteratureURL();
        			
	                // Fills the tracking template's placeholders with the exhibitor and document
	                // details; (reg_uid) is replaced with an empty string.
	                String trackScreen=getString(R.string.literature_view_track_screen);
                    trackScreen = trackScreen.replace("(org_id)", exhibitor.getUID());
                    trackScreen = trackScreen.replace("(reg_uid)", "");
                    trackScreen = trackScreen.replace("(name)", exhibitor.getName());
                    trackScreen = trackScreen.replace("(exh_url_ident)", selectedLiterature.getLiteratureID());
                    trackScreen = trackScreen.replace("(content_name)", selectedLiterature.getLiteratureTitle());
                    AnalyticUtil.sendScreenView(getEasyTracker(), trackScreen);

	                Intent intent = new Intent(ViewLiteratureActivity.this.getApplicationContext(), OpenPDFActivity.class);
	                // The URL goes in as the intent data with the PDF MIME type for
	                // OpenPDFActivity to read.
	                intent.setDataAndType(Uri.parse(pdfURL), "application/pdf");
	                startActivity(intent);
				}
			});
		}
        
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        menu.findItem(R.id.settings_menu_item).setVisible(true);
        menu.findItem(R.id.home_menu_item).setVisible(true);
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            menu.findItem(R.id.scan_exhibitors_menu_item).setVisible(true);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The exhibitor info screen needs the same uid, so it is copied from this screen's
                // intent.
                Intent parentActivityIntent = new Intent(this, ExhibitorInfoActivity.class);
                parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                parentActivityIntent.putExtra("uid", getIntent().getStringExtra("uid"));
                startActivity(parentActivityIntent);
                finish();
                break;
            case R.id.home_menu_item:{
                Intent homeIntent = new Intent(this, HomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                finish();
            }
            break;
            case R.id.settings_menu_item:{
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settingsIntent);
            }
            break;
            case R.id.scan_exhibitors_menu_item:{
				Intent scanIntent = new Intent(this,CaptureActivity.class);
				scanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				// The item title is passed as HOME_TITLE; request code 0 is not handled anywhere
				// in this class.
				scanIntent.putExtra("HOME_TITLE", item.getTitle());
				startActivityForResult(scanIntent, 0);
            }
                break;
        }

        // Returns true for every item, unhandled ones included, so the base class never sees them.
        return true;
    }

    @Override
    public void dataUpdateDidFinish(String notificationKey) {
    }
    

       	 @Override
       	protected void onStart() {
       		 // A screen view with the exhibitor's uid is sent on every start, not only on
       		 // creation.
       		 AnalyticUtil.sendScreenView(getEasyTracker(),getString(R.string.literature_info_screen),exhibitorUID);
       		super.onStart();
       	}
}
