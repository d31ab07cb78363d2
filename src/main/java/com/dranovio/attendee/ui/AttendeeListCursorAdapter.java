package com.dranovio.attendee.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dranovio.attendee.FilterActivity;
import com.dranovio.attendee.ProductListActivity;
import com.dranovio.attendee.R;

/**
 * Keeps track of the cursor, manages index view, and interprets the queries to produce search results matching filter
 *   constraints.
 */
public class AttendeeListCursorAdapter extends SimpleCursorAdapter
	implements SectionIndexer {

	/**
	 * The hosting context implements this so a filter can store the constraint and then build a
	 * fresh cursor that honours it.
	 */
	public interface IAttendeeListCursorAdapter {
		void setFilterConstraint(CharSequence constraint);
		Cursor getNewCursor();
	}

	private String[] textViewColumnNames;
	private int[] textViewColumnIndexes;
	private int[] textViewIds;
	private int columnNameIndex;
	private boolean sortByBooth;

	/**
	 * Final, so a new cursor reaches the indexer through changeCursor rather than through a new
	 * indexer.
	 */
	private final AlphabetIndexer alphabetIndexer;

	private Context context;

	/**
	 * @param context {@inheritDoc}.
	 * @param layout The resource identifier of a layout file that defines the views.
	 * @param c {@inheritDoc}.
	 * @param from A list of column names representing the data to bind to the UI.
	 * @param to The views that should display column in the "from" parameter. These should all be TextViews. The
	 *           first N views in this list are given the values of the first N columns in the from parameter.
	 * @param flags {@inheritDoc}.
	 * @param indexColumnName the column name whose first letter should be used to build the indexer.
	 * @param sortBooth whether or not the list is being sorted by booth number
	 */
	public AttendeeListCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags,
			String indexColumnName, boolean sortBooth) {
		super(context, layout, c, from, to, flags);

		// Name sort gets sections for blank, '*', '#' and A to Z. Booth sort uses the single '*'
		// section, so fast scroll has one section.
		if(!sortBooth) {
			this.alphabetIndexer =
					new AlphabetIndexer(c, c.getColumnIndex(indexColumnName), " *#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}
		else {
			this.alphabetIndexer = new AlphabetIndexer(c, c.getColumnIndex(indexColumnName), "*");
		}

		this.context = context;

		// getColumnIndex returns -1 for an unknown column, and every later getString on it then
		// fails.
		this.columnNameIndex = c.getColumnIndex(indexColumnName);

		this.textViewColumnNames = from;

		this.textViewIds = to;

		// These arrays run in parallel: slot i pairs column from[i], its index and view to[i]. So
		// "to" must be at least as long as "from".
		this.textViewColumnIndexes = new int[textViewColumnNames.length];

		this.sortByBooth = sortBooth;

		for (int i = 0; i < textViewColumnNames.length; ++i) {
			textViewColumnIndexes[i] = c.getColumnIndex(textViewColumnNames[i]);
		}
	}

	@Override
	public int getCount() {
		// A null cursor counts as an empty list.
		return getCursor() == null ? 0 : getCursor().getCount();
	}

	/**
	 * Adds a section separator view to indicate when the indexed column changes value for a given row.
	 *
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/* normal view */
		View view = super.getView(position, convertView, parent);

		boolean section;

		/* find the section view and populate the text */
		TextView indexView = (TextView) view.findViewById(R.id.separatortext);

		getCursor().moveToPosition(position);
		// Trimmed, then read at charAt(0), so the index column must be non-null and non-blank in
		// every row.
		String thisSection = getCursor().getString(columnNameIndex).trim();

		// Names that start with neither a letter nor '*' fall under '#'. For example "3M" becomes
		// "#3M" and takes the section character '#'.
		if(!Character.isLetter(thisSection.charAt(0)) && thisSection.charAt(0) != '*' ) {
			thisSection = "#" + thisSection;
		}

		for (int i = 0; i < textViewColumnNames.length; ++i) {
			TextView myTextView = (TextView) view.findViewById(textViewIds[i]);
			String string  = getCursor().getString(textViewColumnIndexes[i]);
			// Only the displayed copy loses the leading '*'. The cursor value keeps it, so the row
			// still sections under '*'.
			if(string.startsWith("*")) {
				string = string.substring(1,string.length());
			}
			// Column values are parsed as HTML, so markup shows as styled text and entities are
			// decoded.
			myTextView.setText(Html.fromHtml(string));
		}

		// No section separators on the filter screen
		if(!(context instanceof FilterActivity)) {
			/* is this position the start of a new section? */
			if (position == 0) {
				section = true;
			} else {
				if(!sortByBooth) {
					// This moves the cursor this adapter shares with its views. Every later read
					// must move back to position first, as the code below does.
					getCursor().moveToPrevious();
					String lastSection = getCursor().getString(columnNameIndex).trim();

					if(!Character.isLetter(lastSection.charAt(0)) && lastSection.charAt(0) != '*') {
						lastSection = "#" + lastSection;
					}

					if (thisSection.charAt(0) != lastSection.charAt(0)) {
						section = true;
					} else {
						section = false;
					}
				} else {
					section = false;
				}
			}

			// In booth sort a header appears only where isFeatured differs from the row above,
			// whatever the letters. This needs an "isFeatured" column in the cursor.
			if(sortByBooth) {
				if (position != 0) {
					getCursor().moveToPosition(position);
					int thisSectionFeatured = getCursor().getInt(getCursor().getColumnIndex("isFeatured"));
					getCursor().moveToPrevious();
					int lastSectionFeatured = getCursor().getInt(getCursor().getColumnIndex("isFeatured"));
					if (lastSectionFeatured != thisSectionFeatured) {
						section = true;
					} else {
						section = false;
					}
				}

			}
		} else {
			section = false;
		}

		// Row layouts without a separatortext view never show a header.
		if (indexView != null) {
			if (section) {
				getCursor().moveToPosition(position);
				if(context instanceof ProductListActivity) {
					if(!sortByBooth) {
						if(view.findViewById(R.id.exhibitor_name_text_view) !=null) {
							// Featured rows (isFeatured == 1) get the "Featured Exhibitors"
							// header. Other rows get the first character of their section.
							String featuredExhibitorsTitle = (getCursor().getInt(getCursor().getColumnIndex("isFeatured")) == 1
									? "Featured Exhibitors" : "" + thisSection.charAt(0));
							indexView.setText(featuredExhibitorsTitle);
						} else {
							indexView.setText("" + thisSection.charAt(0));
						}
					} else {
						if(view.findViewById(R.id.exhibitor_name_text_view) == null) {
							indexView.setText("" + thisSection.charAt(0));
						} else
							if(sortByBooth) {
								String boothNumbersTitle = (getCursor().getInt(getCursor().getColumnIndex("isFeatured")) == 1
									? "Featured Exhibitors" : "Booth Numbers");
								indexView.setText(boothNumbersTitle);
							}
					}
				} else {
					if(view.findViewById(R.id.exhibitor_name_text_view) == null) {
						indexView.setText("" + thisSection.charAt(0));
					} else {
						if (sortByBooth) {
							String boothNumbersTitle = (getCursor().getInt(getCursor().getColumnIndex("isFeatured")) == 1
									? "Featured Exhibitors" : "Booth Numbers");
							indexView.setText(boothNumbersTitle);
						}
					}
				}
				indexView.setVisibility(View.VISIBLE);
			} else {
				indexView.setVisibility(View.GONE);
			}
		}

		/* return the view to the list so it can be displayed */
		return view;
	}

	/**
	 * Dynamically updates the underlying cursor when changing filters.
	 */
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		((IAttendeeListCursorAdapter) context).setFilterConstraint(constraint);
		// The context must implement IAttendeeListCursorAdapter. Filtering calls this off the UI
		// thread.
		return ((IAttendeeListCursorAdapter) context).getNewCursor();
	}


	// index code ---------------------------------------------------------------------------------------------------+


	@Override
	public void changeCursor(Cursor c) {
		// The indexer is given the new cursor before the adapter swaps, so section lookups match
		// the rows shown.
		alphabetIndexer.setCursor(c);
		super.changeCursor(c);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return alphabetIndexer.getPositionForSection(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		return alphabetIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return alphabetIndexer.getSections();
	}

}
