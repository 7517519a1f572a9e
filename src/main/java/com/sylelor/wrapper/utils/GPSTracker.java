/*
 * Shows live GPS readings in views the caller supplies: latitude, longitude, a quality grade, and
 * a bar of used versus total satellites. The constructor looks up the child views and calls
 * getLocation. getLocation either shows a settings prompt when the GPS provider is off, or
 * registers one MyGpsListener for both GPS status events and location updates. That listener
 * writes position, satellite counts and a rolling accuracy average into the outer fields, then
 * redraws through updateView. stopUsingGPS unregisters the listener.
 */
package com.sylelor.wrapper.utils;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylelor.wrapper.R;

import java.util.LinkedList;
import java.util.List;

public class GPSTracker extends Service {

	/**
	 * Used for the location service lookup, the alert dialog and starting the settings screen.
	 */
	private final Context mContext;

	// flag for GPS Status
	boolean isGPSEnabled = false;

	// flag for network status
	boolean isNetworkEnabled = false;

	// flag for GPS Tracking is enabled
	boolean canGetLocation = false;

	Location location; // location
	double latitude; // latitude
	double longitude; // longitude

	// The minimum distance to change Updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

	/**
	 * When a satellite status event arrives and the last fix is older than this (10 s), the fix is
	 * treated as lost.
	 */
	private static final long DURATION_TO_FIX_LOST_MS = 1000 * 10;
	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60; // 1 minute

	// Declaring a Location Manager
	protected LocationManager locationManager;

	private TextView tvLong;
	private TextView tvLat;
	private LinearLayout ll_sat;
	private TextView qualityText;
	private TextView satsUsedTotal;
	private ProgressBar pb_allsat;
	/**
	 * One instance serves both status and location callbacks, and stopUsingGPS removes both
	 * registrations.
	 */
	private MyGpsListener gpsListener;

	// Is GPS on?
	private boolean gpsEnabled;
	// do we have a fix?
	private boolean gpsFix;

	// Fix accuracy in m
	private float accuracy;

	// Number of satellites used to get GPS fix
	private int satellitesUsed;
	// Total number of satellites
	private int satellitesTotal;

	public GPSTracker(Context context, TextView tvLong, TextView tvLat, LinearLayout ll_sat) {
		this.mContext = context;
		this.tvLong = tvLong;
		this.tvLat = tvLat;
		this.ll_sat = ll_sat;
		qualityText = (TextView) ll_sat.findViewById(R.id.tv_satstatus);
		satsUsedTotal = (TextView) ll_sat.findViewById(R.id.tv_usedtotalsat);
		pb_allsat = (ProgressBar) ll_sat.findViewById(R.id.pb_sat);

		// The bar scale starts at 16 satellites; updateView raises the maximum when more are seen
		// and never lowers it again.
		pb_allsat.setMax(16);

		getLocation();
	}

	public Location getLocation() {
		try {
			// Any exception in this block, such as a SecurityException when location permission is
			// missing, is printed and swallowed, so the method still returns.
			locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

			// getting GPS status
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (!isGPSEnabled) {
				// GPS provider is not enabled
				showSettingsAlert();
			} else {
				// Set as soon as the provider is on, before any fix arrives; nothing in the shown
				// code resets it.
				this.canGetLocation = true;
				if (isGPSEnabled && location == null) {
					
					gpsListener = new MyGpsListener();
					
					locationManager.addGpsStatusListener(gpsListener);
					// Updates are requested with a 60 s minimum interval and a 10 m minimum
					// distance, taken from the constants above.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, gpsListener);

					Log.i("GPS Enabled", "GPS Enabled");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return location;
	}

	private void setLocation() {

		String lat = new Double(location.getLatitude()).toString();
		String longt = new Double(location.getLongitude()).toString();

		tvLong.setText(longt);
		tvLat.setText(lat);
	}

	/**
	 * Stop using GPS listener Calling this function will stop using GPS in your app
	 * */
	public void stopUsingGPS() {
		if (locationManager != null) {
			locationManager.removeGpsStatusListener(gpsListener);
			locationManager.removeUpdates(gpsListener);
		}
	}

	/**
	 * Function to check GPS/wifi enabled
	 * 
	 * @return boolean
	 * */
	public boolean canGetLocation() {
		return this.canGetLocation;
	}

	/**
	 * Function to show settings alert dialog On pressing Settings button will lauch Settings Options
	 * */
	public void showSettingsAlert() {
		// The builder uses mContext, so that context must be able to show a dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

		// Setting Dialog Title
		alertDialog.setTitle("GPS is settings");

		// Setting Dialog Message
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Opens the system location settings; the provider is not checked again when the
				// user comes back.
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				mContext.startActivity(intent);
			}
		});

		// on pressing cancel button
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/**
	 * For example, 12 satellites with 7 used in the fix read " 12/7", with 7 as primary progress
	 * and 12 as secondary.
	 */
	private void updateView() {

		if (satellitesTotal > 16) {
			pb_allsat.setMax(satellitesTotal);
		}

		tvLat.setText(Double.toString(latitude));
		tvLong.setText(Double.toString(longitude));

		qualityText.setText(getGrade());
		satsUsedTotal.setText(" " + Integer.toString(satellitesTotal) + "/" + Integer.toString(satellitesUsed));
		pb_allsat.setProgress(satellitesUsed);
		pb_allsat.setSecondaryProgress(satellitesTotal);
	}

	/**
	 * Checks in order: GPS off, no fix, then the averaged accuracy in metres against 10, 30 and
	 * 100. An average of 25.0 gives " Fair" and 150.0 gives " Unusable". accuracy starts at 0, so
	 * a fix with no accuracy readings yet grades " Good".
	 */
	private String getGrade() {

		if (!gpsEnabled)
			return " Disabled";
		
		if (!gpsFix)
			return " Waiting for Fix";

		if (accuracy <= 10.0f)
			return " Good";
		else if (accuracy <= 30.0f)
			return " Fair";
		else if (accuracy <= 100.0f)
			return " Bad";
		else
			return " Unusable";
	}

	/**
	 * An inner class, so its callbacks write straight into the tracker's fields.
	 */
	protected class MyGpsListener implements android.location.GpsStatus.Listener, android.location.LocationListener {

		/**
		 * Time of the latest fix from Location.getTime. It starts at 0, so satellite events before
		 * any fix mark the fix as lost.
		 */
		private long locationTime = 0;
		/**
		 * Keeps at most the last 10 accuracy readings, oldest first.
		 */
		private List<Float> rollingAverageData = new LinkedList<Float>();

		@Override
		public void onGpsStatusChanged(int event) {

			if (locationManager != null) {
				android.location.GpsStatus gpsStatus = locationManager.getGpsStatus(null);

				switch (event) {
					case android.location.GpsStatus.GPS_EVENT_FIRST_FIX:
						gpsEnabled = true;
						gpsFix = true;
						break;

					case android.location.GpsStatus.GPS_EVENT_SATELLITE_STATUS:
						gpsEnabled = true;

						// A fix counts as current only if a location arrived within the last 10 s;
						// a fix 12 s old gives false.
						if ((System.currentTimeMillis() - locationTime) >= DURATION_TO_FIX_LOST_MS) {
							gpsFix = false;
						} else {
							gpsFix = true;
						}
						break;

					case android.location.GpsStatus.GPS_EVENT_STARTED:
						gpsEnabled = true;
						gpsFix = false;
						break;

					case android.location.GpsStatus.GPS_EVENT_STOPPED:
						gpsEnabled = false;
						gpsFix = false;
						break;

					// Unknown events return early, which skips the satellite recount and the
					// redraw.
					default:
						Log.w("GPS Status", "unknown GpsStatus event type. " + event);
						return;
				}

				// The counts are built in locals and assigned only after the loop, so the fields
				// always hold the totals of one complete pass.
				int tempTotal = 0;
				int tempUsed = 0;
				for (android.location.GpsSatellite sat : gpsStatus.getSatellites()) {
					tempTotal++; // count all satellites
					if (sat.usedInFix()) {
						tempUsed++;
					}
				}
				satellitesTotal = tempTotal;
				satellitesUsed = tempUsed;

				updateView();
			}
		}

		@Override
		public void onLocationChanged(Location location) {

			// The parameter shadows the outer location field, which this method leaves unchanged.
			locationTime = location.getTime();
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			
			// Readings without accuracy leave the average as it was.
			if (location.hasAccuracy()) {
				updateRollingAverage(location.getAccuracy());
			}
			
			updateView();

		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		/**
		 * Appends the reading, drops the oldest once there are more than 10, then stores the mean;
		 * readings 8, 12 and 16 give 12.0 m. The add runs first, so the list is never empty at the
		 * division.
		 */
		private void updateRollingAverage(float accuracy) {
			rollingAverageData.add(accuracy);
			if (rollingAverageData.size() > 10) {
				rollingAverageData.remove(0);
			}
			float temp = 0.0f;
			for (float data : rollingAverageData) {
				temp += data;
			}
			temp /= rollingAverageData.size();

			GPSTracker.this.accuracy = temp;
		}
	}
}
