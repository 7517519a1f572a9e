/*
 * Builds an input element from the el_input layout and exposes its delete button, its name label
 * and the ll_input container, whose child at index 1 is the EditText. Other code reads and writes
 * that EditText by this position. A cwTouchListener is attached to the whole element.
 */
package com.sylelor.wrapper.ui.fragments.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.dragndrop.cwTouchListener;

public class el_Input extends LinearLayout {
    public LinearLayout ll_el_input_content;
    public LinearLayout ll_input;
    public ImageButton el_input_Delete;
    public TextView el_name;
    public String type;
    public WebClassInterfaceInput webinterface;
    private Context mContext;

    public el_Input(Context context) {
        super(context);
        mContext = context;
        // Inflating with this as root and attaching returns this, so ll_el_input_content is the
        // element itself.
        ll_el_input_content = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.el_input, this);
        // Runs after mContext is set because loadViews passes mContext to cwTouchListener.
        loadViews();
    }

    public el_Input(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        ll_el_input_content = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.el_input, this);
        loadViews();
    }

    /**
     * Inner class bound to this element; setText writes straight to the EditText at child 1 of
     * ll_input.
     */
    public class WebClassInterfaceInput {
        Context mContext;
        /** Instantiate the interface and set the context */
        WebClassInterfaceInput(Context c) {
            mContext = c;
        }
        public void setText(String text) {
            EditText mEditText = (EditText)ll_input.getChildAt(1);
            mEditText.setText(text);
        }
    }

    private void loadViews() {
        setOnTouchListener(new cwTouchListener(mContext));
        el_input_Delete = (ImageButton) ll_el_input_content.findViewById(R.id.ib_el_input_delete);
        ll_input = (LinearLayout) ll_el_input_content.findViewById(R.id.ll_input);
        el_name = (TextView) ll_el_input_content.findViewById(R.id.el_name);
    }
}
