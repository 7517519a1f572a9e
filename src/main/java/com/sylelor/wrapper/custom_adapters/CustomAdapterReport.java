/*
 * Shows a filterable list of report rows, each with an icon that can spin, a checkbox and a
 * highlight for the selected row. Two lists are kept: data holds the rows shown and read by
 * getView, getCount and getItem, and oData is a separate list of the full set, which the filter
 * searches and the selection helpers change. Both lists hold the same ReportItem objects, so a
 * selection set through oData shows up in the displayed rows. The filter replaces data with either
 * oData itself or a new list of matches, then notifies the list.
 */
package com.sylelor.wrapper.custom_adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.ui.fragments.items.ReportItem;

import java.util.ArrayList;

public class CustomAdapterReport extends ArrayAdapter<ReportItem> {

	Context mContext;
    int layoutResourceId;    

    public ArrayList<ReportItem> data = null;  // current data
    public ArrayList<ReportItem> oData;  // original data 


    /**
     * The list passed to super becomes data, and oData is a new list holding the same items.
     */
    public CustomAdapterReport(Context mContext, int layoutResourceId, ArrayList<ReportItem> data) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
        oData = new ArrayList<ReportItem>();
        oData.addAll(data);
    }
    /**
     * Replaces data and rebuilds oData, but does not notify the list and leaves the adapter's base
     * list unchanged, so getCount and getItem are what make the new list visible.
     */
    public void refresh(ArrayList<ReportItem> data){
        this.data = data;
        oData = new ArrayList<ReportItem>();
        oData.addAll(data);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View listItem = inflater.inflate(layoutResourceId, parent, false);

        ImageView imageViewIcon = (ImageView)listItem.findViewById(R.id.ivFileType);
        TextView textViewName = (TextView)listItem.findViewById(R.id.tvItemDiscr);
        TextView tv_Additional_info = (TextView)listItem.findViewById(R.id.tv_additionla_info);
        CheckBox Checked = (CheckBox)listItem.findViewById(R.id.cbCheck);

        LinearLayout llBody = (LinearLayout)listItem.findViewById(R.id.ll_body);

        // Writes the checkbox state back to the item at this position in data, so the tick
        // survives the row being re-inflated; it is restored from the item further down.
        Checked.setOnClickListener( new View.OnClickListener() {

            public void onClick(View v) {

                CheckBox cb = (CheckBox) v;
                data.get(position).setChecked(cb.isChecked());
            }
        });

        ReportItem folder = data.get(position);

        imageViewIcon.setImageResource(folder.icon);

        if(folder.rotating){
            // Spins the icon endlessly about its own centre, one full turn every 400 ms;
            // non-rotating rows have any animation cleared.
            RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(400);
            imageViewIcon.startAnimation(anim);
        }else{
            imageViewIcon.setAnimation(null);
        }

        textViewName.setText(folder.name);

        Checked.setChecked(folder.checked);
        // The info text and the body layout are optional in the row layout, so null checks let the
        // same adapter serve layouts without them.
        if(tv_Additional_info!=null)
        tv_Additional_info.setText(folder.info);

        if (llBody != null) {
            if(folder.isSelected()) llBody.setBackgroundResource(R.drawable.reports_gradient);
            else llBody.setBackgroundResource(R.drawable.transparent);
        }

        return listItem;
    }

    /**
     * Counts data rather than the base list, so the number of rows follows the current filter.
     */
    public int getCount(){
        return data.size();
    }

    /**
     * The row of the current list, as getCount counts it.
     */
    @Override
    public ReportItem getItem(int position) {
        return data.get(position);
    }

    private ReportFilter reportFilter;

    public Filter getFilter() {
        if (reportFilter == null)
            reportFilter = new ReportFilter();
        return reportFilter;
    }

    /**
     * Clears the selection on every item and then appends to oData only; data changes too only
     * when it is the same list as oData, as it is after a filter with an empty constraint.
     */
    public void onNewReport(ReportItem reportItem) {
        cleanBackgroundAll();
        oData.add(reportItem);
    }

    /**
     * Returns the index in oData of the last item whose name equals ReportName, or -1 if there is
     * no match or the name is null; for names [A, B, A] and "A" the result is 2. The index points
     * into oData, so after filtering it may not match a displayed row.
     */
    public int getPositionByName(String ReportName){
        int temp = -1;
        for (int i = 0; i < oData.size(); i++){
            if(ReportName != null)
            if(oData.get(i).name.equals(ReportName)){
                temp = i;
            }
        }
        return temp;
    }

    public void cleanBackgroundAll(){
        for (int i = 0; i < oData.size(); i++){
                oData.get(i).setSelected(false);
        }
    }

    /**
     * Selects only the oData item at position and clears the rest; a position outside the list
     * clears all of them.
     */
    public void setBackColor(int position){
        for (int i = 0; i < oData.size(); i++){
            if(i == position )
                oData.get(i).setSelected(true);
            else
                oData.get(i).setSelected(false);
        }
    }


    private class ReportFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // An empty or null constraint returns oData itself rather than a copy, so afterwards
            // data and oData are the same list.
            if (constraint == null || constraint.length() == 0) {
                results.values = CustomAdapterReport.this.oData;
                results.count = CustomAdapterReport.this.oData.size();
            }
            else {
                ArrayList<ReportItem> nData = new ArrayList<ReportItem>();
                for (ReportItem r : CustomAdapterReport.this.oData) {
                    // Upper-casing both sides gives a case-insensitive substring match, so "rep"
                    // matches "Q1 Report".
                    if (r.name.toUpperCase().contains(constraint.toString().toUpperCase()))
                        nData.add(r);
                }
                results.values = nData;
                results.count = nData.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.count == 0) {
                // In either branch data becomes the results list and the view redraws.
                CustomAdapterReport.this.data = (ArrayList<ReportItem>) results.values;
                CustomAdapterReport.this.notifyDataSetChanged();
            }
            else {
                CustomAdapterReport.this.data = (ArrayList<ReportItem>) results.values;
                CustomAdapterReport.this.notifyDataSetChanged();
            }
        }
    }
}
