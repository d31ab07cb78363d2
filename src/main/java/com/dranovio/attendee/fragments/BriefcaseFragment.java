/*
 * Shows a briefcase screen where the attendee picks which saved categories (sessions, speakers,
 * exhibitors, products) to export, writes them into one CSV file on external storage, and posts a
 * notification that opens a share chooser for that file. Four boolean flags, set by tapping the
 * category rows, are the shared state that exportSelectedItems reads. Each category has a builder
 * that walks a database cursor and turns every record into a row of strings. The builders' rows
 * are stored in a map keyed by their header arrays, which generateCSVFile writes section by
 * section before invokeNotification runs. On Android M and later the share tap first needs the
 * storage write permission, so export runs either straight from the click or later from the
 * permission callback.
 */
package com.dranovio.attendee.fragments;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.OpenWebViewActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ExhibitorLiterature;
import com.dranovio.attendee.models.ExhibitorNote;
import com.dranovio.attendee.models.ExhibitorVideo;
import com.dranovio.attendee.models.Image;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Product;
import com.dranovio.attendee.models.SessionHandout;
import com.dranovio.attendee.models.SessionNote;
import com.dranovio.attendee.models.Show;
import com.dranovio.attendee.models.SpeakerNote;
import com.dranovio.attendee.models.SpeakerRating;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.AttendeeButton;
import com.dranovio.attendee.util.AppTracker;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BriefcaseFragment extends Fragment implements View.OnClickListener {
    private final String TAG = BriefcaseFragment.class.getName();
    private AttendeeButton mShareButton;
    /**
     * Export flags, one per category. exportSelectedItems reads them, and clearFlags resets them
     * after a direct export.
     */
    private boolean isMySessionSelected;
    private boolean isMySpeakerSelected;
    private boolean isMyExhibitorSelected;
    private boolean isMyProductSelected;
    private WebView mBreifcaseWebView;
    private TextView mReadMoreTextView;
    private LinearLayout mySessionLayout;
    private LinearLayout mySpeakerLayout;
    private LinearLayout myExhibitorLayout;
    private LinearLayout myProductLayout;
    private CheckBox mySessionCheckbox;
    private CheckBox mySpeakerCheckbox;
    private CheckBox myExhibitorCheckbox;
    private CheckBox myProductCheckbox;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult reacts only to this
     * value.
     */
    private static final int WRITE_EXTERNAL_STORAGE_RESULT_REQUEST_CODE =111;
    /**
     * Date format shared by the session and exhibitor builders. It is assigned in
     * onActivityCreated, so those builders must not run before that callback.
     */
    private Format mFormat;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only looks up views and sets row visibility here; listeners, button styling and the web
        // view load are deferred to onActivityCreated.
        View view = inflater.inflate(R.layout.briefcase_frag, container, false);
        mySessionLayout = view.findViewById(R.id.my_session_layout);
        mySpeakerLayout = view.findViewById(R.id.my_speaker_layout);
        myProductLayout = view.findViewById(R.id.my_product_layout);
        myExhibitorLayout = view.findViewById(R.id.my_exhibitor_layout);
        myExhibitorCheckbox = view.findViewById(R.id.my_exhibitor_checkbox);
        mySpeakerCheckbox = view.findViewById(R.id.my_speaker_checkbox);
        mySessionCheckbox = view.findViewById(R.id.my_session_checkbox);
        myProductCheckbox = view.findViewById(R.id.my_products_checkbox);
        mShareButton = view.findViewById(R.id.breifcase_share_btn);
        mBreifcaseWebView = view.findViewById(R.id.briefcase_webview);
        mReadMoreTextView = view.findViewById(R.id.read_more_textview);

        // The product row is shown only when AttendeeApp.isNPSEnabled() is true; otherwise it is
        // GONE and cannot be tapped to set its flag.
        myProductLayout.setVisibility(AttendeeApp.isNPSEnabled()? View.VISIBLE : View.GONE);
        Show mShow = ManagedObjectContext.getInstance().findShowByEventID(SettingsManager.getInstance().getValidEventIds());
        // The exhibitor row needs both a show matching the valid event ids and exhibitor searching
        // enabled on it; a null show hides the row.
        myExhibitorLayout.setVisibility(mShow != null && mShow.getIsExhibitorSearchingEnabled() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Expects arguments with a DISPLAY_NAME entry; getArguments() returning null here would
        // throw when the page is tracked.
        AppTracker.trackPageScreenForMenu(getArguments().getString("DISPLAY_NAME"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        // Gives the share button a white share icon, drawn from the fa_share string, on its left,
        // plus white text.
        mShareButton.setDrawableLeft(getResources().getString(R.string.fa_share), getContext(), getResources().getColor(R.color.white));
        mShareButton.setTextColor(getResources().getColor(R.color.white));
        mySessionLayout.setOnClickListener(this);
        mySpeakerLayout.setOnClickListener(this);
        myProductLayout.setOnClickListener(this);
        myExhibitorLayout.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        mReadMoreTextView.setOnClickListener(this);
        // Pattern gives strings such as "Tue, Mar 5, 02:30 PM", in the device's default locale and
        // time zone.
        mFormat = new SimpleDateFormat("E, MMM d, hh:mm a");
        // Starts with every category unselected, matching the checkboxes as inflated.
        clearFlags();

        // The briefcase web page is loaded only while online; offline, the web view keeps the
        // visibility it was inflated with.
        if (AttendeeApp.isConnected()){
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            mBreifcaseWebView.loadUrl(SettingsManager.getInstance().getEventSpecificResourceFetchURL() + "/briefcase/briefcase.html");
            // Height is a fixed share of the screen: for a 1920 px tall display, 1920 / 3.5 =
            // 548.57, truncated to 548 px.
            mBreifcaseWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (metrics.heightPixels / 3.5)));
            mBreifcaseWebView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.my_session_layout:
                // The flag decides whether this category is exported. It follows the box, which
                // the tap toggles.
                isMySessionSelected = !mySessionCheckbox.isChecked();
                if (mySessionCheckbox.isChecked())
                    mySessionCheckbox.setChecked(false);
                else
                    mySessionCheckbox.setChecked(true);
                break;
            case R.id.my_speaker_layout:
                // Same toggle as sessions: the flag takes the opposite of the box's state before
                // the tap, so an unchecked box gives flag true and is then checked.
                isMySpeakerSelected = !mySpeakerCheckbox.isChecked();
                if (mySpeakerCheckbox.isChecked())
                    mySpeakerCheckbox.setChecked(false);
                else
                    mySpeakerCheckbox.setChecked(true);
                break;
            case R.id.my_exhibitor_layout:
                isMyExhibitorSelected = !myExhibitorCheckbox.isChecked();
                if (myExhibitorCheckbox.isChecked())
                    myExhibitorCheckbox.setChecked(false);
                else
                    myExhibitorCheckbox.setChecked(true);
                break;
            case R.id.my_product_layout:
                isMyProductSelected = !myProductCheckbox.isChecked();
                if (myProductCheckbox.isChecked())
                    myProductCheckbox.setChecked(false);
                else
                    myProductCheckbox.setChecked(true);
                break;
            case R.id.breifcase_share_btn:
                // At least one flag must be set, or nothing is exported and only a toast appears.
                if (!isMyExhibitorSelected && !isMyProductSelected && !isMySessionSelected && !isMySpeakerSelected)
                    Toast.makeText(getActivity(), "Select any one briefcase item", Toast.LENGTH_SHORT).show();
                else {
                    // Runtime permissions exist only from Android M; older versions have the
                    // storage permission from install and export directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat
                                .checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // The export then runs from onRequestPermissionsResult once the user
                            // answers, not from here.
                            requestPermission();
                        } else {
                            exportSelectedItems();
                            // Flags are cleared before the views refresh, so every checkbox ends
                            // up unchecked after an export.
                            clearFlags();
                            refreshSelectedViews();
                        }
                    }else {
                        exportSelectedItems();
                        clearFlags();
                        refreshSelectedViews();
                    }
                }
                break;
            case R.id.read_more_textview:
                Intent intent = new Intent(getActivity(), OpenWebViewActivity.class);
                // Opens the same event-specific briefcase page as the embedded web view, full
                // screen, through OpenWebViewActivity.
                intent.putExtra("URL", SettingsManager.getInstance().getEventSpecificResourceFetchURL() + "/briefcase/briefcase.html");
                intent.putExtra("TITLE", "Briefcase");
                intent.putExtra("LoadProgress", true);
                startActivity(intent);
                break;
        }
    }
    /**
     * Resets all four category flags to false; the checkboxes are not touched here.
     */
    private void clearFlags(){
        isMyExhibitorSelected =false;
        isMySessionSelected =false;
        isMySpeakerSelected =false;
        isMyProductSelected =false;
    }

    /**
     * Pushes flag values back to the checkboxes. It runs only right after clearFlags, where every
     * flag is false, so every box gets unchecked.
     */
    private void refreshSelectedViews() {
        mySessionCheckbox.setChecked(isMySessionSelected);
        mySpeakerCheckbox.setChecked(isMySpeakerSelected);
        myExhibitorCheckbox.setChecked(isMyProductSelected);
        myProductCheckbox.setChecked(isMyExhibitorSelected);
    }

    /**
     * Checks the permission again; if it is still missing, asks for it with the request code that
     * onRequestPermissionsResult expects, and otherwise exports at once.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Both branches make the same request; no rationale is shown before asking.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE_RESULT_REQUEST_CODE);
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE_RESULT_REQUEST_CODE);
            }
        } else {
            exportSelectedItems();
        }
    }

    /**
     * Builds an AttendeeAlertDialog with the permission-required title, the given message resource
     * and an OK label; the remaining arguments are zero, empty or null.
     */
    private void showPermissionDialog(int permissionMessage) {
        new AttendeeAlertDialog(getActivity(), 0, null, R.string.permission_required, permissionMessage, "", 0, R.string.ok_button, 0, null, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Results for any other request code are ignored.
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_RESULT_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a grant the export runs here, but the flags and checkboxes are not
                    // reset in this path.
                    exportSelectedItems();
                }else
                    showPermissionDialog(R.string.permission_storage_msg);
                return;
            }
        }

    }

    /**
     * Gathers rows for each selected category, skips categories that produced none, and hands the
     * rest to generateCSVFile. The file goes to <external storage>/<app_name>/MyBriefCase.csv.
     */
    private void exportSelectedItems() {
        ManagedObjectContext managedObjectContext = ManagedObjectContext.getInstance();
        // CSV file path
        File sd = Environment.getExternalStorageDirectory();
        String fileName = "MyBriefCase.csv";
        // Folder path for the csv file
        File folderPath = new File(sd, File.separatorChar + getResources().getString(R.string.app_name));
        //actual file path
        File backupCSV = new File(sd, File.separatorChar + getResources().getString(R.string.app_name) + File.separatorChar +  fileName);
        //Maps each table header to its rows for the csv.
        HashMap<String[], ArrayList<ArrayList<String>>> hashMap = new HashMap<>();
        //Retrieve selected items list accordingly
        if (isMySessionSelected) {
            ArrayList<ArrayList<String>> mySessionsList = getMySessionsList(managedObjectContext);
            // An empty list means no saved items of that kind; its header is then left out of the
            // file as well.
            if (mySessionsList != null && mySessionsList.size() > 0) {
                String[] strings = {"Type", "Title", "Notes", "Start Date", "End Date", "Handouts", "Rating"};
                //Adds retrieved sessions with their header to map.
                hashMap.put(strings, mySessionsList);
            }
        }
        if (isMySpeakerSelected) {
            ArrayList<ArrayList<String>> mySpeakersList = getMySpeakersList(managedObjectContext);
            if (mySpeakersList != null && mySpeakersList.size() > 0) {
                String[] strings = {"Type", "Name", "Company", "Notes", "Rating"};
                //Adds retrieved speakers with their header to map.
                hashMap.put(strings, mySpeakersList);
            }
        }
        if (isMyExhibitorSelected) {
            ArrayList<ArrayList<String>> myExhibitorsList = getMyExhibitorsList(managedObjectContext);
            if (myExhibitorsList != null && myExhibitorsList.size() > 0) {
                String[] strings = {"Type", "Name", "Notes", "Visited", "Literature", "Videos"};
                //Adds retrieved exhibitors with their header to map.
                hashMap.put(strings, myExhibitorsList);
            }

        }
        if (isMyProductSelected) {
            ArrayList<ArrayList<String>> myProductsList = getMyProductsList(managedObjectContext);
            if (myProductsList != null && myProductsList.size() > 0) {
                String[] strings = {"Type", "Name", "Exhibitor", "Model Number", "Url"};
                //Adds retrieved products with their header to map.
                hashMap.put(strings, myProductsList);
            }

        }
        // When every selected category is empty, no file is written and the user only sees a
        // toast.
        if (hashMap.size() > 0)
            generateCSVFile(folderPath, backupCSV, hashMap);
        else
            Toast.makeText(getActivity(), "No items available for selected briefcase", Toast.LENGTH_SHORT).show();
    }


    /**
     * Builds one 7-cell row per saved session, in the order of the header in exportSelectedItems:
     * type, name, note, start, end, handout, rating. The try/finally closes the cursor even if
     * building a row throws.
     */
    private ArrayList<ArrayList<String>> getMySessionsList(ManagedObjectContext managedObjectContext) {
        Cursor cursor = managedObjectContext.queryMySessions();
        ArrayList<ArrayList<String>> sessionList = new ArrayList<>();
        try {
        //get selected session list values and store to sessionlist (to add in map with table headers)
        if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
            cursor.moveToFirst();
            do {
                String startTime;
                ArrayList<String> sessionItemList = new ArrayList<>();
                String sessionUid = cursor.getString(cursor.getColumnIndex("uid"));
                sessionItemList.add("Session");
                sessionItemList.add(cursor.getString(cursor.getColumnIndex("name")));
                int isNoteAdded = cursor.getInt(cursor.getColumnIndex("isNoteAdded"));
                // The cursor's isNoteAdded column decides whether the note is looked up; a value
                // of 0 gives an empty Notes cell.
                if (isNoteAdded > 0) {
                    SessionNote sessionNote = managedObjectContext.findSessionNotesBySessionUid(sessionUid);
                    sessionItemList.add(sessionNote.getBody());
                } else {
                    sessionItemList.add("");
                }
                startTime = cursor.getString(cursor.getColumnIndex("dateTime"));
                String EndTime = cursor.getString(cursor.getColumnIndex("endDateTime"));
                // Times are stored as strings of epoch milliseconds; a non-numeric value makes
                // Long.parseLong throw NumberFormatException. For example "0" formats as the epoch
                // shifted to the local time zone.
                Timestamp startStamp = new Timestamp(Long.parseLong(startTime));
                Date startDate = new Date(startStamp.getTime() );
                Timestamp endStamp = new Timestamp(Long.parseLong(EndTime));
                Date endDate = new Date(endStamp.getTime() );
                sessionItemList.add(mFormat.format(startDate));
                sessionItemList.add(mFormat.format(endDate));
                SessionHandout sessionHandout = managedObjectContext.findSessionHandoutByUid(sessionUid);
                // Only the handout's name is exported; a missing handout or a blank name gives an
                // empty cell.
                if (sessionHandout != null && !TextUtils.isEmpty(sessionHandout.getName()))
                    sessionItemList.add(sessionHandout.getName());
                else
                    sessionItemList.add("");
                float rating = managedObjectContext.getSessionRatingBySessionUID(sessionUid);
                // A rating of 0 or less means unrated and gives an empty cell; 4.0 becomes "4.0".
                sessionItemList.add(rating > 0 ? String.valueOf(rating) : "");
                sessionList.add(sessionItemList);
            } while (cursor.moveToNext());
            // Closed here on the normal path; the finally block then sees it closed and does
            // nothing.
            cursor.close();
        }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        // The two empty rows become blank lines after this section, separating it from the next
        // header in the CSV.
        if (sessionList.size() > 0) {
            sessionList.add(new ArrayList<String>());
            sessionList.add(new ArrayList<String>());
        }
        return sessionList;
    }

    /**
     * Builds one row per saved speaker: type, "first last" name, company, then the notes cell and
     * any rating cells. Unlike the session builder, a failure inside the loop leaves the cursor
     * open.
     */
    private ArrayList<ArrayList<String>> getMySpeakersList(ManagedObjectContext managedObjectContext) {
        Cursor cursor = managedObjectContext.queryMySpeakers();
        ArrayList<ArrayList<String>> speakerList = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
            cursor.moveToFirst();
            do {
                ArrayList<String> speakerItemList = new ArrayList<>();
                String speakerUid = cursor.getString(cursor.getColumnIndex("uid"));
                speakerItemList.add("Speaker");
                // A null first or last name is concatenated as the text "null".
                speakerItemList.add(cursor.getString(cursor.getColumnIndex("firstName")) + " " + cursor.getString(cursor.getColumnIndex("lastName")));
                speakerItemList.add(cursor.getString(cursor.getColumnIndex("company")));
                // Both helpers append to the same list and return it, so notes always come before
                // ratings in the row.
                speakerItemList = getSpeakerNotesList(speakerUid, speakerItemList);
                speakerItemList = getSpeakerRatingList(speakerUid, speakerItemList);
                speakerList.add(speakerItemList);
            } while (cursor.moveToNext());
            cursor.close();
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        // Same two blank separator rows as the session section.
        if (speakerList.size() > 0) {
            speakerList.add(new ArrayList<String>());
            speakerList.add(new ArrayList<String>());
        }
        return speakerList;
    }

    /**
     * Joins this speaker's notes into one cell as "SessionName:body" lines, each ending in a
     * newline; no notes gives an empty string. Every session of the speaker is checked for a
     * direct note and then against the speaker's full note list.
     */
    private ArrayList<String> getSpeakerNotesList(final String speakerUid, final ArrayList<String> speakerItemList) {
        List<com.dranovio.attendee.models.Session> sessions = ManagedObjectContext.getInstance().getSessionForSpeakerUID(speakerUid);
        String lastSessionId = "";
        SpeakerNote mainSpeakerNote = null;
        String speakerNoteStr = "";
        for (com.dranovio.attendee.models.Session session : sessions) {
            if (!TextUtils.isEmpty(session.getUID()) && !TextUtils.isEmpty(speakerUid)) {
                // Looks up the note for this exact speaker and session pair; it is skipped when
                // the session uid or the speaker uid is empty.
                mainSpeakerNote = ManagedObjectContext.getInstance().findSpeakerNotesBySpeakerSessionUid(speakerUid, session.getUID());
                if (mainSpeakerNote != null && !TextUtils.isEmpty(mainSpeakerNote.getBody())) {
                    // Logs each exported note at error level under the SPK_111 tag.
                    Log.e("SPK_111", session.getName() + "_" + mainSpeakerNote.getBody());
                    speakerNoteStr = speakerNoteStr + session.getName() + ":" + mainSpeakerNote.getBody();
                    speakerNoteStr = speakerNoteStr + "\n";
                }

            }
            // Every note for the speaker is checked once per session; only this session's notes
            // are added, under its name.
            for (SpeakerNote speakerNote : ManagedObjectContext.getInstance().getSpeakerNotesBySpeakerUID(speakerUid)) {
                // The note already added from the direct lookup is not added again; other notes
                // matching this session are appended under the same session name.
                if (TextUtils.equals(session.getUID(), speakerNote.getSessionUID()) && !speakerNote.getSessionUID().equals(lastSessionId) && (mainSpeakerNote == null || (mainSpeakerNote != null && !speakerNote.getSessionUID().equals(mainSpeakerNote.getSessionUID())))) {
                    if (!TextUtils.isEmpty(speakerNote.getBody())) {
                        Log.e("SPK_111", session.getName() + "_" + speakerNote.getBody());
                        speakerNoteStr = speakerNoteStr + session.getName() + ":" + speakerNote.getBody();
                        speakerNoteStr = speakerNoteStr + "\n";
                    }
                }
                // Assigned from speakerUid, so the comparison with a note's session uid above
                // holds only if a session uid equals the speaker uid.
                lastSessionId = speakerUid;
            }
        }
        // The joined notes take one cell, under the Notes header.
        speakerItemList.add(speakerNoteStr);
        return speakerItemList;
    }

    /**
     * Appends one extra cell per rated session as "SessionName:rating", for example "Keynote:4.0";
     * the header has a single Rating column, so a speaker rated in two sessions fills two cells
     * past it.
     */
    private ArrayList<String> getSpeakerRatingList(final String speakerUid, final ArrayList<String> speakerItemList) {
        String lastSessionId = "";
        SpeakerRating mainSessionRating = null;
        List<com.dranovio.attendee.models.Session> sessions = ManagedObjectContext.getInstance().getSessionForSpeakerUID(speakerUid);
        for (com.dranovio.attendee.models.Session session : sessions) {
            if (!TextUtils.isEmpty(session.getUID()) && !TextUtils.isEmpty(speakerUid)) {
                mainSessionRating = ManagedObjectContext.getInstance().findSpeakerRatingBySpeakerSessionUid(speakerUid, session.getUID());
                // Only ratings above 0 are exported; an unrated session adds no cell at all rather
                // than an empty one.
                if (mainSessionRating != null && mainSessionRating.getRating() > 0) {
                    speakerItemList.add(session.getName() + ":" + mainSessionRating.getRating());
                    lastSessionId = speakerUid;
                }
            }
            // Adds further ratings for this session from the speaker's full rating list, excluding
            // the session already covered by the direct lookup.
            for (SpeakerRating speakerRating : ManagedObjectContext.getInstance().getSpeakerRatingBySpeakerUID(speakerUid)) {
                if (TextUtils.equals(session.getUID(), speakerRating.getSessionUID()) && !speakerRating.getSessionUID().equals(lastSessionId) && (mainSessionRating == null || (mainSessionRating != null && !speakerRating.getSessionUID().equals(mainSessionRating.getSessionUID())))) {
                    if (speakerRating.getRating() > 0)
                        speakerItemList.add(session.getName() + ":" + speakerRating.getRating());
                }
                lastSessionId = speakerUid;
            }
        }
        return speakerItemList;
    }


    /**
     * Builds one 6-cell row per saved exhibitor: type, name, note, visit time, literature URLs,
     * video URLs. The full Exhibitor is fetched by uid for the fields the cursor lacks.
     */
    private ArrayList<ArrayList<String>> getMyExhibitorsList(ManagedObjectContext managedObjectContext) {
        Cursor cursor = managedObjectContext.queryMyExhibitor();
        ArrayList<ArrayList<String>> exhibitorList = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
            cursor.moveToFirst();
                do {
                    ArrayList<String> exhibitorItemList = new ArrayList<>();
                    String exhibitorUid = cursor.getString(cursor.getColumnIndex("uid"));
                    exhibitorItemList.add("Exhibitor");
                    exhibitorItemList.add(cursor.getString(cursor.getColumnIndex("name")));
                    Exhibitor exhibitor = managedObjectContext.findExhibitorByUID(exhibitorUid);
                    List<ExhibitorNote> exhibitorNotes = managedObjectContext.findAllNotesForExibitor(exhibitor);
                    // Only the first note's body is exported; later notes for the same exhibitor
                    // are left out.
                    if (exhibitorNotes != null && exhibitorNotes.size() > 0 && !TextUtils.isEmpty(exhibitorNotes.get(0).getBody()))
                        exhibitorItemList.add(exhibitorNotes.get(0).getBody());
                    else
                        exhibitorItemList.add("");
                    // A visit time is formatted with the shared pattern; no visit gives an empty
                    // cell.
                    if (exhibitor.getVisited()!= null) {
                        Timestamp visitTime = new Timestamp(exhibitor.getVisited().getTime());
                        Date visitDate = new Date(visitTime.getTime() );
                        exhibitorItemList.add(mFormat.format(visitDate));
                    } else
                        exhibitorItemList.add("");
                    List<ExhibitorLiterature> exhibitorLiteratureList = managedObjectContext.findAllLiteratureForExhibitor(exhibitor);
                    if (exhibitorLiteratureList != null && exhibitorLiteratureList.size() > 0) {
                        String exhibitorLiteratureStr = "";
                        for (ExhibitorLiterature exhibitorLiteratureItem : exhibitorLiteratureList) {
                            // URLs are joined with a trailing newline each, and blank URLs are
                            // skipped; a list of only blank URLs still gives an empty cell.
                            if (!TextUtils.isEmpty(exhibitorLiteratureItem.getLiteratureURL()))
                                exhibitorLiteratureStr = exhibitorLiteratureStr + exhibitorLiteratureItem.getLiteratureURL() + "\n";
                        }
                        exhibitorItemList.add(exhibitorLiteratureStr);
                    }else
                        exhibitorItemList.add("");

                    List<ExhibitorVideo> exhibitorVideoList = managedObjectContext.findAllVideoForExhibitor(exhibitor);
                    if (exhibitorVideoList != null && exhibitorVideoList.size() > 0) {
                        String exhibitorVideoStr = "";
                        for (ExhibitorVideo exhibitorVideo : exhibitorVideoList) {
                            if (!TextUtils.isEmpty(exhibitorVideo.getVideoURL()))
                                exhibitorVideoStr = exhibitorVideoStr + exhibitorVideo.getVideoURL() + "\n";
                        }
                        exhibitorItemList.add(exhibitorVideoStr);
                    }else
                        exhibitorItemList.add("");
                    exhibitorList.add(exhibitorItemList);
                } while (cursor.moveToNext());
                cursor.close();
        }
        // Same two blank separator rows as the other sections.
        if (exhibitorList.size() > 0) {
            exhibitorList.add(new ArrayList<String>());
            exhibitorList.add(new ArrayList<String>());
        }

        return exhibitorList;
    }

    /**
     * Builds one row per saved product from the full Product object: type, name, exhibitor name,
     * model number and image URLs. The product and its exhibitor must resolve, since both are read
     * without null checks.
     */
    private ArrayList<ArrayList<String>> getMyProductsList(ManagedObjectContext managedObjectContext) {
        Cursor cursor = managedObjectContext.queryMyProducts();
        ArrayList<ArrayList<String>> productsList = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
            cursor.moveToFirst();
            do {
                ArrayList<String> productsItemList = new ArrayList<>();
                String productUid = cursor.getString(cursor.getColumnIndex("uid"));
                Product product = managedObjectContext.findProductByUID(productUid);
                // Rows are labelled "Products", plural, unlike the singular labels of the other
                // sections.
                productsItemList.add("Products");
                productsItemList.add(product.getName());
                productsItemList.add(product.getProductExhibitor().getName());
                productsItemList.add(product.getModelNumber());
                List<Image> productImages = ManagedObjectContext.getInstance().findImagesForProduct(product);
                // With no images the row stops after the model number, so it has 4 cells instead
                // of the 5 in its header.
                if (productImages != null && productImages.size() > 0) {
                    String productImageUrl = "";
                    for (Image image : productImages) {
                        // Each image URL is followed by a newline; a null URL is written as the
                        // text "null".
                        productImageUrl = productImageUrl + (image.getUrl() + "\n");
                    }
                    productsItemList.add(productImageUrl);
                }
                productsList.add(productsItemList);
            } while (cursor.moveToNext());
            cursor.close();
        }
        // Same two blank separator rows as the other sections.
        if (productsList.size() > 0) {
            productsList.add(new ArrayList<String>());
            productsList.add(new ArrayList<String>());
        }
        return productsList;
    }

    /**
     * Writes every map entry as a header row followed by its data rows into backupCSV, replacing
     * any earlier file. A toast reports failure; success is announced through invokeNotification.
     */
    public void generateCSVFile(File folderPath, File backupCSV, HashMap<String[], ArrayList<ArrayList<String>>> hashMap) {
        CSVWriter writer = null;
        boolean written = false;
        Log.d(getClass().getSimpleName(), "*****CSV generation started!!! ");
        // Check if sdcard is mounted
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.d(getClass().getSimpleName(), "~~~~~~~~~~~~~~~~~~SD not mounted!~~~~~~~~~~~~~~~");
        } else if (hashMap != null && hashMap.size() > 0) {
            Iterator<Map.Entry<String[], ArrayList<ArrayList<String>>>> entries = hashMap.entrySet().iterator();
            // Check if sdcard is mounted
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.d(getClass().getSimpleName(), "~~~~~~~~~~~~~~~~~~SD not mounted!~~~~~~~~~~~~~~~");
            } else {
                Toast.makeText(getActivity(), "Generating briefcase CSV file", Toast.LENGTH_SHORT).show();
                try {

                    // Replace any earlier export
                    if (backupCSV.exists()) {
                        backupCSV.delete();
                    }
                    // Any existing CSV is deleted first and the folder is created if absent; the
                    // return values of delete and mkdirs are not checked.
                    folderPath.mkdirs();
                    // Create the file, retrying once on failure
                    try {
                        backupCSV.createNewFile();
                    } catch (IOException e) {
                        try {
                            backupCSV.createNewFile();
                        } catch (IOException ex) {
                        }
                    }
                    // The write goes ahead only if the file now exists as a regular file; if both
                    // create attempts failed, written stays false and the failure toast appears.
                    if (backupCSV.isFile() && backupCSV.exists()) {
                        writer = new CSVWriter(new FileWriter(backupCSV));
                        while (entries.hasNext()) {
                            Map.Entry<String[], ArrayList<ArrayList<String>>> entry = entries.next();
                            String[] type = entry.getKey();//to store row headers
                            ArrayList<ArrayList<String>> value = entry.getValue();//to store values
                            //add header
                            List<String> header = new ArrayList<>();
                            header.addAll(Arrays.asList(type));
                            // The header array is copied into a list and back to an array before
                            // writing; the cells written are the same as the key.
                            writer.writeNext(header.toArray(new String[header.size()]));
                            //add values to csv
                            for (ArrayList<String> row : value) {
                                // Empty rows from the builders produce the blank lines between
                                // sections.
                                writer.writeNext(row.toArray(new String[row.size()]));
                            }
                        }
                        // Set only after every entry was written; an IOException inside the loop
                        // skips it and leaves written false.
                        written = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (writer != null) {
                            // Flushing and closing can still fail, and that also counts as a
                            // failed export.
                            writer.flush();
                            writer.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        written = false;
                    }
                }
                // The notification is posted only when the write attempt completed.
                if (written) {
                    invokeNotification("briefcase.user@mail.example", backupCSV);
                    Log.d(getClass().getSimpleName(), "***** ST CSV generated successfully!! ");
                } else
                    Toast.makeText(getActivity(), "Could not generate briefcase CSV file", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts a notification whose tap opens a share chooser for the CSV file. Only backupCSV is
     * used to build the share intent.
     */
    private void invokeNotification(String address, File backupCSV) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getActivity())
                        .setSmallIcon(R.drawable.ic_icon)
                        .setContentTitle("ConnectMe")
                        .setAutoCancel(true)
                        .setContentText("CSV file generated successfully. Click to share!");
        Log.e(TAG, backupCSV.getPath());
        // A text/plain ACTION_SEND carrying the file as EXTRA_STREAM, so the chosen app gets the
        // CSV as an attachment.
        Intent resultIntent = new Intent(Intent.ACTION_SEND);
        resultIntent.setType("text/plain");
        resultIntent.putExtra(Intent.EXTRA_SUBJECT, "MyBriefCase ");
        resultIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(backupCSV));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
        // The chooser intent is wrapped in a TaskStackBuilder so it can be launched from the
        // notification through a PendingIntent.
        stackBuilder.addNextIntent(Intent.createChooser(resultIntent, "Share file"));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any earlier pending intent and replaces
        // its extras with this file's.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 100 means a later export replaces the earlier notification instead of
        // adding another; setAutoCancel dismisses it once tapped.
        mNotificationManager.notify(100, mBuilder.build());
    }

}
