/*
 * Builds a row of photo slots from the el_photos layout, with PhotoElement views stored in
 * ll_photos. The add button appends an empty slot while the row has fewer than four, and loadViews
 * creates num_of_pics empty slots at once. Each slot's delete button asks for confirmation, lets
 * the slot tell the host to clean its file, and then removes the slot from the row. The Context is
 * passed on to every PhotoElement, so it must implement PhotoElement.OnImageClickCallback.
 */
package com.sylelor.wrapper.ui.fragments.elements;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.dragndrop.cwTouchListener;

public class el_Photos extends LinearLayout {
    private LinearLayout ll_el_photos;
    public LinearLayout ll_photos;
    public ImageButton el_photos_delete;
    public ImageButton el_photos_add;
    public HorizontalScrollView hs_photos;
    private int num_of_pics;

    private String mReportName;

    public int mInWrapPosition;

    private Context mContext;
    private int mPosition; //position of this el_photos passed in by its creator

    public el_Photos(Context context, int np, int position, String reportName) {
        super(context);
        mContext = context;
        mPosition = position;
        mReportName = reportName;
        // Number of empty slots loadViews creates; it is not limited to four, though the add
        // button is.
        num_of_pics = np;
        ll_el_photos = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.el_photos, this);
        el_photos_delete = (ImageButton)ll_el_photos.findViewById(R.id.ib_el_photos_delete);
        el_photos_add = (ImageButton)ll_el_photos.findViewById(R.id.ib_el_photos_add);
        hs_photos = (HorizontalScrollView)ll_el_photos.findViewById(R.id.hs_photos);
        ll_photos = (LinearLayout)ll_el_photos.findViewById(R.id.ll_photos);

        //adds an empty photo slot, up to four in total
        el_photos_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cap of four counts every child, including slots made by loadViews.
                if(ll_photos.getChildCount() < 4) {
                    final PhotoElement pe;
                    // The null Uri picks the (Context, Uri) constructor and gives an empty
                    // placeholder slot.
                    pe = new PhotoElement(mContext, null);
                    ll_photos.addView(pe);
                    pe.mDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(mContext)
                                    .setTitle("Delete Photo")
                                    .setMessage("Are you sure you want to delete this photo?")
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Delete button clicked
                                            pe.DeleteFile();
                                            // Removing a slot shifts later slots' indices; each
                                            // PhotoElement works out its offset again on the next
                                            // tap.
                                            ll_photos.removeView(pe);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Cancel button clicked
                                        }
                                    }).show();
                        }
                    });
                }
            }
        });

        setOnTouchListener(new cwTouchListener(mContext));
    }

    public el_Photos(Context context, AttributeSet attrs, int np) {
        super(context, attrs);
        mContext = context;
        ll_el_photos = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.el_photos, this);

    }

    /**
     * Depends on ll_photos and num_of_pics, which only the four-argument constructor sets, so it
     * must be called after that constructor.
     */
    public void loadViews(){

        for(int i = 0; i < num_of_pics; i++){

            final PhotoElement pe;
            // Slots are added empty; pe is final so the delete listener below can refer to this
            // slot.
            pe = new PhotoElement(mContext, null);
            ll_photos.addView(pe);
            pe.mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("Delete Photo..")
                            .setMessage("Are you sure?")
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Delete button clicked
                                    pe.DeleteFile();
                                    ll_photos.removeView(pe);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Cancel button clicked
                                }
                            }).show();

                }
            });



        }

    }

}
