package com.sylelor.wrapper.ui.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

/**
 * The map placed as R.id.map in the el_location layout. el_location looks it up in the activity's
 * fragment manager right after inflating and takes its map; the fragment then leaves that manager
 * (its view and map stay with the element), so the next el_location, or the same report opened
 * again, can inflate its own map under the same id.
 */
public class SomeFragment extends MapFragment {

    @Override
    public GoogleMap getMap() {
        GoogleMap map = super.getMap();
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
        return map;
    }
}
