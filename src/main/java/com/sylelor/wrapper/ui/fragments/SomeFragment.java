package com.sylelor.wrapper.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapFragment;

/**
 * The map placed as R.id.map in the el_location layout. It lives in the activity's fragment
 * manager, so it leaves it once its element is gone; otherwise the next el_location inflated with
 * the same id would clash with it.
 */
public class SomeFragment extends MapFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View map = super.onCreateView(inflater, container, savedInstanceState);
        map.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (isAdded()) {
                    getFragmentManager().beginTransaction().remove(SomeFragment.this).commitAllowingStateLoss();
                }
            }
        });
        return map;
    }
}
