package com.sylelor.wrapper.ui.addin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that shows the synchronized view (the floating toolbar) while the anchor view (the
 * title row) is scrolled out of sight, and hides it again when the anchor comes back.
 */
public class SynchronizedScrollView extends ScrollView {

    private View mAnchorView;
    private View mSyncView;

    public SynchronizedScrollView(Context context) {
        super(context);
    }

    public SynchronizedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SynchronizedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAnchorView(View view) {
        mAnchorView = view;
        syncViews();
    }

    public void setSynchronizedView(View view) {
        mSyncView = view;
        syncViews();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        syncViews();
    }

    private void syncViews() {
        if (mAnchorView == null || mSyncView == null) {
            return;
        }
        // bottom of the anchor inside the scrolled content
        int anchorBottom = mAnchorView.getBottom();
        for (View p = (View) mAnchorView.getParent(); p != null && p != this; p = (View) p.getParent()) {
            anchorBottom += p.getTop();
        }
        boolean hidden = mAnchorView.getHeight() > 0 && getScrollY() >= anchorBottom;
        mSyncView.setVisibility(hidden ? View.VISIBLE : View.GONE);
    }
}
