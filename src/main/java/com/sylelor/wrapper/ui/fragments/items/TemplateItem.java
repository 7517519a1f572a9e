/*
 * Plain, mutable holder for one template row: an icon int, a display name, a checked flag and a
 * file Uri.
 */
package com.sylelor.wrapper.ui.fragments.items;

import android.net.Uri;

public class TemplateItem {

	public int icon;
	public String name;
	public boolean checked;
	public Uri uri;

	public TemplateItem(int icon, String name, boolean checked, Uri uri) {
		this.icon = icon;
		this.name = name;
		this.checked = checked;
		this.uri = uri;
	}

}
