/*
 * Builds each row of a navigation drawer list from a fixed array of DrawerItem, filling an icon, a
 * name and a count badge. getView reads the item at the given position from data, hides the badge
 * when the count is zero, and turns any item named "Divider" into a full-width divider image with
 * no text or counter.
 */
package com.sylelor.wrapper.custom_adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.ui.fragments.items.DrawerItem;

public class CustomAdapterDrawerItem extends ArrayAdapter<DrawerItem> {
	
	/**
	 * Must be an Activity, because getView casts it to reach the layout inflater.
	 */
	Context mContext; 
    int layoutResourceId;    
    public DrawerItem data[] = null;
    
    public CustomAdapterDrawerItem(Context mContext, int layoutResourceId, DrawerItem[] data) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
       
    }
    
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
         	
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        // A fresh row is inflated on every call, and convertView is not read.
        View listItem = inflater.inflate(layoutResourceId, parent, false);
        
        ImageView imageViewIcon = (ImageView) listItem.findViewById(R.id.ivItem);
        TextView textViewName = (TextView) listItem.findViewById(R.id.textItem);
        TextView textViewCount = (TextView) listItem.findViewById(R.id.tv_count_drawer);
        boolean hideIt = (data[position].count == 0);
        // INVISIBLE keeps the badge's space in the layout, so a row with count 0 lines up with
        // rows that show a count.
        if(hideIt) textViewCount.setVisibility(TextView.INVISIBLE);

        DrawerItem folder = data[position];

        imageViewIcon.setImageResource(folder.icon);
        textViewName.setText(folder.name);
        
        // Pads the number with two spaces on each side, so a count of 5 shows as "  5  ".
        if(!hideIt)
        textViewCount.setText("  "+String.valueOf(folder.count)+"  ");
        
        
        // The match is exact and case-sensitive, so an item named "divider" renders as a normal
        // row.
        if(folder.name.equals("Divider")){
        	LinearLayout llCounter = (LinearLayout) listItem.findViewById(R.id.ll_counter);
        	llCounter.setVisibility(View.GONE);
        	
        	textViewName.setVisibility(View.GONE);
        	textViewCount.setVisibility(View.GONE);
        	imageViewIcon.setImageResource(R.drawable.drawer_divider);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            
            // setMargins takes pixels, so the divider image is inset 10 pixels on the left and
            // right.
            lp.setMargins(10, 0, 10, 0);
            imageViewIcon.setLayoutParams(lp);
            
            listItem.refreshDrawableState();
        }
       return listItem;
    }
}
