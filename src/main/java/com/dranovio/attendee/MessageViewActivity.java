/*
 * Displays a single broadcast message, found by the "uid" intent extra, with its date, subject and
 * HTML body. Viewing an unread message sets its read and dirty flags, saves the shared
 * ManagedObjectContext and starts a DataUpdater run to upload the change. The menu offers home,
 * settings and exhibitor scanning, and screen views are reported with the message UID.
 */
package com.dranovio.attendee;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dranovio.attendee.models.BroadcastMessage;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.UIUtil;
import com.dranovio.attendee.webservices.DataUpdater;

import java.util.Date;

public class MessageViewActivity extends CSAMenuActivity {
  /**
   * UID of the shown message. It is set in onCreate and reused by the scan event and the screen
   * view in onStart.
   */
  String messageUID;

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
    
    // Unlike the maps screen, the my-exhibitors check comes from AttendeeApp rather than the Show
    // record.
    if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && AttendeeApp.isUserAuthenticated() && AttendeeApp.isMyExhibitorEnabled()) {
      // User is authenticated so enable the scan exhibitors button
      MenuItem scanExhibitor = menu.findItem(R.id.scan_exhibitors_menu_item);
      scanExhibitor.setVisible(true);
    }
    
    return(true);
  }

  @Override
  public int getChildLayout() {
    return(R.layout.messages_view);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getWindow().setFormat(PixelFormat.RGBA_8888);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

    // Get the data core
    ManagedObjectContext context = ManagedObjectContext.getInstance();

    // Read the selected message from the intent
    this.messageUID = getIntent().getStringExtra("uid");
    // The message must exist, since its fields are read below without a null check.
    BroadcastMessage theSelectedMessage = context.findBroadcastMessageByUID(this.messageUID);
    // post read status only if it is unread
    if(!theSelectedMessage.getRead()) {
      // The dirty flag marks the change for upload. It is saved locally before DataUpdater runs.
      theSelectedMessage.setRead(true);
      theSelectedMessage.setDirty(true);
      context.save();

      // upload to server
      DataUpdater.getInstance().runOnce();
  }
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayUseLogoEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setTitle(theSelectedMessage.getSubject());

    // Set message date and time
    TextView messageDateTimeField = (TextView)findViewById(R.id.message_date_text_view);
    Date messageDate = theSelectedMessage.getDateTime();
    // The date line is the medium date, a space, then the time.
    StringBuilder dateTimeString = new StringBuilder(AttendeeApp.formatMediumDate(messageDate));
    dateTimeString.append(" ");
    dateTimeString.append(AttendeeApp.formatTime(messageDate));
    messageDateTimeField.setText(dateTimeString);

    // Set subject
    String sub = theSelectedMessage.getSubject().replaceAll("[^\\p{ASCII}]", "");
    // The subject has already had every non-ASCII character stripped, and it is then rendered as
    // HTML.
    TextView subjectTextView = (TextView)findViewById(R.id.message_subject_text_view);
    subjectTextView.setText(Html.fromHtml(sub));
    
    //Set the content of the Message Text
    String msgText= theSelectedMessage.getBody().replaceAll("[^\\p{ASCII}]", "");

    // set the Web View to display the document
    WebView webView = (WebView) findViewById(R.id.message_web_view);
    // No URL is passed to the web view setup; only the body text is shown.
    String url = null;

    // Add Description
    msgText = (!TextUtils.isEmpty(msgText)) ? msgText : this.getResources().getString(R.string.no_description_available).toString();
    webView = UIUtil.setupWebView(webView, msgText, url);
    webView.getSettings().setDefaultFontSize(16);
  }

  public void dataUpdateDidFinish(String notificationKey) {
  }
  
  @Override
  public void onBackPressed() {
      // Back finishes this screen directly.
      finish();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every case falls through to the superclass, whose result is returned. Only the system home
    // button and the home item finish this screen; settings and scan leave it open underneath.
    switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
      case R.id.home_menu_item:
        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
        break;
      case R.id.settings_menu_item:
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        startActivity(settingsIntent);
        break;
      case R.id.scan_exhibitors_menu_item:
        // Records the scan event with this message's UID before opening the scanner.
        AppTracker.TrackEventScanExhibitorMessagesInfo(this.messageUID);
    	Intent scanIntent = new Intent(this, CaptureActivity.class);
        scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        scanIntent.putExtra("HOME_TITLE",item.getTitle());
        this.startActivityForResult(scanIntent,0);
        break;
      default:        
        break;
    }

    return super.onOptionsItemSelected(item);
  }
  @Override
    protected void onStart() {
        // The screen view carries the message UID, reported before the superclass start.
        AnalyticUtil.sendScreenView(getEasyTracker(), getString(R.string.message_info_screen), this.messageUID);
        super.onStart();
    }
}
