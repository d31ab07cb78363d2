package com.dranovio.attendee.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeCalendar;
import com.dranovio.attendee.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Horizontal strip with one tab per day from minDate to maxDate, plus a date text view that clears
 * the selection. Clicks are reported through OnDateClickListener, where null means no single date.
 */
public class HorizontalCalendarView extends LinearLayout implements
		View.OnClickListener {
	private String TAG = HorizontalCalendarView.class.getSimpleName();

	private Context mContext;
	private int index = 0;

	private ArrayList<Selector> dateList = new ArrayList<Selector>();

	/**
	 * The tab last selected in this view. currentShow is static, shared by every instance of the view.
	 */
	private int lastSelectedPosition = 0;
	/**
	 * currentShow is the index of the tab shown as selected (today or the highlighted date)
	 */
	private static int currentShow = -1;
	private LinearLayout mDateTab;
	private TextView mDateTextView;
	private Date maxDate;
	private Date minDate;
	private Date highlightedDate;
	private Date sessionEndDate;

	private final int TYPE_ALL_SESSION = 1;
	private final int TYPE_SELECTED_SESSION = 2;

	private OnDateClickListener dateClickListener;

	/**
	 * HorizontalCalendarView Constructor
	 * 
	 * @param context
	 */
	public HorizontalCalendarView(Context context) {
		super(context);
		init(context, null, 0, 0);
	}

	/**
	 * HorizontalCalendarView Constructor
	 * 
	 * @param context
	 * @param attrs
	 *            Attributes applicable to LinearLayout.
	 */
	public HorizontalCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0, 0);
	}

	/**
	 * HorizontalCalendarView Constructor
	 * 
	 * @param context
	 * @param attrs
	 *            Attributes applicable to LinearLayout.
	 * @param defStyle
	 *            Can be a style resource that defines the style values
	 *            applicable to LinearLayout
	 */
	public HorizontalCalendarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle, 0);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	/**
	 * HorizontalCalendarView Constructor for Lollipop and later
	 * 
	 * @param context
	 * @param attrs
	 *            Attributes applicable to LinearLayout.
	 * @param defStyleAttr
	 *            Can be a style resource that defines the style values
	 *            applicable to the root view
	 * @param defStyleRes
	 *            Do not use.
	 */
	public HorizontalCalendarView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Initialization of layout
	 * 
	 * @param context
	 * @param attrs
	 *            Attributes applicable to LinearLayout.
	 * @param defStyle
	 *            Can be a style resource that defines the style values
	 *            applicable to LinearLayout
	 * @param defStyleRes
	 *            Do not use.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.horizontal_calendar_view, this);
	}

	/**
	 * Inflates view
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mDateTab = (LinearLayout) findViewById(R.id.date_tab_layout);
		mDateTextView = (TextView) findViewById(R.id.date_textview);
		mDateTextView.setOnClickListener(this);
	}

	/**
	 * TabClickListener is used for click event listener of each calendar tabs.
	 */
	private class TabClickListener implements View.OnClickListener {
		int position = -1;

		TabClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Deselects the previous tab before selecting this one, so a tab click leaves a single
			// Selector marked.
			if (dateList.size() > lastSelectedPosition) {
				dateList.get(lastSelectedPosition).setIsSelected(false);
				dateList.get(position).setIsSelected(true);
				lastSelectedPosition = position;
				highLightDate(TYPE_SELECTED_SESSION, position);
			}
		}
	}

	/**
	 * Clears the date selection when the date text view is clicked
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_textview:
			// Only the Selector flag is cleared; lastSelectedPosition keeps its value.
			if (lastSelectedPosition < dateList.size()) {
				dateList.get(lastSelectedPosition).setIsSelected(false);
				highLightDate(TYPE_ALL_SESSION, 0);
			}
			break;
		}
	}

	/**
	 * user implements to get the date that user selects
	 */
	public interface OnDateClickListener {
		void onDateClicked(Date date);
	}

	/**
	 * Sets the listener notified when a date is clicked
	 */
	public void setDateClickListener(OnDateClickListener dateClickListener) {
		this.dateClickListener = dateClickListener;
	}

	/**
	 * Calls the registered interface when 'Selector' is changed
	 * @param position
	 */
	private void onDateChanged(int position) {
		if (dateClickListener != null) {
			// -1 stands for all sessions and is passed on as a null date. Any other position
			// reports that tab's date at midnight.
			if (position == -1) {
				dateClickListener.onDateClicked(null);
			} else {
                Calendar selectedCalendar = AttendeeCalendar.getNewCalendar();
				selectedCalendar.setTime(dateList.get(position).getDate());
				selectedCalendar.set(Calendar.HOUR_OF_DAY, 0);
				selectedCalendar.set(Calendar.MINUTE, 0);
				selectedCalendar.set(Calendar.SECOND, 0);
				selectedCalendar.set(Calendar.MILLISECOND, 0);
				dateClickListener.onDateClicked(selectedCalendar.getTime());
			}
		}
	}

	/**
	 * get the highlighted date
	 * 
	 * @return highlighted date
	 */
	public Date getHighlightedDate() {
		return highlightedDate;
	}

	/**
	 * set highlighted date
	 * 
	 * @param highlightedDate
	 */
	public void setHighlightedDate(Date highlightedDate) {
		this.highlightedDate = highlightedDate;
	}

	/**
	 * get the maximum date
	 * 
	 * @return max date
	 */
	public Date getMaxDate() {
		return maxDate;
	}

	/**
	 * set maximum date
	 * 
	 * @param maxDate
	 */
	public void setMaxDate(Date maxDate) {
		this.maxDate = maxDate;
	}

	/**
	 * get the minimum date
	 * 
	 * @return min date
	 */
	public Date getMinDate() {
		return minDate;
	}

	/**
	 * set minimum date
	 * 
	 * @param minDate
	 */
	public void setMinDate(Date minDate) {
		this.minDate = minDate;
	}

	/**
	 * get session end date
	 * 
	 * @return if end date else get max date
	 */
	public Date getSessionEndDate() {
		return sessionEndDate != null ? sessionEndDate : getMaxDate();
	}

	/**
	 * set session end date
	 * 
	 * @param sessionEndDate
	 */
	public void setSessionEndDate(Date sessionEndDate) {
		this.sessionEndDate = sessionEndDate;
	}

	/**
	 * get the month name by its index
	 * 
	 * @param monthIndex
	 *            - index of the month (07)
	 * @return month name
	 */
	public String getMonth(int monthIndex) {
		// monthIndex is a Calendar.MONTH value, with 0 for January. Names follow the default
		// locale.
		return new DateFormatSymbols().getMonths()[monthIndex];
	}

	/**
	 * get all the month names
	 * 
	 * @return String[] with all month tabs
	 */
	public String[] getAllMonths() {
		return new DateFormatSymbols().getMonths();
	}

	/**
	 * get date's month
	 * 
	 * @param date
	 * @return index of the month where date falls in
	 */
	public int getDateMonth(Date date) {
        Calendar cal = AttendeeCalendar.getNewCalendar();
		cal.setTime(date);
		return cal.get(Calendar.MONTH);
	}

	/**
	 * get highlighted date's month
	 * 
	 * @return index of the month where highlighted date falls in
	 */
	public int getHighLightedMonth() {
        Calendar cal = AttendeeCalendar.getNewCalendar();
		// Requires a highlighted date, because Calendar.setTime(null) throws.
		cal.setTime(getHighlightedDate());
		return cal.get(Calendar.MONTH);
	}

	/**
	 * get date's year
	 * 
	 * @param date
	 * @return
	 */
	public int getDateYear(Date date) {
        Calendar cal = AttendeeCalendar.getNewCalendar();
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}

	/**
	 * get highlighted date's year
	 * 
	 * @return
	 */
	public int getHighLightedYear() {
        Calendar cal = AttendeeCalendar.getNewCalendar();
		cal.setTime(getHighlightedDate());
		return cal.get(Calendar.YEAR);
	}

	/**
	 * get the day by its index
	 * 
	 * @param dayIndex
	 *            , index of the day (01)
	 * @return day name
	 */
	public String getDay(int dayIndex) {
		// dayIndex is a Calendar.DAY_OF_WEEK value, from 1 for Sunday through 7. The name is cut
		// to its first three characters, so it must be at least three long.
		return new DateFormatSymbols().getWeekdays()[dayIndex].substring(0, 3);
	}

	/**
	 * generate horizontal calendar view
	 */
	public void generateCalendarView() {
		generateDateView();

	}

	/**
	 * generates the date tab
	 */
	private void generateDateView() {
        // Requires minDate, maxDate and the inflated layout. Both limits are cut to midnight and
        // every day between them gets a tab, both ends included. Example: min 30 March 15:00 and
        // max 1 April 08:00 give three tabs: 30, 31 and 1. A min after the max gives no tabs.
        Calendar currentCalendar = AttendeeCalendar.getNewCalendar();
		currentCalendar.setTime(AttendeeCalendar.getCurrentDate());
		int currentYear = currentCalendar.get(Calendar.YEAR);
		int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar cal = AttendeeCalendar.getNewCalendar();
		cal.setTime(getMinDate());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		int highLightYear = 0, highLightMonth = 0, highLightDay = 0;
		if (getHighlightedDate() != null) {
            Calendar highLightCal = AttendeeCalendar.getNewCalendar();
			highLightCal.setTime(getHighlightedDate());
			highLightCal.set(Calendar.HOUR_OF_DAY, 0);
			highLightCal.set(Calendar.MINUTE, 0);
			highLightCal.set(Calendar.SECOND, 0);
			highLightCal.set(Calendar.MILLISECOND, 0);
			highLightYear = highLightCal.get(Calendar.YEAR);
			highLightMonth = highLightCal.get(Calendar.MONTH);
			highLightDay = highLightCal.get(Calendar.DAY_OF_MONTH);
		}

        Calendar endCalendar = AttendeeCalendar.getNewCalendar();
		endCalendar.setTime(getMaxDate());
		endCalendar.set(Calendar.HOUR_OF_DAY, 0);
		endCalendar.set(Calendar.MINUTE, 0);
		endCalendar.set(Calendar.SECOND, 0);
		endCalendar.set(Calendar.MILLISECOND, 0);

		dateList.clear();
		index = 0;
        // Reset so that a tab from an earlier run cannot remain the one shown.
        currentShow = -1;
        lastSelectedPosition = 0;

		mDateTab.removeAllViews();

		while (cal.getTime().before(endCalendar.getTime())
				|| cal.getTime().equals(endCalendar.getTime())) {
			int calDate = cal.get(Calendar.DAY_OF_MONTH);
			int thisYear = cal.get(Calendar.YEAR);
			int thisMonth = cal.get(Calendar.MONTH);
			int thisDay = cal.get(Calendar.DAY_OF_MONTH);

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null root, the layout params on the root of calendar_textview are not
			// applied.
			View view = inflater.inflate(R.layout.calendar_textview, null);

			LinearLayout dateItemLayout = (LinearLayout) view
					.findViewById(R.id.textItemLayout);
			TextView dateTxt = (TextView) view.findViewById(R.id.date_txt);

			String monthName = getMonth(cal.get(Calendar.MONTH));
			String monthTemp = monthName.substring(0, Math.min(3, monthName.length()));
			String dayTemp = getDay(cal.get(Calendar.DAY_OF_WEEK));

			// Three lines: weekday, month and day of month, for example Sun, Mar and 5.
			String fullDay = dayTemp + "\n" + monthTemp + "\n" + calDate;

			Spannable val = new SpannableString(fullDay);

			val.setSpan(new StyleSpan(Typeface.BOLD), 0, dayTemp.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // weekday

			// Starts at weekday length + month length + 1. For Sun/Mar/5 that is 7, the newline
			// before the day, so the span covers the day number. The month line gets no span.
			val.setSpan(
					new StyleSpan(Typeface.BOLD),
					dayTemp.length() + monthTemp.length() + 1, // Dont change
					fullDay.length(), // Dont change
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // day of month

			// A RelativeSizeSpan of 1.0 leaves the text size unchanged.
			val.setSpan(
					new RelativeSizeSpan(1.0f),
					0,
					dayTemp.length()
					     , // Do not change
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // weekday

			val.setSpan(
					new RelativeSizeSpan(1.0f), // Can change size of day of month
					dayTemp.length() + monthTemp.length() + 1, // Dont change
					fullDay.length(), // Dont change
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // day of month

			dateTxt.setText(val);


			// Marks today or the highlighted date; highLightYear stays 0 when no date is
			// highlighted. If both fall in range, the later tab becomes currentShow and
			// lastSelectedPosition.
			if (thisYear == currentYear && thisMonth == currentMonth && thisDay == currentDay
					|| highLightYear > 0 && thisYear == highLightYear
							&& thisMonth == highLightMonth
							&& thisDay == highLightDay) {
				if (currentShow >= 0) {
					dateList.get(currentShow).setIsSelected(false);
				}
                currentShow = index;
				lastSelectedPosition = index;
				dateList.add(new Selector(index, true, cal.getTime()));
			} else {
				dateList.add(new Selector(index, false, cal.getTime()));
			}

			// The tab position equals both its dateList index and its child index in mDateTab,
			// which highLightDate relies on.
			dateItemLayout.setOnClickListener(new TabClickListener(index));

			index++;
			dateTxt.setTextColor(getResources().getColor(R.color.toolbarBackgroundColor));
			mDateTab.addView(view);

			// Adding a day rolls over month and year ends.
			cal.add(Calendar.DATE, 1);
		}
		// Posted to the calling thread's looper, so the highlight and listener call run after this
		// method returns. new Handler() needs a thread that has a Looper.
		final int show = currentShow;
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (show >= 0) {
					highLightDate(HorizontalCalendarView.this.TYPE_SELECTED_SESSION, show);
				} else {
					// Nothing matched, so the all-sessions state is shown and the listener gets
					// null.
					highLightDate(HorizontalCalendarView.this.TYPE_ALL_SESSION, show);
				}
			}
		});
	}

	/**
	 * Highlight the selected date
	 * @param type
	 * @param position
	 */
	private void highLightDate(int type, int position) {
		// TYPE_ALL_SESSION grays the date text view and clears every tab. Otherwise each tab
		// marked selected is grayed. Either way the listener is notified afterwards.
		if (type == TYPE_ALL_SESSION) {
			mDateTextView.setBackgroundColor(getResources()
					.getColor(R.color.gray));
			for (int i = 0; i < dateList.size(); i++) {
				mDateTab.getChildAt(i).setBackgroundColor(
						getResources().getColor(R.color.white));
			}
			onDateChanged(-1);
		} else {
			mDateTextView.setBackgroundColor(getResources().getColor(
					R.color.white));
			for (int i = 0; i < dateList.size(); i++) {
				if (dateList.get(i).isSelected()) {
					mDateTab.getChildAt(i).setBackgroundColor(
							getResources().getColor(R.color.gray));
				} else {
					mDateTab.getChildAt(i).setBackgroundColor(
							getResources().getColor(R.color.white));
				}
			}
			onDateChanged(position);
		}
	}

	/**
	 * Selector class
	 */
	private class Selector {
		/**
		 * One entry per tab: its position, whether it is selected, and the day's date from
		 * Calendar.getTime, which returns a new Date on each call.
		 */
		public int position;
		public boolean isSelected;
		private Date date;

		Selector(int position, boolean isSelected, Date date) {
			this.position = position;
			this.isSelected = isSelected;
			this.date = date;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setIsSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public Date getDate() {
			return date;
		}

		public void setDate(Date date) {
			this.date = date;
		}

	}
}
