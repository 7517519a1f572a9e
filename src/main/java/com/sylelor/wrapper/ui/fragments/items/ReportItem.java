/*
 * Mutable state for one report row: an icon, a name, a folder Uri and an info text, plus checked,
 * selected and rotating flags, each flag with a getter and a setter.
 */
package com.sylelor.wrapper.ui.fragments.items;

import android.net.Uri;

public class ReportItem {

	public int icon;
	public String name;
	public boolean checked;
	public boolean selected;
	public Uri uri;
	public boolean rotating;
	public String info;
	
	public boolean isRotating() {
		return rotating;
	}

	public void setRotating(boolean rotating) {
		this.rotating = rotating;
	}

	/**
	 * Starts unselected and not rotating; ReportList uses this when scanning existing folders.
	 */
	public ReportItem(int icon, String name, boolean checked, Uri uri, String info) {
		this.icon = icon;
		this.name = name;
		this.checked = checked;
		this.selected = false;
		this.rotating = false;
		this.uri = uri;
		this.info = info;
	}
	
	/**
	 * Same as the other constructor, except the caller sets selected, as ReportList.onNewReport
	 * does with true; rotating still starts false.
	 */
	public ReportItem(int icon, String name, boolean checked, Uri uri, boolean selected, String info) {
		this.icon = icon;
		this.name = name;
		this.checked = checked;
		this.selected = selected;
		this.rotating = false;
		this.uri = uri;
		this.info = info;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
