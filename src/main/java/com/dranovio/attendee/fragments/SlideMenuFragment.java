/*
 * Keeps the slide menu's list in step with DashboardItemsManager: the fragment registers itself as
 * the manager's callback, flattens the dashboard's sections into mMenuItems and serves that list
 * through SlideMenuAdapter. Badge counts come from the content provider and the message store, and
 * are recounted on resume and on app broadcasts while resumed. Taps go to the host activity, which
 * must implement OnMenuClickListener.
 */
package com.dranovio.attendee.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.AttendeeAppConstants;
import com.dranovio.attendee.DashboardItemsManager;
import com.dranovio.attendee.ProfileActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.models.Dashboard;
import com.dranovio.attendee.models.Item;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Section;
import com.dranovio.attendee.models.UserProfile;
import com.dranovio.attendee.provider.AppContract;
import com.dranovio.attendee.ui.AttendeeButton;
import com.dranovio.attendee.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's slide menu. Its items are the dashboard items that DashboardItemsManager loads
 * from the server and filters by the enabled features, in section order. Messages, chat and the
 * attendee community show how many unread messages or waiting requests they have. A tap on an item
 * goes to the host's OnMenuClickListener; a tap on the header opens the signed-in user's profile.
 */
public class SlideMenuFragment extends Fragment implements DashboardItemsManager.DashboardCallback {

    /** Request code of the profile screen; HomeActivity refreshes the menu when it returns. */
    private static final int PROFILE_CODE = 200;

    /**
     * Implemented by the host activity: the Item variant reports a tapped row, the no-argument
     * variant a tap on the header.
     */
    public interface OnMenuClickListener {
        void onMenuSelected(Item item);

        void onMenuSelected();
    }

    private OnMenuClickListener mListener;
    private TextView mHeaderTextView;
    private SlideMenuAdapter mAdapter;
    private final List<Item> mMenuItems = new ArrayList<Item>();
    private int mUnreadMessagesCount;
    private int mUnreadChatCount;
    private int mPendingRequestsCount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails at attach time when the host does not implement the interface; the
            // rethrown exception names the host.
            mListener = (OnMenuClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnMenuClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that taps arriving after detach are ignored by the null checks in the click
        // listeners.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide_menu, container, false);
        mHeaderTextView = (TextView) view.findViewById(R.id.slide_menu_header);
        mHeaderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is told first, and the profile opens only when openOwnProfile's
                // conditions hold, so a guest's tap just reaches the host.
                if (mListener != null) {
                    mListener.onMenuSelected();
                }
                openOwnProfile();
            }
        });
        ListView menuListView = (ListView) view.findViewById(R.id.slide_menu_list);
        mAdapter = new SlideMenuAdapter();
        menuListView.setAdapter(mAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // The position indexes mMenuItems directly because the adapter serves that
                    // same list.
                    mListener.onMenuSelected(mMenuItems.get(position));
                }
            }
        });
        // Receives the menu that DashboardItemsManager builds from now on.
        DashboardItemsManager.setDashboardCallback(this);
        // Shows whatever dashboard the manager already holds, so the menu is filled before any
        // reload completes.
        showMenuItems();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.dranovio.attendee.DASHBOARD_UPDATED");
        filter.addAction("com.dranovio.attendee.DASHBOARD_COUNT_UPDATED");
        filter.addAction("com.dranovio.attendee.MESSAGES_UPDATED");
        // The receiver is registered only while resumed; the recount after it covers changes
        // broadcast while the fragment was paused.
        AttendeeApp.addObserver(menuUpdateReceiver, filter);
        refreshMenuItems();
    }

    @Override
    public void onPause() {
        AttendeeApp.removeObserver(menuUpdateReceiver);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Clears the callback only when it still points here, so a newer fragment's registration
        // survives this one's teardown.
        if (DashboardItemsManager.mDashboardCallback == this) {
            DashboardItemsManager.setDashboardCallback(null);
        }
        super.onDestroyView();
    }

    /**
     * Loads the dashboard items again from the server; the menu is rebuilt when they arrive.
     */
    public void reloadMenuItems() {
        DashboardItemsManager.setDashboardCallback(this);
        // The menu shows the current dashboardObj at once and is rebuilt again through
        // updateDashbordMenu once the reload is processed.
        DashboardItemsManager.getInstance().reload();
        showMenuItems();
    }

    /**
     * Recounts the unread messages and waiting requests shown beside the items.
     */
    public void refreshMenuItems() {
        // Skips the work before the view exists or after the fragment leaves its activity, since
        // counting queries the activity's content resolver.
        if (mAdapter == null || getActivity() == null) {
            return;
        }
        updateCounts();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the header and the items, for example after the profile was edited.
     */
    public void refreshSlideMenu() {
        showMenuItems();
    }

    /**
     * Called by DashboardItemsManager when it has processed the dashboard.
     */
    @Override
    public void updateDashbordMenu() {
        if (getActivity() != null) {
            // runOnUiThread runs the rebuild at once on the UI thread or posts it there from any
            // other thread, so the list and adapter are only changed on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMenuItems();
                }
            });
        }
    }

    private void showMenuItems() {
        if (mAdapter == null || getActivity() == null) {
            return;
        }
        // Sections are flattened in order and sections without items are skipped; sections of
        // three and two items give five rows, the first section's items first. A missing dashboard
        // leaves the menu empty.
        mMenuItems.clear();
        Dashboard dashboard = DashboardItemsManager.getInstance().dashboardObj;
        if (dashboard != null && dashboard.getSections() != null) {
            for (Section section : dashboard.getSections()) {
                if (section.getItems() != null) {
                    mMenuItems.addAll(section.getItems());
                }
            }
        }
        mHeaderTextView.setText(getHeaderName());
        updateCounts();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The signed-in user's name from the profile or the login, or the app name for a guest.
     */
    private String getHeaderName() {
        if (AttendeeApp.isUserAuthenticated()) {
            UserProfile profile = UserProfile.getMyUserProfile();
            if (profile != null) {
                // Null parts become empty before trimming: a first name of Ana with no last name
                // gives Ana, and two null parts give an empty name, which falls through to the
                // login name.
                String name = ((profile.getFirstName() == null ? "" : profile.getFirstName()) + " "
                        + (profile.getLastName() == null ? "" : profile.getLastName())).trim();
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
            if (!TextUtils.isEmpty(AttendeeApp.getAttendeeName())) {
                return AttendeeApp.getAttendeeName();
            }
        }
        // Also used when a signed-in user has neither a profile name nor a login name.
        return getString(R.string.app_name);
    }

    private void openOwnProfile() {
        // The profile opens only for a signed-in user when isAttendeeProfileEnabled holds and the
        // uid is known.
        if (getActivity() != null && AttendeeApp.isUserAuthenticated() && AttendeeApp.isAttendeeProfileEnabled()
                && !TextUtils.isEmpty(AttendeeApp.getAttendeeUid())) {
            Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
            profileIntent.putExtra("uid", AttendeeApp.getAttendeeUid());
            profileIntent.putExtra("isOwnProfile", true);
            // Started from the activity, not the fragment, so the result with PROFILE_CODE goes to
            // the activity's onActivityResult.
            getActivity().startActivityForResult(profileIntent, PROFILE_CODE);
        }
    }

    private void updateCounts() {
        // Unread broadcast messages are those matching read=0 dirty=0; only the size of the
        // returned list is used.
        mUnreadMessagesCount = ManagedObjectContext.getInstance()
                .getAllBroadcastMessagesThatMatchPredicate("read=0 dirty=0", "dateTime", true).size();
        // Counts chat messages from others whose status is DELIVERED, matched by that enum
        // constant's ordinal written as a string.
        mUnreadChatCount = count(AppContract.ChatMessage.CONTENT_URI, new String[]{"_id"}, "isMine=? AND status=?",
                new String[]{"0", String.valueOf(AttendeeAppConstants.DELIVERY_STATUS.DELIVERED.ordinal())});
        // Connections whose status column holds the enum name PENDING are counted as waiting
        // requests.
        mPendingRequestsCount = count(AppContract.MyConnections.CONTENT_URI, new String[]{"uid"}, "status=?",
                new String[]{UIUtil.ConnectionStatus.PENDING.name()});
    }

    private int count(android.net.Uri uri, String[] projection, String selection, String[] selectionArgs) {
        int result = 0;
        // Any exception from the query gives 0 instead of failing the menu; the cursor is closed
        // once its row count is read.
        try {
            Cursor cursor = getActivity().getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                result = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            // A table that does not exist yet counts as empty.
        }
        return result;
    }

    private int getCountForItem(Item item) {
        // Only the messages, chat and appcommunity items carry a count; every other item gets 0,
        // which hides its badge.
        switch (item.getIdentifier()) {
            case "messages":
                return mUnreadMessagesCount;
            case "chat":
                return mUnreadChatCount;
            case "appcommunity":
                return mPendingRequestsCount;
            default:
                return 0;
        }
    }

    /**
     * Updates the counts when data changes in the background and rebuilds the menu when the
     * dashboard configuration changes.
     */
    private final BroadcastReceiver menuUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A dashboard change reloads the menu from the server; the other two actions only
            // recount the badges.
            if ("com.dranovio.attendee.DASHBOARD_UPDATED".equals(intent.getAction())) {
                reloadMenuItems();
            } else {
                refreshMenuItems();
            }
        }
    };

    private class SlideMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMenuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so the icon and badge below are set on every bind rather
            // than only when the view is new.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.slide_menu_item, parent, false);
            }
            Item item = mMenuItems.get(position);
            AttendeeButton label = (AttendeeButton) convertView.findViewById(R.id.slide_menu_item_label);
            TextView countView = (TextView) convertView.findViewById(R.id.slide_menu_item_count);
            label.setText(item.getDisplayName());
            String icon = getIcon(item.getFontawesomeCode());
            if (TextUtils.isEmpty(icon)) {
                // Clearing the drawables keeps a recycled row from showing the icon of the item it
                // held before.
                label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                label.setDrawableLeftIcon(icon, getActivity(), getIconColor(item.getColorCode()));
            }
            int count = getCountForItem(item);
            countView.setText(String.valueOf(count));
            // A count of zero hides the badge; any positive count shows it.
            countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }

        /**
         * The code may be the glyph itself or an HTML entity.
         */
        private String getIcon(String fontawesomeCode) {
            if (TextUtils.isEmpty(fontawesomeCode)) {
                return null;
            }
            // Html.fromHtml turns an entity such as a numeric character reference into its
            // character, while a code that already is the glyph passes through unchanged.
            return Html.fromHtml(fontawesomeCode).toString();
        }

        private int getIconColor(String colorCode) {
            if (!TextUtils.isEmpty(colorCode)) {
                try {
                    // parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws on anything
                    // else.
                    return Color.parseColor(colorCode);
                } catch (IllegalArgumentException e) {
                    // falls back to the icon colour below
                }
            }
            // Used for an empty code as well as for an unparseable one.
            return getResources().getColor(R.color.icon_color);
        }
    }
}
