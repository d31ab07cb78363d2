/*
 * Shows a grid of social media links taken from the shared SocialManager list and opens the tapped
 * link in OpenWebViewActivity. Android calls the lifecycle methods in order: onCreateView finds
 * the views, onViewCreated loads the list and the "Settings" preferences, and onActivityCreated
 * sets up the grid. When the valid show codes setting holds more than one comma-separated code,
 * onActivityCreated also puts a spinner in the action bar. Each spinner choice rebuilds the
 * adapter with only the entries for that code. onDestroyView turns that custom action bar view off
 * again.
 */
package com.dranovio.attendee.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.OpenWebViewActivity;
import com.dranovio.attendee.R;
import com.dranovio.attendee.SettingsManager;
import com.dranovio.attendee.SocialManager;
import com.dranovio.attendee.SocialMedia;
import com.dranovio.attendee.util.AppTracker;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocialMediaFragment extends Fragment {

    /**
     * This refers to the SocialManager list itself; filtering builds new lists and leaves this one
     * unchanged.
     */
    List<SocialMedia> socialMediaListData;
    GridView socialShareList;
    TextView social_item_info;
    SocialShareAdapter socialAdapter;
    /**
     * Holds the "Settings" preferences, which supply the spinner's show code descriptions.
     */
    SharedPreferences settings ;

    public SocialMediaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here (false) because the fragment manager adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_social_media, container, false);
        socialShareList = (GridView) view.findViewById(R.id.socialShareList);
        social_item_info = (TextView) view.findViewById(R.id.social_item_info);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        socialMediaListData = SocialManager.getInstance().socialMediaList;
        settings = AttendeeApp.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        socialShareList.setOnItemClickListener(socialClickListeener);
    }

    @Override
    public void onStart() {
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments that contain "DISPLAY_NAME".
        AppTracker.trackPageScreenForMenu(getArguments().getString("DISPLAY_NAME"));
        super.onStart();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This adapter covers the full list and is shown when there is no show code setting or
        // only one code.
        socialAdapter = new SocialShareAdapter(socialMediaListData, getActivity());

        if(null!=SettingsManager.getInstance().getValidShowCodes()) {
            // For example, "A,B" splits into ["A","B"] and gets a spinner, while "A" gives a
            // one-element array and takes the unfiltered branch.
            final String showCodesArray[] = SettingsManager.getInstance().getValidShowCodes().split(",");
            List<String> showCodesList = new ArrayList<>();
            List<String> showCodesDescList = new ArrayList<>();
            if (showCodesArray.length > 1) {
                showCodesList.addAll(Arrays.asList(showCodesArray));
                for (String showCodes :
                        showCodesList) {
                    // Code "A" is looked up under "showCodeDesc_A", and a missing key gives an
                    // empty spinner row. Descriptions are added in the same order as
                    // showCodesArray, so a spinner position also indexes the code array.
                    showCodesDescList.add(settings.getString("showCodeDesc_"+showCodes, ""));

                }

                LayoutInflater dialogFormLayoutInflater = LayoutInflater.from(getContext());
                // No parent is given because the view becomes the action bar's custom view, not a
                // child of this layout.
                View customTitle = dialogFormLayoutInflater.inflate(R.layout.colocation_view, null);
                Spinner collocatedSpinner = (Spinner) customTitle.findViewById(R.id.colocationspinner);
                ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_spinner_item, showCodesDescList.toArray(new String[showCodesDescList.size()]));
                adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                collocatedSpinner.setSelection(showCodesList.size());
                collocatedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Spinner position i picks showCodesArray[i]. Entries with a null show
                        // code never match any code.
                        List<SocialMedia> filteredList =  new ArrayList<>();
                        for (SocialMedia  sc :
                                socialMediaListData) {
                            if(sc.getShowCode()!=null && sc.getShowCode().equals(showCodesArray[i])) {
                                filteredList.add(sc);
                            }
                        }
                        // The field is replaced so the grid shows the filtered list. The click
                        // listener reads items through the grid's current adapter, so positions
                        // map to the filtered entries.
                        socialAdapter = new SocialShareAdapter(filteredList, getActivity());
                        socialShareList.setAdapter(socialAdapter);
                        socialAdapter.notifyDataSetChanged();
                        // An empty result hides the grid and shows the info text instead. A
                        // non-empty result reverses that, so earlier choices leave no stale
                        // visibility.
                        if(filteredList !=null && filteredList.size()  == 0){
                            social_item_info.setVisibility(View.VISIBLE);
                            socialShareList.setVisibility(View.GONE);
                        } else {
                            social_item_info.setVisibility(View.GONE);
                            socialShareList.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // In this branch the grid gets an adapter only from onItemSelected, so it stays
                // empty until the spinner reports a selection.
                collocatedSpinner.setAdapter(adapter);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(customTitle);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);


            } else {
                // With a single code, every entry is shown unfiltered.
                socialShareList.setAdapter(socialAdapter);
                // A null list leaves the grid visible; getCount reports zero for it.
                if(socialMediaListData !=null && socialMediaListData.size() == 0){
                    social_item_info.setVisibility(View.VISIBLE);
                    socialShareList.setVisibility(View.GONE);
                }
            }
        }else{
            socialShareList.setAdapter(socialAdapter);
            if(socialMediaListData !=null && socialMediaListData.size() == 0){
                social_item_info.setVisibility(View.VISIBLE);
                socialShareList.setVisibility(View.GONE);
            }
        }

    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDestroyView() {
        // This turns off the spinner title set in onActivityCreated so it does not stay in the
        // action bar after this view is gone.
        super.onDestroyView();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    AdapterView.OnItemClickListener socialClickListeener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition goes to the current adapter's getItem, which returns a SocialMedia
            // entry.
            SocialMedia soc  = (SocialMedia) parent.getItemAtPosition(position);
            Intent webIntent = new Intent(getActivity(), OpenWebViewActivity.class);
            webIntent.putExtra("ADS_ENABLED", true);
            webIntent.putExtra("URL", soc.getUrl());
            webIntent.putExtra("TITLE", soc.getName());
            webIntent.putExtra("LoadProgress", true);
            startActivity(webIntent);
        }
    };


    /**
     * Backs the grid with a list of SocialMedia entries, one icon cell per entry.
     */
    public class SocialShareAdapter extends BaseAdapter {
        List<SocialMedia> data;
        LayoutInflater mInflater;
        Context context;

        public SocialShareAdapter(List<SocialMedia> data, Context context) {
            this.data = data;
            this.context = context;
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list counts as empty instead of failing.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            SocialMedia soc = data.get(position);

            // New cells are inflated once and keep their holder in the tag; recycled cells reuse
            // the holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.eachsocialitem, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.socialIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The entry's own bitmap is shown first, then Ion loads the image at the server
            // location into the same view.
            holder.image.setImageBitmap(soc.getBitmapImage());
            Ion.with(getContext())
            .load(soc.getServerLocation())
                    .intoImageView(holder.image);

            return convertView;
        }

        class ViewHolder {
            ImageView image;
            TextView name;
        }
    }

}
