/*
 * Adapter that shows template items as icon and name rows and narrows them by a search string. The
 * filter always searches oData, the full set copied in the constructor, and swaps the result into
 * data, which getView, getCount and getItem read. Because of this, repeated searches never narrow
 * an already narrowed list.
 */
package com.sylelor.wrapper.custom_adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.ui.fragments.items.TemplateItem;

import java.util.ArrayList;

/**
 * Template list adapter with name filtering. data is what the list shows. oData is the full set
 * that filtering works on.
 */
public class CustomAdapterTemplate extends ArrayAdapter<TemplateItem> {

	/**
	 * Must be an Activity, since getView casts it to get the layout inflater.
	 */
	Context mContext;
	int layoutResourceId;

	public ArrayList<TemplateItem> data = null;  // current data
	public ArrayList<TemplateItem> oData;  // original data

	public CustomAdapterTemplate(Context mContext, int layoutResourceId, ArrayList<TemplateItem> data) {
		super(mContext, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.data = data;
		oData = new ArrayList<TemplateItem>();
		// oData is a separate list, so later swaps of data leave the full set intact.
		oData.addAll(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
		// Inflates a new row on every call rather than reusing convertView.
		View listItem = inflater.inflate(layoutResourceId, parent, false);

		ImageView imageViewIcon = (ImageView) listItem.findViewById(R.id.ivFileType);
		TextView textViewName = (TextView) listItem.findViewById(R.id.tvItemDiscr);

		TemplateItem template = data.get(position);

		imageViewIcon.setImageResource(template.icon);
		textViewName.setText(template.name);

		return listItem;
	}

	/**
	 * Counts the current, possibly filtered list, not oData.
	 */
	public int getCount() {
		return data.size();
	}

	/**
	 * The row of the current list, as getCount counts it.
	 */
	@Override
	public TemplateItem getItem(int position) {
		return data.get(position);
	}

	private TemplateFilter templateFilter;

	public Filter getFilter() {
		// Created on first use and reused for later calls.
		if (templateFilter == null)
			templateFilter = new TemplateFilter();
		return templateFilter;
	}

	private class TemplateFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// An empty or null query shows everything again, and data then becomes the oData list
			// itself.
			if (constraint == null || constraint.length() == 0) {
				results.values = CustomAdapterTemplate.this.oData;
				results.count = CustomAdapterTemplate.this.oData.size();
			}
			else {
				ArrayList<TemplateItem> nData = new ArrayList<TemplateItem>();
				for (TemplateItem t : CustomAdapterTemplate.this.oData) {
					// Case-insensitive substring match; example: query "tri" matches "Trip"
					// because "TRIP" contains "TRI".
					if (t.name.toUpperCase().contains(constraint.toString().toUpperCase()))
						nData.add(t);
				}
				results.values = nData;
				results.count = nData.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The new list replaces data, and the notify makes the list view redraw from it.
			CustomAdapterTemplate.this.data = (ArrayList<TemplateItem>) results.values;
			CustomAdapterTemplate.this.notifyDataSetChanged();
		}
	}
}
