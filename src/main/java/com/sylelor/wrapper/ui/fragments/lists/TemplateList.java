/*
 * Lists every entry under Wrapper/Templates on external storage as a TemplateItem and creates that
 * directory on first use. Unlike ReportList, it takes plain files as well as folders and builds no
 * info text.
 */
package com.sylelor.wrapper.ui.fragments.lists;

import android.net.Uri;
import android.os.Environment;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.ui.fragments.items.TemplateItem;

import java.io.File;
import java.util.ArrayList;

public class TemplateList{
	public ArrayList<TemplateItem> List;
	public String name;
	File storageDir = Environment.getExternalStorageDirectory();
	private File newDir = new File(storageDir + File.separator + "Wrapper" + File.separator + "Templates");

	public TemplateList(String folderName){
		name = folderName;
		List = new ArrayList<TemplateItem>();
		
		if(!newDir.exists()){
			newDir.mkdirs();
		}
		
		File[] children = newDir.listFiles();
		
		if (children != null) {
			for (int i=0; i < children.length; i++)
		    {
				// Each item gets a false flag and a Uri parsed from the bare absolute path.
				TemplateItem temp = new TemplateItem(R.drawable.wrapper_template, children[i].getName(), false, Uri.parse(children[i].getAbsolutePath()));
		    	List.add(temp);
		    }
		}
		
	}
	
	public void RefreshList(){
		
		// The directory is listed before the clear, and if listFiles returns null the list is left
		// empty.
		File[] children = newDir.listFiles();
		
		List.clear();
		
		if (children != null) {
			for (int i=0; i < children.length; i++)
		    {
				TemplateItem temp = new TemplateItem(R.drawable.wrapper_template, children[i].getName(), false, Uri.parse(children[i].getAbsolutePath()));
		    	List.add(temp);
		    }
		}
		
	}
	
}
