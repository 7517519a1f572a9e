/*
 * Holds a name, a picture count and an optional list of bitmaps; num_of_pics is stored separately
 * and never checked against pics.
 */
package com.sylelor.wrapper.ui.fragments.items;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class PhotoItem {
	
	public int num_of_pics;
	public String name;
	public ArrayList<Bitmap> pics = null;
	
	/**
	 * pics stays null with this constructor, so readers must check it before use.
	 */
	public PhotoItem(String name, int num_of_pics){
		this.name = name;
		this.num_of_pics = num_of_pics;
	}
	
	public PhotoItem(String name, int num_of_pics, ArrayList<Bitmap> pics){
		this.pics = pics;
		this.name = name;
		this.num_of_pics = num_of_pics;
	}
	
}
