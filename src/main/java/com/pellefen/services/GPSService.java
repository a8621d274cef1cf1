/*
 * Gets one location fix from the Google Play fused location API, turns it into a UserLocation with
 * Geocoder, uploads it through APIManager and, in automatic mode, schedules its own restart four
 * hours later with a wake-up alarm. onCreate starts connecting GoogleApiClient; an updateLocation
 * call made before onConnected is parked through updateOnConnect and replayed there. The flags and
 * the single listener field are shared by callers, the connection callback and the HTTP callbacks.
 */
package com.pellefen.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.pellefen.BlinkApplication;
import com.pellefen.network.api.APIManager;
import com.pellefen.network.model.user.UserLocation;
import com.pellefen.util.Constants;
import com.pellefen.util.Geocoder;
import com.pellefen.util.Preferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GPSService extends IntentService implements ConnectionCallbacks, OnConnectionFailedListener, LocationListener, Runnable {

	public static final long GPS_WAIT_INTERVAL = 1 * 60 * 1000;

	public static final int ACCESS_FINE_LOCATION = 0;
	public static final int FOUR_HOURS = 4 * 60 * 60 * 1000;
	/**
	 * 120,000 ms: beyond this age gap isBetterLocation decides by time alone.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	private final IBinder gpsBind = new GPSBinder ();
	private LocationManager locationManager;
	private GoogleApiClient googleApiClient;
	private LocationRequest locationRequest;
	private Geocoder geocoder;
	private Location bestLocation;

	private Thread postThread;

	/**
	 * Set in onCreate; launchAlarm uses it as the context for the restart intent.
	 */
	static private GPSService instance;

	public GPSService () {
		super ("GPSService");
		Log.i ("GPSService", "Create with name");
	}

	public GPSService (String name) {
		super (name);
		Log.i ("GPSService", "Create");
	}

	private UserLocationListener mLocationListener;

	/**
	 * Set true in onConnected and not reset afterwards, so a suspended connection still counts as
	 * connected.
	 */
	private boolean isConnected;
	private boolean updateOnConnect;
	/**
	 * True while a request runs; updateLocation ignores new requests until it clears.
	 */
	private boolean updating;
	/**
	 * Marks an on-demand request: its fix is saved with type 3 and no restart alarm is set.
	 */
	private boolean onetime;
	private boolean running;

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d("GPSService", "Google Api Connection error: " + connectionResult.getErrorMessage());
	}

	public boolean isRunning () {
		return running;
	}

	public boolean isUpdating () {
		return updating;
	}

	/**
	 * The network provider is checked first, so with both on the result is 0 and doSingleRequest
	 * asks for balanced accuracy; 1 means only GPS, -1 neither.
	 */
	public static int isGPSEnabled (Context context) {
		LocationManager lm = (LocationManager) context.getSystemService (Context.LOCATION_SERVICE);
		if(lm.isProviderEnabled (LocationManager.NETWORK_PROVIDER))
			return 0;
		else if(lm.isProviderEnabled (LocationManager.GPS_PROVIDER))
			return 1;
		else
			return -1;
	}

	/**
	 * Turns automatic mode off, stores Long.MAX_VALUE as the alarm time and cancels the restart
	 * alarm, matched by the same component and request code 0.
	 */
	public void stopService() {
		running = false;
		Preferences.storeBoolean(Constants.AUTOMATIC, false);
		Preferences.storeLong(Constants.ALARM, Long.MAX_VALUE);
		AlarmManager service = (AlarmManager) getSystemService (this.ALARM_SERVICE);
		Intent i = new Intent (this, GPSService.class);
		PendingIntent pending = PendingIntent.getService (this, 0, i, 0);
		service.cancel(pending);
	}

	/**
	 * Examples: a fix three minutes newer wins; one 30 s newer at 100 m against 20 m (delta 80)
	 * wins only from the same provider; at 250 m (delta 230) it loses.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		}

		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer)
			return true;
		else if (isSignificantlyOlder)
			return false;

		// The cast truncates, so accuracies of 10.6 and 10.1 give delta 0 and count as equal.
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		boolean isFromSameProvider = isSameProvider(location.getProvider(),
				currentBestLocation.getProvider());

		if (isMoreAccurate)
			return true;
		else if (isNewer && !isLessAccurate)
			return true;
		else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
			return true;

		return false;
	}

	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	@Override
	public void onCreate () {
		super.onCreate ();

		Log.i ("GPSService", "onCreate");

		updateOnConnect = updating = running = false;
		instance = this;

		isConnected = false;
		googleApiClient = new GoogleApiClient.Builder (getApplicationContext ()).
				addConnectionCallbacks ((ConnectionCallbacks) this).
				addOnConnectionFailedListener ((OnConnectionFailedListener) this).
				addApi (LocationServices.API).build ();
		// Connecting is asynchronous; until onConnected runs, updateLocation only parks its
		// request.
		googleApiClient.connect ();

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		geocoder = new Geocoder (this);
	}

	@Override
	public void onDestroy () {
		Log.i ("GPSService", "onDestroy");
		googleApiClient.disconnect ();
		super.onDestroy ();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i ("GPSService", "onStart");

		// A start by intent, such as the alarm, has no listener, so the fix only goes to the
		// server.
		updateLocation (null);
		return START_STICKY;
	}

	public void updateLocation (UserLocationListener listener) {
		updateLocation (listener, false);
	}

	/**
	 * Before connecting, the request is stored for onConnected and a later call replaces the
	 * parked listener; while a request runs, the call is dropped and its listener never called.
	 */
	public void updateLocation (UserLocationListener listener, boolean onetime) {
		if (!isConnected) {
			updateOnConnect = true;
			this.onetime = onetime;
			mLocationListener = listener;
		}
		else if (isConnected && !updating) {
			this.onetime = onetime;
			updating = true;
			running = true;
			mLocationListener = listener;

			doSingleRequest ();
	    }
	}

	public class GPSBinder extends Binder {
		public GPSService getService() {
			return GPSService.this;
		}
	}

	@Override
	public IBinder onBind (Intent intent) {
		return gpsBind;
	}

	/**
	 * Receives the saved location, or null when geocoding fails or the upload is rejected or
	 * fails.
	 */
	public static interface UserLocationListener {
		public void onLocationChanged(UserLocation userLocation);
	}

	private LocationCallback locationCallback;

	@Override
	public void onLocationChanged(final Location location) {
		Log.i ("GPSService", "onLocationChanged lat: " + location.getLatitude() + " long: " + location.getLongitude() + " time: " + location.getTime());
		final UserLocation userLocation = geocoder.getFromGoogleMaps(location);
		if (userLocation != null) {
			// Scheduled fixes are tagged 0, on-demand ones 3.
			userLocation.type = (onetime ? 3 : 0);
			APIManager.getAPI().updateLocation(userLocation.mapalize()).enqueue(new Callback<Void>() {
				@Override
				public void onResponse(Call<Void> call, Response<Void> response) {
					updating = false;
					if (response.isSuccessful()) {
						if (mLocationListener != null)
							mLocationListener.onLocationChanged(userLocation);
					} else {
						if (mLocationListener != null)
							mLocationListener.onLocationChanged(null);
						Log.d("LOG", "Failed to save location");
					}
					// Cleared after each answer so a later fix never reaches an earlier request's
					// client.
					mLocationListener = null;
				}

				@Override
				public void onFailure(Call<Void> call, Throwable t) {
					updating = false;
					if (mLocationListener != null)
						mLocationListener.onLocationChanged(null);
					mLocationListener = null;
					Log.d("LOG", "Error. " + t.getMessage());
				}
			});
		}
		else {
			updating = false;
			if (mLocationListener != null)
				mLocationListener.onLocationChanged (null);
			mLocationListener = null;
		}

		// Re-run in 4 hours or stop service
		if (Preferences.getBoolean (Constants.AUTOMATIC)) {
			if (!onetime)
				launchAlarm();
		}
		else
			running = false;
	}

	private void launchAlarm () {
		// The next run is now plus 14,400,000 ms; the time is also stored for BootSetter.
		long time = Calendar.getInstance ().getTimeInMillis ();
		time += FOUR_HOURS;

		AlarmManager service = (AlarmManager) getSystemService (this.ALARM_SERVICE);
        Intent i = new Intent (instance, GPSService.class);
        PendingIntent pending = PendingIntent.getService (instance, 0, i, 0);
		Preferences.storeLong (Constants.ALARM, time);
        service.set (AlarmManager.RTC_WAKEUP, time, pending);

		stopSelf();
	}

	private void doSingleRequest () {
		// Without fine-location permission or any provider no request is made; updating is
		// cleared, a restart is still scheduled in automatic mode, and the listener is not called.
		if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
				GPSService.isGPSEnabled(BlinkApplication.app().getBaseContext()) < 0) {
			updating = false;
			// Run again in 4 hours or stop GPS SERVICE
			if (Preferences.getBoolean(Constants.AUTOMATIC) && !onetime) {
				launchAlarm();
			}
			return;
		}

		LocationRequest request = LocationRequest.create();
		// One fix only; the fused provider then ends the request by itself.
		request.setNumUpdates(1);
		// High accuracy only when isGPSEnabled returns 1: GPS on, network provider off.
		request.setPriority (GPSService.isGPSEnabled(BlinkApplication.app().getBaseContext()) > 0 ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

		// Callbacks, and thus geocoding and upload, run on this thread's looper, not the main
		// thread.
		HandlerThread handler = new HandlerThread ("GPSService");
		handler.start();
		locationCallback = new LocationCallback() {

			@Override
			public void onLocationResult(LocationResult locationResult) {
				onLocationChanged(locationResult.getLastLocation());
			}

		};

		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, locationCallback, handler.getLooper());
	}

	public void stopUpdating () {
		if (updating) {
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationCallback);
			updating = false;
		}
	}

	@Override
	public void onConnected (Bundle bundle) {
		ConnectionResult result = googleApiClient.getConnectionResult (LocationServices.API);
		if (result.getErrorCode () == ConnectionResult.SUCCESS)
			Log.i ("GPSService", "onConnected OK");
		else
			Log.i ("GPSService", "onConnected " + result.getErrorMessage ());
		isConnected = true;
		if (updateOnConnect) {
			updateLocation (mLocationListener, onetime);
			updateOnConnect = false;
		}
	}

	@Override
	public void onConnectionSuspended (int i) {
	}

	/**
	 * Runs on the IntentService worker thread and skips the connection and updating checks of
	 * updateLocation.
	 */
	@Override
	protected void onHandleIntent (Intent intent) {
		Log.i ("GPSService", "onHandleIntent");

		doSingleRequest ();
	}

	@Override
	public void run () {
	}

	private class LocationThread extends Thread implements LocationListener {

		@Override
		public void run () {
			Looper.prepare();
			Looper.loop();
		}

		/**
		 * myLooper is the calling thread's looper, so this must run on this thread to end its
		 * loop.
		 */
		public void onThreadStop () {
			Looper.myLooper().quit();
		}

		@Override
		public void onLocationChanged(Location newLocation) {
			Log.i ("GPSService", "onLocationChanged lat: " + newLocation.getLatitude() + " long: " + newLocation.getLongitude() + " time: " + newLocation.getTime());
			// First fix
			if (bestLocation == null) {
				bestLocation = newLocation;
			} else if (isBetterLocation(newLocation, bestLocation)) {
				bestLocation = newLocation;
			}
		}
    }

    /**
     * Example: latitude 48.8584 times 3600 rounds to 175890 seconds, giving 48 degrees, 51
     * minutes, 30 seconds, N; absolute values leave the sign to the hemisphere letter.
     */
    private String getNicePosition (double lat, double lng) {
        long longitude = Math.round(Math.abs(lng * 3600));
        long longDegree = longitude / 3600;
        longitude %= 3600;
        long longMinutes = longitude / 60;
        longitude %= 60;

        long latitude = Math.round(Math.abs(lat * 3600));
        long latDegree = latitude / 3600;
        latitude %= 3600;
        long latMinutes = latitude / 60;
        latitude %= 60;

        return latDegree + "\ufffd " + latMinutes + "' " + latitude + "\" " + (lat >= 0 ? 'N' : 'S') + ", " +
                longDegree + "\ufffd " + longMinutes + "' " + longitude + "\" " + (lng >= 0 ? 'E' : 'W');
    }
}
