/*
 * Plain holder for an int icon, a name and a count, all public.
 */
package com.sylelor.wrapper.ui.fragments.items;

public class DrawerItem {
	
	public int icon;
	public String name;
	public int count;
	
	public DrawerItem(int icon, String name, int count){
		this.icon = icon;
		this.name = name;
		this.count = count;
	}
	
}
