package com.sylelor.wrapper.ui.fragments.items;

/**
 * Plain holder for an int icon and a name, both public.
 */
public class ElementsListItem {
	
	public int icon;
	public String name;
	
	public ElementsListItem(int icon, String name){
		this.icon = icon;
		this.name = name;
	}
	
}
