// Stand-in for Google Play services maps (com.google.android.gms.maps), which needs Google's host app.
// It keeps markers, camera and listeners in memory; a long click on the map view reports the point under
// the finger, and the My Location layer follows the device's location service.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    private final Context mContext;
    private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
    private CameraPosition mCamera = new CameraPosition.Builder().build();
    private OnMyLocationChangeListener mMyLocationListener;
    private OnMapLongClickListener mLongClickListener;
    private boolean mMyLocationEnabled;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mMyLocationListener != null) {
                mMyLocationListener.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(Context context) {
        mContext = context;
    }

    /**
     * Returns nothing here, while the real addMarker returns the Marker it adds; the options are
     * only kept in a list and are never drawn.
     */
    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    public void clear() {
        mMarkers.clear();
    }

    /**
     * Jumps at once, with no animation.
     */
    public void animateCamera(CameraUpdate update) {
        mCamera = update.position;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Requests GPS updates directly; where the real call throws SecurityException without location
     * permission, this one quietly stays disabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) {
            return;
        }
        mMyLocationEnabled = enabled;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (enabled) {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener, Looper.getMainLooper());
            } else {
                lm.removeUpdates(mLocationListener);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            mMyLocationEnabled = false;
        }
    }

    /** The map view was long-clicked at (x, y) of a w x h view: a plain linear projection around the camera target. */
    void longClickAt(float x, float y, int w, int h) {
        if (mLongClickListener == null) {
            return;
        }
        if (Float.isNaN(x) || Float.isNaN(y)) {
            x = w / 2f;
            y = h / 2f;
        }
        // The real map uses the Mercator projection, so latitudes away from the target differ from
        // the real ones.
        double degPerPx = 360.0 / (256.0 * Math.pow(2, mCamera.zoom));
        double lat = mCamera.target.latitude - (y - h / 2f) * degPerPx;
        double lng = mCamera.target.longitude + (x - w / 2f) * degPerPx;
        lat = Math.max(-85, Math.min(85, lat));
        lng = ((lng + 540) % 360) - 180;
        mLongClickListener.onMapLongClick(new LatLng(lat, lng));
    }
}
