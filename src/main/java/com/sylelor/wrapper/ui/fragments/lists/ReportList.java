/*
 * Builds a list of ReportItem entries, one for each subdirectory of Wrapper/DATA on external
 * storage, and labels each with its last-modified time and its count of .jpg files. The
 * constructor creates that directory if it is absent and does the first scan. RefreshList repeats
 * the scan into the same list, refreshInfo rebuilds one item's info text, and onNewReport appends
 * an item for a folder that must already exist. Each of them overwrites this_info with the last
 * info text it built.
 */
package com.sylelor.wrapper.ui.fragments.lists;

import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.ui.fragments.items.ReportItem;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Date;

public class ReportList{
	public ArrayList<ReportItem> List;
	String name;
	File storageDir = Environment.getExternalStorageDirectory();
	private File newDir = new File(storageDir + File.separator + "Wrapper" + File.separator + "DATA");
	String this_info;
	
	
	public ReportList(String folderName){
		name = folderName;
		List = new ArrayList<ReportItem>();
		
		if(!newDir.exists()){
			newDir.mkdirs();
		}
		
		// listFiles returns null when the directory is missing or unreadable, hence the null check
		// below.
		File[] children = newDir.listFiles();
		
		
		if (children != null) {
		    for (int i=0; i < children.length; i++)
		    {
		    	if (!children[i].isDirectory()) continue; // only report folders are reports
		    	String[] names = children[i].list(new FilenameFilter() {

		    		@Override
		    		public boolean accept(File dir, String name) {
		    			return name.endsWith(".jpg");
		    		}
		    	});
		    	
				// lastModified already gives epoch milliseconds, so wrapping it in a Date and
				// calling getTime returns the same value.
				final long mills = new Date(children[i].lastModified()).getTime();
				
				// The kk pattern is the 24-hour field, and a folder holding three .jpg files gets
				// info ending in " Pics:3".
				this_info = "Mod:" + DateFormat.format("dd-MM-yy kk:mm", mills) + " Pics:" + names.length; 
		    	
		    	// The Uri is parsed from a bare absolute path, so it has no scheme; every scanned
		    	// item starts unchecked and unselected.
		    	ReportItem temp = new ReportItem(R.drawable.wrapper_new, children[i].getName(), false, Uri.parse(children[i].getAbsolutePath()), this_info);
		    	
		    	List.add(temp);
		    	
		    }
		}
	}
	
	
	public void RefreshList(){
		
		// Clearing and refilling keeps the same ArrayList object, so anyone holding the List
		// reference sees the new contents.
		List.clear();
		File[] children = newDir.listFiles();
		
		
		if (children != null) {
		    for (int i=0; i < children.length; i++)
		    {
		    	if (!children[i].isDirectory()) continue; // only report folders are reports
		    	String[] names = children[i].list(new FilenameFilter() {

		    		@Override
		    		public boolean accept(File dir, String name) {
		    			return name.endsWith(".jpg");
		    		}
		    	});
		    	
				final long mills = new Date(children[i].lastModified()).getTime();
				
				this_info = "Mod:" + DateFormat.format("dd-MM-yy kk:mm", mills) + " Pics:" + names.length; 
		    	
		    	ReportItem temp = new ReportItem(R.drawable.wrapper_new, children[i].getName(), false, Uri.parse(children[i].getAbsolutePath()), this_info);
		    	
		    	List.add(temp);
		    	
		    }
		}
	}
	
	public void refreshInfo(int currentItem){
		// currentItem must be a valid index into List, or get throws IndexOutOfBoundsException;
		// the folder path is rebuilt from the item's name.
		File current_report = new File(newDir.getPath() + File.separator + List.get(currentItem).name);
		
		String[] names = current_report.list(new FilenameFilter() {

    		@Override
    		public boolean accept(File dir, String name) {
    			return name.endsWith(".jpg");
    		}
    	});
    	
		final long mills = new Date(current_report.lastModified()).getTime();
		
		// names is null when the folder is gone or cannot be listed, and then the count shows 0.
		this_info = "Mod:" + DateFormat.format("dd-MM-yy kk:mm", mills) + " Pics:" + (names == null ? 0 : names.length); 		
		
		List.get(currentItem).setInfo(this_info);
	}
	
	/**
	 * Returns null and leaves List unchanged when the folder does not exist yet, so the caller
	 * must create it first.
	 */
	public ReportItem onNewReport(String reportName){
		ReportItem temp = null;
		File new_report = new File(newDir.getPath() + File.separator + reportName);
		if(new_report.exists()){
			
			// The picture count is written as 0 here rather than counted.
			this_info = "Mod:" + DateFormat.format("dd-MM-yy kk:mm", new Date(new_report.lastModified()).getTime()) + " Pics:0"; 
			temp = new ReportItem(R.drawable.wrapper_new, reportName, false, Uri.parse(new_report.getAbsolutePath()), true, this_info);// make it selected
			List.add(temp); // add to list
		}
		return temp;
	}
}
