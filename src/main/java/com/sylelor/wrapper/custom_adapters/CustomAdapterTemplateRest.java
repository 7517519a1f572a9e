/*
 * Adapter that shows server report resources as name and description rows and narrows them by
 * name. Filtering always runs over oData, the full set copied when the adapter is built, and
 * publishes its result into data, which getView, getCount and getItem read. The row shown at a
 * position is therefore data's item at that position, not the item at that position in the list
 * first passed in.
 */
package com.sylelor.wrapper.custom_adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.spring_client.resources.ReportResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Server template list adapter with name filtering. data is what the list shows, and oData keeps
 * the full set for filtering.
 */
public class CustomAdapterTemplateRest extends ArrayAdapter<ReportResource> {

	/**
	 * Must be an Activity, because getView casts it to reach the layout inflater.
	 */
	Context mContext;
    int layoutResourceId;

    public List<ReportResource> data = null;  // current data
    public ArrayList<ReportResource> oData;  // original data


    public CustomAdapterTemplateRest(Context mContext, int layoutResourceId, List<ReportResource> data) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        // data starts as the caller's list itself, not a copy.
        this.data = data;
        oData = new ArrayList<ReportResource>();
        // oData is a separate copy, so replacing data after a filter keeps the full set.
        oData.addAll(data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        // A fresh row is inflated on every call; convertView is not reused.
        View listItem = inflater.inflate(layoutResourceId, parent, false);

        TextView textViewName = (TextView)listItem.findViewById(R.id.tv_name);
        TextView textViewDescription = (TextView)listItem.findViewById(R.id.tv_description);

        ReportResource folder = data.get(position);

        textViewName.setText(folder.getReport_name());
        textViewDescription.setText(folder.getReport_description());
        return listItem;
    }

    /**
     * Counts the current, possibly filtered list, not oData.
     */
    public int getCount(){
        return data.size();
    }

    /**
     * The row of the current list, as getCount counts it.
     */
    @Override
    public ReportResource getItem(int position) {
        return data.get(position);
    }

    private ReportFilter reportFilter;

    @Override
    public Filter getFilter() {
        // Built on first use, then reused.
        if (reportFilter == null)
            reportFilter = new ReportFilter();
        return reportFilter;
    }

    private class ReportFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint == null || constraint.length() == 0) {
                // An empty or null query restores the full set, and data then points at oData
                // itself.
                results.values = CustomAdapterTemplateRest.this.oData;
                results.count = CustomAdapterTemplateRest.this.oData.size();
            }
            else {
                ArrayList<ReportResource> nData = new ArrayList<ReportResource>();
                for (ReportResource r : CustomAdapterTemplateRest.this.oData) {
                    // Case-insensitive substring match on the report name.
                    if (r.getReport_name().toUpperCase().contains(constraint.toString().toUpperCase()))
                        nData.add(r);
                }
                // Example: with names "Audit" and "Daily audit", query "aud" keeps both, since
                // both upper-cased names contain "AUD".
                results.values = nData;
                results.count = nData.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches, the list shows no rows.
            if (results.count == 0) {
                // An empty result tells the list view its data is invalid, while a non-empty one
                // reports a change so the new rows are drawn; both branches store the result in
                // data first.
                CustomAdapterTemplateRest.this.data = (ArrayList<ReportResource>) results.values;
                notifyDataSetInvalidated();
            }
            else {
                CustomAdapterTemplateRest.this.data = (ArrayList<ReportResource>) results.values;
                CustomAdapterTemplateRest.this.notifyDataSetChanged();
            }
        }
    }
}
