/*
 * Reorders a dragged view inside the LinearLayout this listener is attached to, and moves it in
 * from another container. As location events arrive, it works out which child slot the pointer is
 * over and removes and re-adds the view at that slot. On drop it inserts the view for good, and on
 * drag end it restores visibility. The fields globalIndex and index persist between events of one
 * drag and are reset to -1 when it ends.
 */
package com.sylelor.wrapper.dragndrop;

import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sylelor.wrapper.ui.fragments.elements.el_Audio;

public class cwDragListener implements View.OnDragListener{
	
	/**
	 * Slot where the dragged view was last placed during this drag; -1 means no slot has been
	 * recorded yet.
	 */
	private int globalIndex = -1;
	float oldY = 0,oldX;
	/**
	 * Slot under the pointer, taken from the most recent location event.
	 */
	int index = -1;
	LinearLayout ll_Dummy;
	public interface OnDragStarted {
        public void setTrashVisible();
    }
    private OnDragStarted mCallBack;
	/**
	 * The layout's context must implement OnDragStarted, or the cast throws ClassCastException.
	 */
	public cwDragListener(LinearLayout ll) {
		this.ll_Dummy = ll;
		mCallBack = (OnDragStarted) ll.getContext();
	}
	boolean UP = false, global_UP = false;
	@Override
	public boolean onDrag(View v, DragEvent event) {
		// The local state is the view that was handed to startDrag, so the drag moves that view
		// itself.
		View view = (View) event.getLocalState();
		
		
		LinearLayout container = (LinearLayout) v;

		if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {

		} else if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
			
			// Every child's hit rect is tested, and the last child whose band contains the pointer
			// sets index.
			if(container.getChildCount() > 1) {
				for(int i = 0; i < container.getChildCount(); i++) {
					View child = container.getChildAt(i);
					
					Rect div = new Rect();
					child.getHitRect(div);
					
					// Use a band of the dragged view's height around the child's center
					Rect _div = new Rect();
					// The hit area shrinks to a band as tall as the dragged view, centred on the
					// child: a child with top 100 and height 200 and a dragged view 80 high gives
					// the band 160..240.
					if(div.height() > view.getHeight()) {
						
						
						_div.set(div.left, div.top + div.height()/2 - view.getHeight() / 2, 
								div.right, div.top + div.height()/2 +view.getHeight() / 2);
					} else {
						_div = div;
					}
					float x = event.getX();
					float y = event.getY();
					
					if (_div.contains(Math.round(x), Math.round(y))) {
						index = i;	
					}		
				}	
			} else if(container.getChildCount() == 1 ) {
				// With one child, the top half of the container maps to slot 0 and the bottom half
				// to slot 1.
				Rect _div = new Rect(0, 0, container.getWidth(), container.getHeight()/2);
				if(_div.contains(Math.round(event.getX()), Math.round(event.getY()))) {
					index = 0;
				} else {
					index = 1;
				}
				globalIndex = index;
				if(container != view.getParent()){
					ViewGroup oldContainer = (ViewGroup) view.getParent();
					oldContainer.removeView(view);
					container.addView(view,index);
				}	
			} else if(container.getChildCount() == 0) {
				index = 0;
				// UP becomes true when the previous slot was above 0, because the new slot is
				// always 0 here.
				UP = globalIndex - index > 0;
				globalIndex = index;
				if(container != view.getParent()){
					ViewGroup oldContainer = (ViewGroup) view.getParent();
					oldContainer.removeView(view);
					container.addView(view,index);
				}
				
			}			
			// Move only when the slot changed. Example: globalIndex 3 and index 1 give UP true,
			// and the view is removed and re-added at slot 1.
			if(globalIndex != index && globalIndex != -1){
				UP = globalIndex - index > 0;
				globalIndex = index;
				if(container != view.getParent()){
					ViewGroup oldContainer = (ViewGroup) view.getParent();
					oldContainer.removeView(view);
				} else {
					container.removeView(view);
				}
				container.addView(view,index);
				
			} else if(globalIndex == -1){
				globalIndex = index;
			
			} 

			
		} else if (event.getAction() == DragEvent.ACTION_DRAG_STARTED || event.getAction() == DragEvent.ACTION_DRAG_EXITED) {
		} else if (event.getAction() == DragEvent.ACTION_DROP) {
			
			// Drop detaches the view from its current parent, then inserts it at the last recorded
			// slot, or at 0 in an empty container.
			if(view != null) {
				// Move the dragged view into this container
				ViewGroup oldContainer = (ViewGroup) view.getParent();
				if(oldContainer != null) {
					oldContainer.removeView(view);
				}

				if(container.getChildCount() == 0){
					container.addView(view,0);
				} else {	
					container.addView(view,globalIndex);
				}
				view.setVisibility(View.VISIBLE);
				// Views tagged "Audio" are el_Audio instances, and their drag flag is cleared once
				// the drop lands.
				if(view.getTag().equals("Audio")){
					((el_Audio) view).onDrag = false;
				}
				
			}

			
		} else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
			// If no listener accepted the drop, the view that was hidden when the drag started is
			// shown again.
			if(!event.getResult()) {
				view.setVisibility(View.VISIBLE);
			}
			
			// Resetting both slots means the next drag starts with no remembered position.
			globalIndex = -1;
			index = -1;
		}
	
	
		return true;
	}
					   

}
