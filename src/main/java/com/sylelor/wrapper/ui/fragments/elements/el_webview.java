/*
 * Shows either a page loaded from a URL or HTML the user types, with an editing panel for the
 * content and its size. One button toggles between the editor (source or URL field plus width and
 * height fields) and the rendered WebView; leaving the editor applies the typed height and reloads
 * the content. The tv_Use label both shows and drives the choice: "Use Source..." means the URL
 * field and loadUrl are active, "Use URL..." means the HTML field and loadData are active. The
 * JavaScript bridge named Android is built on attach and registered only for typed HTML, and
 * removed before a URL loads.
 */
package com.sylelor.wrapper.ui.fragments.elements;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylelor.wrapper.R;
import com.sylelor.wrapper.dragndrop.cwTouchListener;

public class el_webview extends LinearLayout {
    private LinearLayout ll_el_webview;
    public EditText et_Edit, et_width, et_height, et_Edit_URL;
    public TextView tv_Use;
    /**
     * True means the next tap of ib_get_web opens the editor; false means the next tap renders.
     */
    private boolean isEditMode = true;
    public ImageButton ib_get_web;
    public String useWhat = "Source";
    private Context mContext;
    public WebView webView;
    private FrameLayout fl_web_cont, fl_html_Edit;
    public LinearLayout ll_web_tools;
    private WebAppInterface webAppInterface;

    public el_webview(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ll_el_webview = (LinearLayout) inflater.inflate(R.layout.el_webview, this, true);
        loadViews();
    }

    public el_webview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ll_el_webview = (LinearLayout) inflater.inflate(R.layout.el_webview, this, true);
        loadViews();
    }

    private void loadViews() {
        setOnTouchListener(new cwTouchListener(mContext));
        webView = (WebView) ll_el_webview.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript runs in every loaded page; content debugging is static, so it applies to all
        // WebViews in the app, and is only called from KitKat, the first level with that method.
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        et_Edit = (EditText) ll_el_webview.findViewById(R.id.et_Edit);
        et_Edit_URL = (EditText) ll_el_webview.findViewById(R.id.et_Edit_URL);
        et_width = (EditText) ll_el_webview.findViewById(R.id.et_width);
        et_height = (EditText) ll_el_webview.findViewById(R.id.et_height);

        fl_web_cont = (FrameLayout) ll_el_webview.findViewById(R.id.fl_web_cont);
        fl_html_Edit = (FrameLayout) ll_el_webview.findViewById(R.id.fl_html_edit);
        ll_web_tools = (LinearLayout) ll_el_webview.findViewById(R.id.ll_web_tools);
        ib_get_web = (ImageButton) ll_el_webview.findViewById(R.id.ib_get_web);
        ib_get_web.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEditMode == true) {
                    fl_web_cont.setVisibility(View.GONE);
                    fl_html_Edit.setVisibility(View.VISIBLE);
                    ll_web_tools.setVisibility(View.VISIBLE);
                    // Flips to false, so the next tap takes the render branch.
                    isEditMode = isEditMode == true ? false : true;
                } else {
                    fl_web_cont.setVisibility(View.VISIBLE);
                    fl_html_Edit.setVisibility(View.GONE);
                    ll_web_tools.setVisibility(View.GONE);
                    // The height is used as raw pixels, e.g. 300 gives a 300 px tall view; a blank
                    // field keeps the current size, and the field must hold an integer.
                    if (et_height.getText().toString().trim().length() != 0)
                        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Integer.parseInt(et_height.getText().toString())));
                    isEditMode = isEditMode == true ? false : true;
                    // The label names the other option, so "Use Source..." here means URL mode is
                    // the one active.
                    if (tv_Use.getText().toString().equals("Use Source...")) {
                        if (et_Edit_URL.getText() != null) {
                            // A plain WebViewClient keeps link navigation inside this WebView
                            // instead of handing it to another app.
                            webView.removeJavascriptInterface("Android");
                            webView.setWebViewClient(new WebViewClient());
                            webView.loadUrl(et_Edit_URL.getText().toString());
                        }
                    } else if (tv_Use.getText().toString().equals("Use URL...")) {
                        // webAppInterface is built in onAttachedToWindow, so this relies on the
                        // element having been attached before the button is tapped.
                        webView.addJavascriptInterface(webAppInterface, "Android");
                        if (et_Edit.getText() != null)
                            webView.loadData(et_Edit.getText().toString(), "text/html", null);
                    }
                }
            }
        });
        // tv_Use is looked up after the button listener is set; that listener reads it only on
        // click, by the time it has been assigned.
        tv_Use = (TextView) ll_el_webview.findViewById(R.id.tv_Use);
        tv_Use.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping switches mode and reloads at once even while the editor is hidden, then
                // relabels itself with the option to switch back to.
                if ((((TextView) v).getText().toString()).equals("Use URL...")) {
                    et_Edit.setVisibility(View.GONE);
                    et_Edit_URL.setVisibility(View.VISIBLE);
                    tv_Use.setText("Use Source...");
                    webView.removeJavascriptInterface("Android");
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(et_Edit_URL.getText().toString());
                } else if ((((TextView) v).getText().toString()).equals("Use Source...")) {
                    et_Edit.setVisibility(View.VISIBLE);
                    et_Edit_URL.setVisibility(View.GONE);
                    tv_Use.setText("Use URL...");
                    webView.addJavascriptInterface(webAppInterface, "Android");
                    webView.loadData(et_Edit.getText().toString(), "text/html", null);
                }

            }
        });
    }

    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Divides by screen density and rounds, e.g. 300 px at density 2.0 gives 150 dp.
        int dp = Math.round(px / displayMetrics.density);
        return dp;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            ((Activity) mContext).getFragmentManager().popBackStack();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requires a LinearLayout parent, which is set by the time the view is attached, so the
        // interface cannot be built in loadViews.
        LinearLayout parentLayout = (LinearLayout) this.getParent();
        // add android interface, for the user's own source only: a remote page gets none
        webAppInterface = new WebAppInterface(mContext, parentLayout);
        // "Use URL..." means typed-HTML mode is active; in URL mode the bridge is added later,
        // only when the label switches.
        if (tv_Use.getText().toString().equals("Use URL...")) {
            webView.addJavascriptInterface(webAppInterface, "Android");
        }

    }

}
