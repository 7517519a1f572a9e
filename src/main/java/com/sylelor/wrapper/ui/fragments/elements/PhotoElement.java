/*
 * Shows one photo slot: a square thumbnail of the image at mUri, or a placeholder when there is
 * none, plus a tag label and an erase button. The host Context must implement
 * OnImageClickCallback, because loadViews casts it and every user action is passed on through it.
 * Tapping the image climbs the view tree to find this slot's index, its el_Photos row's index and
 * its el_Wrap's index, then asks the host either to take a new picture or to open the existing
 * one. Erasing tells the host to clean the file and puts the slot back into its empty state.
 */
package com.sylelor.wrapper.ui.fragments.elements;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylelor.wrapper.R;

public class PhotoElement extends LinearLayout{

    public Uri mUri;
    /**
     * Edge length in pixels of the square thumbnail that getCropped produces.
     */
    private static final int THUMBNAIL_SIZE = 250;

    public TextView mNpp,mTvTag;
    public ImageButton mDelete, mClean;
    public ImageView mImage;

    /**
     * Set from the Context in loadViews; if the Context does not implement the interface,
     * construction fails there.
     */
    private OnImageClickCallback mListener; //interface for all delegated events

    private int mInWrapPosition; //records position of this element in it's wrap
    private int mOffset; //records offset of this element in it's photos's list
    private int mPosition; //records position of this element in reportFragment

    private class el_onTagClickListener implements OnClickListener{

        public void onClick(View v) {
            // A single-line editor that starts with the current tag text, so OK with no edits
            // keeps the tag as it was.
            final EditText input = new EditText(mContext);
            input.setLines(1);
            input.setSingleLine(true);
            //if some text exist in the tag, set it as default for edittext
            input.setText(mTvTag.getText());

            //show dialog to set tag
            new AlertDialog.Builder(mContext)
                    .setTitle("Tag")
                    .setMessage("Type info you want to store as Tag")
                    .setView(input)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Only OK writes the text back to the label; Cancel leaves the tag
                            // untouched.
                            mTvTag.setText(input.getText());
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
        }
    }

    private class el_onEraseClickListener implements OnClickListener {
        public void onClick(View v) {
            new AlertDialog.Builder(mContext)
                    .setTitle("Erase picture")
                    .setMessage("Do you really want to erase this picture?")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            //delete all data from parent
                            mListener.PictureClean(mUri);

                            mImage.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_empty_light));

                            mClean.setEnabled(false);
                            // An alpha of 100 out of 255 dims the button to show it is off;
                            // setImageAlpha is used from API 16 on, and the older setAlpha below
                            // that.
                            if(Build.VERSION.SDK_INT > 15)mClean.setImageAlpha(100); else mClean.setAlpha(100);
                            // A disabled view delivers no clicks, so the tag cannot be edited
                            // again until the slot holds an image.
                            mTvTag.setEnabled(false);

                            // Clearing mUri makes the next tap on the image call PictureTake
                            // instead of PictureOpen.
                            mUri = null;

                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();

        }
    }

    private class el_onPictureClickListener implements OnClickListener{

        public void onClick(View v) {

            //walk up to the PhotoElement that contains the clicked image
            PhotoElement photo_element = (PhotoElement)v.getParent().getParent().getParent().getParent();

            //we get our offset as an index inside container(which we saved in mOffset)
            mOffset = ((LinearLayout)photo_element.getParent()).indexOfChild(photo_element);

            //find current el_photos wrapping PhotoElement
            el_Photos photos = (el_Photos)photo_element.getParent().getParent().getParent().getParent();
            //find offset inside the wrap (we save it in mInWrapPosition)
            mInWrapPosition = ((LinearLayout)photos.getParent()).indexOfChild(photos);
            //find reportFragment offset(we saved it in mPosition)
            el_Wrap wrap = (el_Wrap)photos.getParent().getParent().getParent();
            // For example, the third slot in the second photos row of the first wrap gives
            // mPosition 0, mInWrapPosition 1 and mOffset 2, and so PictureTake(0, 1, 2, false).
            mPosition = ((LinearLayout)wrap.getParent()).indexOfChild(wrap);

            if(mUri == null){
                mListener.PictureTake(mPosition, mInWrapPosition, mOffset, false);
            }
            else {
                mListener.PictureOpen(mUri);
            }
        }
    }

    public PhotoElement(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.photo_element, this);
        // mContext must be set before loadViews, which casts it to the callback and uses it for
        // every dialog.
        mContext = context;
        loadViews();
    }

    public PhotoElement(Context context, Uri path) {
        super(context);
        // mUri is assigned before loadViews because loadViews picks between the placeholder and
        // the thumbnail from it.
        mUri = path;
        LayoutInflater.from(context).inflate(R.layout.photo_element, this);
        mContext = context;
        loadViews();
    }

    public PhotoElement(Context context, AttributeSet attrs, String path) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.photo_element, this);
        mContext = context;
        loadViews();
    }

    private Context mContext;

    public void DeleteFile (){
        // Passes the current mUri, which is null for an empty slot, and leaves the view's own
        // state as it is.
        mListener.PictureClean(mUri);
    }

    private void loadViews() {

        try {
            mListener = (OnImageClickCallback) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement OnFragmentInteractionListener");
        }

        mNpp = (TextView)findViewById(R.id.tv_npp);
        mTvTag = (TextView)findViewById(R.id.tv_tag);
        mClean = (ImageButton)findViewById(R.id.ib_erase);
        mDelete = (ImageButton)findViewById(R.id.ib_delete_photo_element);
        mImage = (ImageView)findViewById(R.id.iv_image);

        // Empty slot: placeholder image, with the erase button and the tag disabled.
        if(mUri == null){
            mImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_empty_light));
            mClean.setEnabled(false);

            if(Build.VERSION.SDK_INT > 15)mClean.setImageAlpha(100); else mClean.setAlpha(100);

            mTvTag.setEnabled(false);
        }else {
            // decodeFile returns null for a file that cannot be decoded; getCropped then returns
            // null and the image stays blank.
            Bitmap temp_bit = getCropped(BitmapFactory.decodeFile(mUri.getPath()));
            mImage.setImageBitmap(temp_bit);
            mClean.setEnabled(true);
            if(Build.VERSION.SDK_INT > 15)mClean.setImageAlpha(255); else mClean.setAlpha(255);

            mTvTag.setEnabled(true);

        }

        //set all onClicks
        mTvTag.setClickable(true);
        el_onTagClickListener taglistener = new el_onTagClickListener();
        mTvTag.setOnClickListener(taglistener);

        el_onEraseClickListener eraselistener = new el_onEraseClickListener();
        mClean.setOnClickListener(eraselistener);

        el_onPictureClickListener onPictureClickListener = new el_onPictureClickListener();
        mImage.setOnClickListener(onPictureClickListener);

    }

    /**
     * Changes only the shown bitmap; mUri and the button states are not updated.
     */
    public void setImage (Bitmap icon){
        mImage.setImageBitmap(icon);
    }

    private Bitmap getCropped(Bitmap input){
        Bitmap output = null;

        if(input != null) {

            // A square image counts as portrait, which gives the same result here.
            boolean isLandscape = (input.getWidth()>input.getHeight()) ? true : false;

            // The scale is taken from the shorter side so that the cropped square ends up
            // THUMBNAIL_SIZE pixels on each edge.
            float scaleFactor = isLandscape ? ((float) THUMBNAIL_SIZE / (float) input.getHeight()) :
                    ((float) THUMBNAIL_SIZE / (float) input.getWidth());

            Matrix matrix = new Matrix();
            matrix.postScale(scaleFactor, scaleFactor);

            // Centres the crop along the longer side: for a 4000x3000 image, crop_start is
            // (4000-3000)/2 = 500.
            int crop_start = isLandscape ? ((input.getWidth() - input.getHeight())/2) :
                    ((input.getHeight() - input.getWidth()) / 2);

            // The square has the length of the shorter side and is scaled in the same step:
            // 3000x3000 from x=500, times 250/3000, gives 250x250 with filtering.
            output = isLandscape ? Bitmap.createBitmap(input, crop_start, 0, input.getHeight(), input.getHeight(), matrix, true) :
                    Bitmap.createBitmap(input, 0, crop_start, input.getWidth(), input.getWidth(), matrix, true);
        }

        return output;
    }

    /**
     * Implemented by the host Context; the three ints in PictureTake are the wrap, row and slot
     * indices worked out in el_onPictureClickListener.
     */
    public interface OnImageClickCallback {
        // To Open Taken pic in Gallery
        public void PictureOpen(Uri img_uri);

        // To Take new pic
        public void PictureTake(int dragndrop_position, int dragndrop_wrap_position,
                                int dragndrop_offset, boolean empty);

        // To Clean the element
        public void PictureClean(Uri img_uri);
    }

}
