/*
 * Acts as a trash target for dragged views on an ImageView. The icon switches while a drag hovers
 * over it and switches back when the drag leaves. A drop detaches the dragged view and deletes the
 * files behind it: each PhotoElement's file for "Photos" views, or the audio file for "Audio"
 * views. After a drop or a drag end, the trash collapses to zero size, and the view reappears if
 * the drag result was false.
 */
package com.sylelor.wrapper.dragndrop;

import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.ui.fragments.elements.PhotoElement;
import com.sylelor.wrapper.ui.fragments.elements.el_Audio;

public class cwDragListener_trash implements View.OnDragListener {

	@Override
	public boolean onDrag(View v, DragEvent event) {
		// The dragged view, which was passed as local state to startDrag.
		View view = (View) event.getLocalState();
		ImageView container = (ImageView) v;
		switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Do nothing
                return true;

            case DragEvent.ACTION_DRAG_ENTERED:
                // Entering and exiting swap between two discard icons to show that a drop here
                // would delete.
                container.setImageResource(R.drawable.ic_action_el_content_discard_r);
                return true;
               
            case DragEvent.ACTION_DRAG_EXITED:
                container.setImageResource(R.drawable.ic_action_el_content_discard_w);
                return true;

            case DragEvent.ACTION_DROP:
            	
                // Dropped on the trash: remove the view and delete its files
                if(view.getTag().equals("Audio")){
					((el_Audio) view).onDrag = false;
				}
                // Detaching is wrapped so that a failure, such as a view with no parent, is only
                // printed and file deletion still runs.
                try {
                    ViewGroup owner = (ViewGroup) view.getParent();
                    owner.removeView(view);
                } catch (Exception e){
                    e.printStackTrace();
                }

                // Zero-size layout params hide the trash inside its RelativeLayout parent.
                v.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));


                container.setImageResource(R.drawable.ic_action_el_content_discard_w);


                // "Photos" views keep their PhotoElement children in ll_photos, and each child
                // deletes its own file.
                if(view.getTag().equals("Photos")){
                    LinearLayout ll_photos = (LinearLayout) view.findViewById(R.id.ll_photos);
                    for(int i = 0; i < ll_photos.getChildCount();i++){
                        ((PhotoElement) ll_photos.getChildAt(i)).DeleteFile();
                    }

                } else if(view.getTag().equals("Audio")){
					((el_Audio) view).deleteFile();
				}


                // Breaking out of the switch sends both DROP and DRAG_ENDED to the shared
                // collapse-and-restore tail.
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                break;
            default:
                return true;
		}
		v.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));

		// When a drag ends with no accepted drop, the dragged view is made visible again.
		if(!event.getResult()) {
			view.setVisibility(View.VISIBLE);
		}
		return true;
	}

}
