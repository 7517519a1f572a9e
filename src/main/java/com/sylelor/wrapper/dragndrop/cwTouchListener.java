/*
 * Starts a drag-and-drop on a long press. ACTION_DOWN records the press point and view, then posts
 * _longPressed on a Handler with a delay of LONG_PRESS_TIME ms. Moving past SCROLL_THRESHOLD,
 * lifting the finger, or a cancel removes that pending callback. If the callback runs and the
 * press lies in the view's 70 px right-hand strip, it starts a drag with the view itself as local
 * state, which the drag listeners read. It then shows the trash through the context callback,
 * hides the view and vibrates.
 */
package com.sylelor.wrapper.dragndrop;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.sylelor.wrapper.ui.fragments.elements.el_Audio;

public class cwTouchListener implements View.OnTouchListener {

	private View view;
	private OnDragStarted mCallBack;
	public interface OnDragStarted {
        public void setTrashVisible();
    }
	private float mDownX, mDownY;
	/**
	 * Movement limit in pixels, applied separately to each axis, before a press stops counting as
	 * still.
	 */
	private final float SCROLL_THRESHOLD = 10;
	/**
	 * Stays true from ACTION_DOWN until the finger moves past the threshold or a drag starts.
	 */
	private boolean  isOnClick;	
	private MotionEvent motionEvent;
	private Context mContext;
    /**
     * Delay in milliseconds before a still press counts as a long press.
     */
    public static int LONG_PRESS_TIME = 1000;
    
	/**
	 * The context must implement OnDragStarted, or the cast throws ClassCastException.
	 */
	public cwTouchListener(Context context) {
		this.mContext = context;
		mCallBack = (OnDragStarted) context;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		
		// ACTION_MASK strips the pointer-index bits so that multi-touch actions still match these
		// cases.
		switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
		
		case MotionEvent.ACTION_DOWN:
			mDownX = motionEvent.getX();
			mDownY = motionEvent.getY();
			isOnClick = true;	
				this.motionEvent = motionEvent;
				this.view = view;
				
				// Each ACTION_DOWN schedules one long-press check, which runs on the handler's
				// thread unless it is removed first.
				_handler.postDelayed(_longPressed, LONG_PRESS_TIME);
				
				

			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a press at x=50 that moves to x=61 differs by 11, which exceeds 10, so the
			// pending long press is cancelled.
			if(isOnClick && (Math.abs(mDownX - motionEvent.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - motionEvent.getY()) > SCROLL_THRESHOLD)) {
				Log.i("", "movement detected");
				isOnClick = false;	
				_handler.removeCallbacks(_longPressed);
			}
			break;
		case MotionEvent.ACTION_UP:
			_handler.removeCallbacks(_longPressed);
			break;
		case MotionEvent.ACTION_CANCEL:	
			_handler.removeCallbacks(_longPressed);
			break;		
		}
		
		// Every event is consumed so that the later MOVE and UP events keep arriving here.
		return true;
	}
	
	 /**
	  * This handler is bound to the looper of the thread that builds the listener, normally the UI
	  * thread.
	  */
	 final Handler _handler = new Handler();
	 	 
	    Runnable _longPressed = new Runnable() { 
	        public void run() { 
	            Log.e("info", "LongPress Sylelor"); 
	            // Drag only starts when the press is on the right-hand handle area
	            Rect div = new Rect(view.getWidth() - 70, 0,
						view.getWidth(), view.getHeight());                 
                    
            // Example: for a view 400 px wide, the strip covers x 330..400 over the full height,
            // so a press at x=350 starts a drag.
            if(div.contains(Math.round(mDownX), Math.round(mDownY))) {
                    LinearLayout container = (LinearLayout) view.getParent();
                    
                    //INDEX of ChildView
                    int index =0;
                    // Finds the view's position among its siblings; if the view is not found the
                    // result stays 0. The position becomes the ClipData label.
                    for(int i = 0, len = container.getChildCount(); i < len; i++) {
                    	View v = container.getChildAt(i);
                    	if(v == view) {
                    		index = i;
                    	}
                    }
                    ClipData data = ClipData.newPlainText(
                    		String.valueOf(index), "");
      
                  // The shadow's anchor sits 25 px in from the right edge at the press height,
                  // keeping it under the finger on the handle.
                  MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(
                            view, new Point(view.getWidth() - 25, (int) mDownY));

                    // The view itself is the local state that cwDragListener and
                    // cwDragListener_trash read back.
                    view.startDrag(data, shadowBuilder, view, 0);
                    
                    if(view.getTag().equals("Audio")){
    					((el_Audio) view).onDrag = true;
    				}
                    mCallBack.setTrashVisible();
                    // The original view is hidden while its shadow moves; the drag listeners make
                    // it visible again.
                    view.setVisibility(View.INVISIBLE);
                    isOnClick = false;	
					// Vibrate
					Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
					// Gives a 100 ms vibration to signal that the drag has started.
					v.vibrate(100);	
	            } 

	        }   
	    };
	    
	    
	
	/**
	 * Builds a shadow the same size as the view, with its touch point at the offset given by the
	 * caller.
	 */
	public class MyDragShadowBuilder extends View.DragShadowBuilder {

		Point _offset;
		
		public MyDragShadowBuilder(View v,Point offset) {
			super(v);
			this._offset = offset;
		}
		
	    @Override
	    public void onProvideShadowMetrics(Point size, Point touch) {    
	        // Set size and anchor point (offset for finger on location)
	        size.set(getView().getWidth(), getView().getHeight()); 
	        touch.set(_offset.x,_offset.y);
	    }   
		
	}

}
