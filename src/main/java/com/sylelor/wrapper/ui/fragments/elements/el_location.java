/*
 * Captures a latitude and longitude into two text views, either from a Google map or from a GPS
 * tracker, inside an inflated layout element. The constructor flags choose the layout: the map
 * layout only when Google is wanted and GPS-only is not, otherwise the GPS layout, and loadViews
 * and onDetachedFromWindow repeat the same test. In map mode, initilizeMap takes the map from the
 * activity's fragment with id map, and its location and long-click listeners write into the text
 * views that the get-location button later parses back into a marker. Detaching pops the
 * activity's back stack, then turns off whichever location source was in use.
 */
package com.sylelor.wrapper.ui.fragments.elements;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sylelor.wrapper.R;
import com.sylelor.wrapper.dragndrop.cwTouchListener;
import com.sylelor.wrapper.ui.fragments.SomeFragment;
import com.sylelor.wrapper.utils.GPSTracker;

public class el_location extends LinearLayout {
    private GoogleMap googleMap;
    private Context mContext;
    private FragmentManager supportFragmentManager;
    private MapFragment mapFrag;
    public FrameLayout fl_map;
    public ImageButton el_get_map, el_location_Delete, el_get_location, el_mylocation;
    public LinearLayout ll_map_area;
    public LinearLayout ll_el_location_content;
    public TextView tv_Lat, tv_Long;
    /**
     * True selects the GPS layout and wiring even when useGoogle is also true, because the mode
     * tests require useGoogle true and this flag false for the map.
     */
    public boolean isGPSonly;
    private Fragment mMapFragment;
    /**
     * Mirrors whether the map's My Location layer is on, so the toggle button and get-location
     * button stay consistent with the map.
     */
    private boolean myLocationOn;
    private LinearLayout ll_sat;
    /**
     * Holds only the most recently created tracker; it is what the stop button and detach stop.
     */
    private GPSTracker gps;
    public String type;
    private boolean useGoogle;

    /**
     * Worked case: useGoogle true with useGps true still inflates el_location_gps, since GPS-only
     * overrides the map layout.
     */
    public el_location(Context context, FragmentManager fm, boolean useGoogle, boolean useGps) {
        super(context);
        this.useGoogle = useGoogle;
        this.isGPSonly = useGps;
        mContext = context;
        supportFragmentManager = fm;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (useGoogle != false && useGps != true) {
            ll_el_location_content = (LinearLayout) inflater.inflate(R.layout.el_location, this, true);
        } else {
            ll_el_location_content = (LinearLayout) inflater.inflate(R.layout.el_location_gps, this, true);
        }
        loadViews();
    }

    /**
     * Inflation from XML always uses the GPS layout, and useGoogle keeps its default false, so
     * loadViews wires GPS mode.
     */
    public el_location(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        ll_el_location_content = (LinearLayout) inflater.inflate(R.layout.el_location_gps, this, true);
        loadViews();
    }

    private void loadViews() {
        setOnTouchListener(new cwTouchListener(mContext));
        el_get_location = (ImageButton) ll_el_location_content.findViewById(R.id.ib_get_location);
        el_mylocation = (ImageButton) ll_el_location_content.findViewById(R.id.ib_mylocation);
        el_get_map = (ImageButton) ll_el_location_content.findViewById(R.id.ib_get_map);
        ll_map_area = (LinearLayout) ll_el_location_content.findViewById(R.id.ll_map_area);
        fl_map = (FrameLayout) ll_el_location_content.findViewById(R.id.fl_map_cont);
        tv_Long = (TextView) ll_el_location_content.findViewById(R.id.tv_Long);
        tv_Lat = (TextView) ll_el_location_content.findViewById(R.id.tv_Lat);
        ll_sat = (LinearLayout) ll_el_location_content.findViewById(R.id.ll_sat);

        // Same mode test as the constructor, so the listeners match the inflated layout.
        if (useGoogle != false && isGPSonly != true) {

            // Loading map
            try {
                // Any failure, such as no fragment with id map or one that is not a SomeFragment,
                // is printed and leaves googleMap null, which makes the map buttons below return
                // early.
                initilizeMap();
            } catch (Exception e) {
                e.printStackTrace();
            }
            el_mylocation.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (googleMap == null)
                        return;
                    // Toggle the map's My Location layer
                    if (myLocationOn == true) {
                        googleMap.setMyLocationEnabled(false);
                        myLocationOn = false;
                    } else {
                        googleMap.setMyLocationEnabled(true);
                        myLocationOn = true;
                    }
                }
            });

            el_get_location.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (googleMap == null)
                        return;
                    googleMap.clear();
                    // Expects both text views to hold decimal numbers, as written by the map
                    // listeners; the map is cleared first so only this marker remains, and My
                    // Location is switched off so the flag and the map agree.
                    googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(tv_Lat.getText().toString()), Double.parseDouble(tv_Long.getText().toString()))).title("It's Me!"));
                    googleMap.setMyLocationEnabled(false);
                    myLocationOn = false;

                }
            });
        } else {
            // User GPS
            ll_sat.setVisibility(View.VISIBLE);
            el_get_map.setImageResource(R.drawable.ic_action_gps);
            el_mylocation.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Each tap builds a new tracker with the coordinate views and the satellite
                    // layout, replacing the reference to any earlier one.
                    gps = new GPSTracker(mContext, tv_Long, tv_Lat, ll_sat);

                }
            });

            el_get_location.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // stop GPS updates
                    if (gps != null) {
                        gps.stopUsingGPS();
                    }
                }
            });
        }
        // Wired in both modes: flips the map area between VISIBLE and GONE; in GPS mode the button
        // carries the GPS icon set above.
        el_get_map.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ll_map_area.getVisibility() == VISIBLE) {
                    ll_map_area.setVisibility(GONE);
                } else {
                    ll_map_area.setVisibility(VISIBLE);
                }
            }
        });

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            ((Activity) mContext).getFragmentManager().popBackStack();
            if (useGoogle != false && isGPSonly != true) {
                if (googleMap != null)
                    googleMap.setMyLocationEnabled(false);
            } else {
                if (gps != null)
                    gps.stopUsingGPS();
            }
        } catch (IllegalStateException exx) {
        }
    }

    /**
     * Runs only while googleMap is null, so later calls keep the first map; mContext must be an
     * Activity for the casts to hold.
     */
    private void initilizeMap() {
        if (googleMap == null) {
            mMapFragment = ((Activity) mContext).getFragmentManager().findFragmentById(R.id.map);
            googleMap = ((SomeFragment) mMapFragment).getMap();
            if (googleMap == null) {
                Toast.makeText(((Activity) mContext).getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            } else {
                googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

                    @Override
                    public void onMyLocationChange(Location arg0) {
                        // Each fix recenters the camera at zoom 18 and copies the coordinates into
                        // the text views as decimal strings, so get-location can parse them back.
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(arg0.getLatitude(), arg0.getLongitude())).zoom(18).build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        tv_Long.setText(String.valueOf(arg0.getLongitude()));
                        tv_Lat.setText(String.valueOf(arg0.getLatitude()));
                    }
                });
                googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

                    @Override
                    public void onMapLongClick(LatLng latLng) {
                        // Clearing first keeps one marker per long-press; the picked point
                        // overwrites the text views so the get-location button reuses it.
                        googleMap.clear();
                        tv_Long.setText(String.valueOf(latLng.longitude));
                        tv_Lat.setText(String.valueOf(latLng.latitude));
                        googleMap.addMarker(new MarkerOptions().position(new LatLng(latLng.latitude, latLng.longitude)).title("It's Me!"));
                    }
                });
            }
        }
    }

    public void populatePosition(Double lat, Double longt) {
        // Skips when either value equals zero, when Google mode is off, or before a map exists;
        // e.g. (0.0, 12.5) does nothing because lat is zero. Unlike the long-click path it neither
        // clears the map nor updates the text views.
        if (lat != 0 && longt != 0 && useGoogle && googleMap != null) {
            googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, longt)).title("It's Me!"));
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, longt)).zoom(18).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }
}
