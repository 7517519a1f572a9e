/*
 * Builds a text label element from the el_text layout, with a delete button and a TextView. A long
 * press opens a dialog to edit the label, but only while reportFragment.mOnEditMode is true. A
 * cwTouchListener is attached to the whole element.
 */
package com.sylelor.wrapper.ui.fragments.elements;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.dragndrop.cwTouchListener;
import com.sylelor.wrapper.ui.fragments.reportFragment;

public class el_Text extends LinearLayout {
    public LinearLayout ll_el_text_content;
    Context mContext;

    enum Direction {
        LEFT, RIGHT
    }

    public ImageButton el_text_Delete;
    public TextView tv_el_text;

    static final int DELTA = 50;
    float historicX = Float.NaN, historicY = Float.NaN;


    public el_Text(Context context) {
        super(context);
        // Inflating with this as root returns this, so ll_el_text_content is the element itself.
        ll_el_text_content = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.el_text, this);
        mContext = context;
        loadViews();
    }

    public el_Text(Context context, AttributeSet attrs) {
        super(context, attrs);
        ll_el_text_content = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.el_text, this);
        mContext = context;
        loadViews();
    }

    private void loadViews() {
        // loadViews runs after mContext is set in both constructors because the listener and the
        // edit dialog both use it.
        setOnTouchListener(new cwTouchListener(mContext));
        el_text_Delete = (ImageButton) ll_el_text_content.findViewById(R.id.ib_el_text_delete);
        tv_el_text = (TextView) ll_el_text_content.findViewById(R.id.tv_el_text);
        tv_el_text.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A static flag shared by all elements, so every label becomes editable or not at
                // once.
                if(reportFragment.mOnEditMode){
                    final EditText input = new EditText(mContext);
                    if (tv_el_text.getText() != null) {
                        // The dialog starts with the current label so the user edits rather than
                        // retypes it.
                        input.setText(tv_el_text.getText());
                    }
                    new AlertDialog.Builder(mContext)
                            .setTitle("Edit Text Label")
                            .setView(input)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Only OK changes the label; Cancel discards the edit.
                                    tv_el_text.setText(input.getText());
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).show();
                }
                // Returns false in both cases, so the long press is never reported as consumed.
                return false;
            }
        });
    }
}
