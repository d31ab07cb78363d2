/*
 * Fills in one schedule card. Every constructor inflates a fixed layout, and a caller then uses
 * setters for each appointment to set the title, time range, booth location, status label and
 * icon, category banner and up to three action buttons. Status codes from AppointmentStatus decide
 * which buttons appear and what label and icon each one gets. The setAction methods give each
 * button a tag and a click listener, so one shared listener can tell the buttons apart by tag.
 * Setters that match no case leave their views as the previous call set them.
 */
package com.dranovio.attendee.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.AttendeeCalendar;
import com.dranovio.attendee.R;
import com.dranovio.attendee.models.AppointmentStatus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MyScheduleCardLayout extends RelativeLayout {

  /**
   * Looked up once in initView from the inflated layout; every setter below assumes these views
   * are present.
   */
  AttendeeButton myScheduleStatus;
  TextView myScheduleTitle;
  FontAwesomeTextView myScheduleTime;
  FontAwesomeTextView myScheduleLocation;
  RelativeLayout bannerOne;
  /**
   * Looked up in setCategoryOne rather than in initView, so it stays null until that method has
   * run.
   */
  AttendeeButton bannerOneTxt;

  AttendeeButton editButton;
  AttendeeButton calendarButton;
  AttendeeButton cancelButton;

  /**
   * Every constructor ends in initView, so the card's children exist whichever inflation path
   * creates the view.
   */
  public MyScheduleCardLayout(Context context) {
    super(context);
    initView(context);
  }

  public MyScheduleCardLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public MyScheduleCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);

  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public MyScheduleCardLayout(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView(context);
  }

  private void initView(Context context) {
    // Passing this with attachToRoot true makes the inflated views children of the card itself,
    // which is why findViewById on this finds them right after.
    LayoutInflater.from(context).inflate(R.layout.myschedule_info_layout, this, true);
    myScheduleStatus = (AttendeeButton) findViewById(R.id.cardItemStatus);
    myScheduleTitle = (TextView) findViewById(R.id.cardItemTitleView);
    myScheduleTime = (FontAwesomeTextView) findViewById(R.id.cardItemSubTitleView);
    myScheduleLocation = (FontAwesomeTextView) findViewById(R.id.cardItemSecSubTitleView);
    editButton = (AttendeeButton) findViewById(R.id.editButton);
    cancelButton = (AttendeeButton) findViewById(R.id.cancelButton);
    calendarButton = (AttendeeButton) findViewById(R.id.calendarButton);
    bannerOne = (RelativeLayout) findViewById(R.id.BannerCategoryOne);
  }

  public void setAppointmentTitle(String appointmentTitle) {

    // Null or empty input does nothing, so the previously shown title stays.
    if (!TextUtils.isEmpty(appointmentTitle)) {

      // Only one leading asterisk is removed; "**Abc" keeps the second one.
      if (appointmentTitle.startsWith("*")) {
        appointmentTitle = appointmentTitle.substring(1, appointmentTitle.length());
      }

      // This guard is needed because a title of just "*" is empty after stripping, and
      // substring(0, 1) would throw on it. Example: "*MAIN hall" becomes "Main hall".
      if (!appointmentTitle.isEmpty()) {
        appointmentTitle =
            appointmentTitle.substring(0, 1).toUpperCase() + appointmentTitle.substring(1)
                .toLowerCase();
      }

      // The text is parsed as HTML after the case change, so any tags or entities in it have been
      // lowercased too.
      myScheduleTitle.setText(Html.fromHtml(appointmentTitle));
    }
  }

  /**
   * appointmentType must be non-null. The value "p" hides the status label entirely; any other
   * value shows the status description with a color and icon chosen by status.
   */
  public void setAppointmentStatus(String appointmentType, int appointmentStatus) {

    if (appointmentType.equals("p")) {
      myScheduleStatus.setVisibility(View.GONE);
    } else {
      int color;
      myScheduleStatus.setVisibility(View.VISIBLE);
      myScheduleStatus.setText(AppointmentStatus.getStatusDescription(appointmentStatus));
      // A status with no case here gets the new description but keeps the color and icon from an
      // earlier call.
      switch (appointmentStatus) {
        case AppointmentStatus.NEEDS_ATTENDEE_APPROVAL:
        case AppointmentStatus.NEEDS_EXHIBITOR_APPROVAL:
          color = android.R.color.holo_blue_dark;
          myScheduleStatus.setTextColor(getResources().getColor(color));
          myScheduleStatus.setDrawableLeft("&#xf128;", getContext(), color, 13.0f);
          break;
        case AppointmentStatus.CONFIRMED:
          myScheduleStatus.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
          myScheduleStatus.setDrawableLeft("&#xf00c;", getContext(), android.R.color.holo_green_dark,
              13.0f);
          break;
        case AppointmentStatus.DECLINED_BY_ATTENDEE:
        case AppointmentStatus.DECLINED_BY_EXHIBITOR:
        case AppointmentStatus.CANCELLED_BY_ATTENDEE:
        case AppointmentStatus.CANCELLED_BY_EXHIBITOR:
          int rcolor = android.R.color.holo_red_dark;
          myScheduleStatus.setTextColor(getResources().getColor(rcolor));
          myScheduleStatus.setDrawableLeft("&#xf00d;", getContext(), rcolor, 13.0f);
          break;
      }
    }
  }

  /**
   * Only status 2 (cancel) and status 5 (delete) show this button. Every other status hides it.
   */
  public void setPersonalInfoActionButton(int appointmentStatus) {

    // Confirmed appointments get a cancel label and attendee-cancelled ones a delete label with a
    // different icon; both use the shared icon color resource.
    if (appointmentStatus == AppointmentStatus.CONFIRMED) {
      cancelButton.setVisibility(View.VISIBLE);
      cancelButton.setText(getResources().getString(R.string.myschedule_cancel));
      cancelButton.setDrawableTop("&#xf00d;", getContext(),
          getResources().getColor(R.color.icon_color));
    } else if (appointmentStatus == AppointmentStatus.CANCELLED_BY_ATTENDEE) {
      cancelButton.setVisibility(View.VISIBLE);
      cancelButton.setText(getResources().getString(R.string.myschedule_Delete));
      cancelButton.setDrawableTop("&#xf1f8;", getContext(),
          getResources().getColor(R.color.icon_color));
    } else {
      cancelButton.setVisibility(View.GONE);
    }
  }

  /**
   * Only confirmed appointments can be edited; the button is hidden for every other status.
   */
  public void setPersonalInfoEditButton(int appointmentStatus) {

    if (appointmentStatus == AppointmentStatus.CONFIRMED) {
      editButton.setVisibility(View.VISIBLE);
      editButton.setText(getResources().getString(R.string.myschedule_edit));
      editButton.setDrawableTop("&#xf040;", getContext(),
          getResources().getColor(R.color.icon_color));
    } else {
      editButton.setVisibility(View.GONE);
    }
  }

  /**
   * isFlagclicked picks between the remove and add calendar icons, colored accent versus normal,
   * so the same button acts as a toggle; the label is the same either way.
   */
  public void setPersonalInfoCalendarButton(int appointmentStatus, boolean isFlagclicked) {

    if (appointmentStatus == AppointmentStatus.CONFIRMED) {

      calendarButton.setVisibility(View.VISIBLE);

      if (isFlagclicked) {
        calendarButton.setDrawableTop(getResources().getString(R.string.fa_remove_from_calendar),
            getContext(), getResources().getColor(R.color.accent_color));
      } else {
        calendarButton.setDrawableTop(getResources().getString(R.string.fa_add_to_calendar),
            getContext(), getResources().getColor(R.color.icon_color));
      }

      calendarButton.setText(getResources().getString(R.string.myschedule_Calendar));
    } else {
      calendarButton.setVisibility(View.GONE);
    }
  }

  /**
   * The int tag is stored boxed on the view so a listener shared across cards can read it back
   * with getTag(). Action one always targets the cancel button, two the edit button and three the
   * calendar button.
   */
  public void setActionOne(int buttonOneTag, OnClickListener onClickListnerOne) {

    cancelButton.setTag(buttonOneTag);
    cancelButton.setOnClickListener(onClickListnerOne);
  }

  public void setActionTwo(int buttonTwoTag, OnClickListener onClickListnerTwo) {

    editButton.setTag(buttonTwoTag);
    editButton.setOnClickListener(onClickListnerTwo);
  }

  public void setActionThree(int buttonThreeTag, OnClickListener onClickListnerThree) {

    calendarButton.setTag(buttonThreeTag);
    calendarButton.setOnClickListener(onClickListnerThree);
  }

  /**
   * Unlike the setPersonalInfo methods, this sets all three buttons together. Awaiting the
   * attendee shows reject, reschedule and accept, with the calendar button reused as accept.
   * Awaiting the exhibitor or confirmed shows cancel and reschedule. Any declined or cancelled
   * status shows only delete. Statuses outside these cases leave all three buttons unchanged.
   */
  public void setAppoinmentActionButtons(int appointmentStatus) {

    switch (appointmentStatus) {
      case AppointmentStatus.NEEDS_ATTENDEE_APPROVAL:
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(getResources().getString(R.string.myschedule_reject));
        cancelButton.setDrawableTop("&#xf00d;", getContext(),
            getResources().getColor(R.color.icon_color));

        editButton.setVisibility(View.VISIBLE);
        editButton.setText(getResources().getString(R.string.myschedule_reschedule));
        editButton.setDrawableTop("&#xf1da;", getContext(),
            getResources().getColor(R.color.icon_color));

        calendarButton.setVisibility(View.VISIBLE);
        calendarButton.setText(getResources().getString(R.string.myschedule_accept));
        calendarButton.setDrawableTop("&#xf00c;", getContext(),
            getResources().getColor(R.color.icon_color));

        break;
      case AppointmentStatus.NEEDS_EXHIBITOR_APPROVAL:
      case AppointmentStatus.CONFIRMED:
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(getResources().getString(R.string.myschedule_cancel));
        cancelButton.setDrawableTop("&#xf00d;", getContext(),
            getResources().getColor(R.color.icon_color));

        editButton.setVisibility(View.VISIBLE);
        editButton.setText(getResources().getString(R.string.myschedule_reschedule));
        editButton.setDrawableTop("&#xf1da;", getContext(),
            getResources().getColor(R.color.icon_color));

        calendarButton.setVisibility(View.GONE);
        break;
      case AppointmentStatus.DECLINED_BY_ATTENDEE:
      case AppointmentStatus.DECLINED_BY_EXHIBITOR:
      case AppointmentStatus.CANCELLED_BY_ATTENDEE:
      case AppointmentStatus.CANCELLED_BY_EXHIBITOR:
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(getResources().getString(R.string.myschedule_Delete));
        cancelButton.setDrawableTop("&#xf1f8;", getContext(),
            getResources().getColor(R.color.icon_color));
        editButton.setVisibility(View.GONE);
        calendarButton.setVisibility(View.GONE);
        break;
    }
  }

  /**
   * appointmentLocation must be non-null because it is trimmed first. Blank text, or exactly "N/A"
   * after trimming, hides the row; otherwise "  12B " is shown as "Booth: 12B".
   */
  public void setAppointmentLocation(String appointmentLocation) {
    String location = appointmentLocation.trim();
    if (TextUtils.isEmpty(location) || location.equals("N/A")) {
      myScheduleLocation.setVisibility(View.GONE);
    } else {
      myScheduleLocation.setVisibility(View.VISIBLE);
      myScheduleLocation.setText("Booth: " + location);
    }
  }

  /**
   * Both dates must be non-null. The end date is repeated only when the two day-of-month values
   * differ, giving "start date start time - end date end time"; otherwise the text is "start date
   * start time - end time".
   */
  public void setAppointmentStartEndDate(Date appointmentStartDate, Date appointmentEndDate) {

    // One calendar is reused: it holds the start time until setTime below switches it to the end
    // time, so every start value must be read before that call.
    Calendar sessionCalendar = AttendeeCalendar.getNewCalendar();

    sessionCalendar.setTime(appointmentStartDate);

    myScheduleTime.setVisibility(View.VISIBLE);

    String sTime = AttendeeApp.formatTime(sessionCalendar.getTime());
    int startDay = sessionCalendar.get(Calendar.DAY_OF_MONTH);

    // Locale.US fixes the weekday and month abbreviations to English whatever the device language;
    // the pattern yields weekday, month, two-digit day and a trailing comma.
    SimpleDateFormat sdf = new SimpleDateFormat("E, MMM dd,", Locale.US);

    // Dates are rendered in the time zone named by AttendeeApp.getShowTimeZone rather than the
    // device default.
    sdf.setTimeZone(TimeZone.getTimeZone(AttendeeApp.getShowTimeZone()));
    String sDate = sdf.format(sessionCalendar.getTime());

    sessionCalendar.setTime(appointmentEndDate);
    String eTime = AttendeeApp.formatTime(sessionCalendar.getTime());
    int endDay = sessionCalendar.get(Calendar.DAY_OF_MONTH);

    if (startDay != endDay) {
      String endDate = sdf.format(appointmentEndDate);
      myScheduleTime.setText(sDate + " " + sTime + " - " + endDate + " " + eTime);
    } else {
      myScheduleTime.setText(sDate + " " + sTime + " - " + eTime);
    }
  }

  /**
   * bannerOneColorCode must be a string Color.parseColor accepts, or it throws
   * IllegalArgumentException. The banner is shown only when its text is longer than one character,
   * so a one-letter or empty text hides both the text and its container.
   */
  public void setCategoryOne(String bannerOneText, String bannerOneColorCode,
      String bannerIconCode) {

    bannerOneTxt = (AttendeeButton) findViewById(R.id.BannerCategoryOneTxt);
    View bannerOneColor = findViewById(R.id.BannerCategoryOneCol);

    bannerOneTxt = createBanner(bannerOneTxt, bannerOneColor, bannerOneText, bannerOneColorCode,
        bannerIconCode);
    if (bannerOneText.length() > 1) {
      bannerOneTxt.setVisibility(View.VISIBLE);
      findViewById(R.id.BannerCategoryOne).setVisibility(View.VISIBLE);
    } else {
      bannerOneTxt.setVisibility(View.GONE);
      findViewById(R.id.BannerCategoryOne).setVisibility(View.GONE);
    }
  }

  /**
   * Always sets the text and text color, adds a left icon only when an icon code is given, and
   * paints the color strip only for titles longer than one character; it returns the same button
   * it was passed.
   */
  private AttendeeButton createBanner(AttendeeButton bannerText, View bannerColor,
      String bannerTitleOne, String bannerColorCode, String bannerIconCode) {

    bannerText.setText(bannerTitleOne);
    bannerText.setTextColor(Color.parseColor(bannerColorCode));

    bannerText.setIncludeFontPadding(false);

    if (!TextUtils.isEmpty(bannerIconCode)) {
      bannerText.setDrawableLeft(bannerIconCode, getContext(), bannerColorCode, 10.0f);
    }

    if (bannerTitleOne.length() > 1) {
      bannerColor.setBackgroundColor(Color.parseColor(bannerColorCode));
    }

    return bannerText;
  }

  /**
   * A read status of 0 shows the banner with the fixed "New" text, color and icon; any other value
   * hides the banner container.
   */
  public void setReadStatus(int readStatus) {
    if (readStatus == 0) {
      bannerOne.setVisibility(VISIBLE);
      setCategoryOne("New", "#ffED051B", "&#xf003;");
    } else {
      bannerOne.setVisibility(GONE);
    }
  }
}
