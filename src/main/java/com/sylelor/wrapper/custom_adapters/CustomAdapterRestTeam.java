/*
 * Lists teams, each row showing a rounded avatar decoded from a base64 string, the team name and
 * its creation value. data holds the rows shown, and oData is a separate list of the full set that
 * the name filter searches. Filtering sets data to oData itself or to a new list of matches, then
 * tells the list to redraw or to invalidate itself.
 */
package com.sylelor.wrapper.custom_adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.spring_client.resources.TeamResource;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapterRestTeam extends ArrayAdapter<TeamResource> {

	/**
	 * Must be an Activity, because getView casts it to reach the layout inflater.
	 */
	Context mContext;
    int layoutResourceId;    

    public List<TeamResource> data = null;  // current data
    public ArrayList<TeamResource> oData;  // original data 


    /**
     * The list passed to super becomes data, and oData is a new list holding the same items.
     */
    public CustomAdapterRestTeam(Context mContext, int layoutResourceId, List<TeamResource> data) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
        oData = new ArrayList<TeamResource>();
        oData.addAll(data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View listItem = inflater.inflate(layoutResourceId, parent, false);

        final ImageView imageViewIcon = (ImageView)listItem.findViewById(R.id.ivFileType);
        TextView textViewName = (TextView)listItem.findViewById(R.id.tv_name);
        TextView textViewCreated = (TextView)listItem.findViewById(R.id.tv_created);

        TeamResource folder = data.get(position);

        // avatar comes as a base64 PNG data URI
        byte[] decodedString  = Base64.decode(folder.getTeam_avatar().replace("data:image/png;base64,", ""), Base64.DEFAULT);
        // Returns null when the bytes are not an image that can be decoded.
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        RoundedBitmapDrawable img = RoundedBitmapDrawableFactory.create(mContext.getResources(),decodedByte);
        // The radius is in pixels, so a 100-pixel-square bitmap comes out as a circle and larger
        // ones as rounded squares.
        img.setCornerRadius(50.0f);
        img.setAntiAlias(true);
        imageViewIcon.setImageDrawable(img);

        textViewName.setText(folder.getTeam_name());
        // The creation value is shown using its toString form, without any formatting here.
        textViewCreated.setText(folder.getTeam_created().toString());
        return listItem;
    }

    public int getCount(){
        // Counts data rather than the base list, so the number of rows follows the current filter.
        return data.size();
    }

    /**
     * The row of the current list, as getCount counts it.
     */
    @Override
    public TeamResource getItem(int position) {
        return data.get(position);
    }

    private ReportFilter reportFilter;

    @Override
    public Filter getFilter() {
        // Created on first use and reused by later calls.
        if (reportFilter == null)
            reportFilter = new ReportFilter();
        return reportFilter;
    }

    private class ReportFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // An empty or null constraint returns oData itself, so data and oData are then the
            // same list.
            if (constraint == null || constraint.length() == 0) {
                results.values = CustomAdapterRestTeam.this.oData;
                results.count = CustomAdapterRestTeam.this.oData.size();
            }
            else {
                ArrayList<TeamResource> nData = new ArrayList<TeamResource>();
                for (TeamResource r : CustomAdapterRestTeam.this.oData) {
                    // A case-insensitive substring match on the team name, so "dev" matches "Web
                    // Developers".
                    if (r.getTeam_name().toUpperCase().contains(constraint.toString().toUpperCase()))
                        nData.add(r);
                }
                results.values = nData;
                results.count = nData.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches, the list shows no rows.
            if (results.count == 0) {
                // The values are always the ArrayList built in performFiltering, so the unchecked
                // cast holds.
                CustomAdapterRestTeam.this.data = (ArrayList<TeamResource>) results.values;
                // Zero matches invalidate the list, while any matches only refresh it.
                notifyDataSetInvalidated();
            }
            else {
                CustomAdapterRestTeam.this.data = (ArrayList<TeamResource>) results.values;
                CustomAdapterRestTeam.this.notifyDataSetChanged();
            }
        }
    }
}
