// Stand-in for Google Play services maps (com.google.android.gms.maps), which needs Google's host app.
// The fragment's view is a plain panel; a long click on it goes to the map's long-click listener.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap = new GoogleMap(getActivity());
        return new MapPanel(getActivity(), mMap);
    }

    /** Null until the fragment's view exists, as with the real one. */
    public GoogleMap getMap() {
        return mMap;
    }

    private static final class MapPanel extends View {
        private final GoogleMap map;

        MapPanel(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            setBackgroundColor(Color.rgb(170, 211, 223));
            setLongClickable(true);
        }

        @Override
        public boolean performLongClick(float x, float y) {
            map.longClickAt(x, y, getWidth(), getHeight());
            return super.performLongClick(x, y);
        }
    }
}
