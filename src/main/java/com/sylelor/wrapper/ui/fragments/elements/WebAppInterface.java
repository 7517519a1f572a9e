/*
 * Lets JavaScript on a web page show toasts and read or write the EditText of an el_Input in the
 * given wrap. An input is found by matching its name label text. Writes go through the host
 * Context as onScriptTextChanged, and reads take the text directly.
 */
package com.sylelor.wrapper.ui.fragments.elements;

import android.app.Fragment;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class WebAppInterface {
    Context mContext;
    private final LinearLayout wrap;
    private onScriptTextChanged mCallBack;

    private Fragment
            mReportFragment;

    public interface onScriptTextChanged {
        public void setEditText(EditText input, String text);
    }

    /** Instantiate the interface and set the context */
    WebAppInterface(Context c, LinearLayout scriptWrap) {
        mContext = c;
        this.wrap = scriptWrap;
        // The Context must implement onScriptTextChanged or this cast throws.
        mCallBack = (onScriptTextChanged) mContext;
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void setText(String el_input_name, String text) {
        for (int i = 0; i  < this.wrap.getChildCount(); i++){
            // Matches on the simple class name, so only views whose class is exactly named
            // el_Input are checked.
            if(this.wrap.getChildAt(i).getClass().getSimpleName().equals("el_Input")) {
                if (((el_Input)this.wrap.getChildAt(i)).el_name.getText().toString().equals(el_input_name)) {
                    // Every input with a matching name gets the text, and the EditText is assumed
                    // to be child 1 of ll_input.
                    mCallBack.setEditText((EditText)((el_Input)this.wrap.getChildAt(i)).ll_input.getChildAt(1), text);
                }
            }
        }
    }

    @JavascriptInterface
    public String getText(String el_input_name) {
        String result = null;
        for (int i = 0; i  < this.wrap.getChildCount(); i++){
            if(this.wrap.getChildAt(i).getClass().getSimpleName().equals("el_Input")) {
                if (((el_Input)this.wrap.getChildAt(i)).el_name.getText().toString().equals(el_input_name)) {
                    result = ((EditText)((el_Input)this.wrap.getChildAt(i)).ll_input.getChildAt(1)).getText().toString();
                }
            }
        }
        // Null when no input matches; when several match, the last one's text wins.
        return result;
    }
}
