/*
 * Keeps an in-memory list of cabinets, loaded from the cache at startup, and a timer that every 30
 * seconds tries to push the ones marked local-only to the server through a shared Volley queue. A
 * cabinet without a new-series ID first goes through a bar code check. That reply supplies the ID
 * and model and then leads into the full upload. A successful upload clears the local-only flag,
 * stores the server ID and deletes the cabinet's two photos. Screens add or replace cabinets
 * through the synchronized save methods and persist the list separately, while a listener keeps
 * overwriting the last location fix.
 */
package fenvalin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import fenvalin.helper.DefaultsHelper;
import fenvalin.model.Cabinet;
import fenvalin.model.Model;
import fenvalin.server.BEHandler;
import fenvalin.server.BERequest;

public class InventoryApplication extends Application {

	/**
	 * Set in onCreate, so it is null until the platform has created the application.
	 */
	private static InventoryApplication instance;

	public static InventoryApplication getInstance() {
		return instance;
	}

	public LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Each listener callback replaces this without comparing accuracy or age, so it holds the
	 * latest fix rather than the most accurate one.
	 */
	public Location lastLocation; // set as best location
	
	Timer timer;
	
	/**
	 * Guarded by this object's monitor in the synchronized methods, and replaced outright by the
	 * cached list in onCreate.
	 */
	public List<Cabinet> cabinets = new ArrayList<Cabinet>();

	private RequestQueue mAppRequestQueue;

	public RequestQueue getRequestQueue() {
		return mAppRequestQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		mAppRequestQueue = Volley.newRequestQueue(this);

		cabinets = DefaultsHelper.getCachedCabinets();

		timer = new Timer();
		 // The first pass runs 2 seconds after start, then every 30 seconds, on the timer's
		 // background thread.
		 timer.scheduleAtFixedRate(new TimerTask() {
		        @Override
		        public void run() {
		        	uploadLocalCabinets();
		        }
		    }, 2000, 30000);
		
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		
		timer.cancel();
	}

	/**
	 * Holds the same lock as the save methods, so the list cannot change while it is iterated.
	 * Requests are only queued here, and their replies arrive later, outside the lock.
	 */
	private synchronized void uploadLocalCabinets() {
		boolean internet = BEHandler.getInstance().isNetworkAvailable();
		if (!internet) return;

		for (Cabinet cabinet : cabinets) {
			if (!cabinet.isLocalOnly) continue;

			// An ID of 0 means the server has not yet resolved the new series code.
			if (cabinet.getSerieNouaID() == 0) {
				checkSerieCabinet(cabinet);
			}else {
				uploadCabinetData(cabinet);
			}
		}
	}

	public void checkSerieCabinet(final Cabinet cabinet) {
		BERequest _request = BEHandler.getInstance().checkBarCodeOnServer(cabinet.getSerieNouaString(), new Response.Listener() {

			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						JSONObject _json = new JSONObject(String.valueOf(response));

						// optInt gives 0 when the key is missing. Such a cabinet is not uploaded and
						// goes through the bar code check again next time.
						int serieNouaID = _json.optInt("serieNouaID");
						if (serieNouaID == 0) return;

						cabinet.setSerieNouaID(serieNouaID);

						JSONObject modelData = _json.optJSONObject("model");
						if (modelData != null) {
							// Building the model can throw ParseException, which is caught below
							// and leaves the cabinet unuploaded.
							Model aModel = new Model(modelData);
							cabinet.setModelID(aModel.getId());
							cabinet.setModelString(aModel.getName());
						}

						//- update cabinet details on server

						uploadCabinetData(cabinet);

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}

		}, new Response.ErrorListener() {

			// Errors are ignored, and the cabinet keeps its local-only flag, so the next timer
			// pass retries it.
			@Override
			public void onErrorResponse(VolleyError error) {
			}

		});

		mAppRequestQueue.add(_request);
	}
	public void uploadCabinetData(final Cabinet cabinet) {
		BERequest _request = BEHandler.getInstance().updateAllInfo(cabinet.getJson(), new Response.Listener() {

			@Override
			public void onResponse(Object response) {
				if (response != null) {
					try {
						JSONObject _json = new JSONObject(String.valueOf(response));
						// optString yields "" for a missing key, so a reply counts only with a
						// non-empty success value and no error. For example
						// {"success":"ok","id":42} marks the cabinet synced with id 42, while
						// {"error":"x","success":"ok"} leaves it for retry.
						if (!_json.optString("error").isEmpty() || _json.optString("success").isEmpty()) {
							return;
						}

						cabinet.isLocalOnly = false;
						cabinet.setId(_json.optInt("id"));

						// Photos are looked up in the external storage root as the image name plus
						// ".jpg", and the result of delete is not checked.
						File fdelete = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + cabinet.getCabinetImageName() + ".jpg");
						fdelete.delete();

						fdelete =  new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + cabinet.getSerieImageName() + ".jpg");
						fdelete.delete();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}

		});

		mAppRequestQueue.add(_request);
	}

	/**
	 * Appends, marks the cabinet local-only and writes the whole list to the cache at once.
	 */
	public synchronized void addCabinetOffline(Cabinet cabinet) {
		cabinets.add(cabinet);
		cabinet.isLocalOnly = true;
		
		DefaultsHelper.saveOfflineCabinets(cabinets);
	}

	/**
	 * Changes only the in-memory list, and callers persist it with
	 * saveCabinetsOfflineUserDefaults.
	 */
	public synchronized void saveCabinetOffline(Cabinet cabinet, int cabinetTableIndex, Boolean isLocalOnly) {
		if (cabinet.getId() != 0) { // se editeaza un dulap de pe server

			// pastreaza unul sau celalalt,
			Boolean didwrite = false;
			for (int i = 0; i < cabinets.size(); i++) {
				Cabinet aCabinet = cabinets.get(i);

				if (aCabinet.getId() == cabinet.getId()) { // editez un dulap din server

					// If the stored copy of the same server cabinet still has unsent edits and the
					// new one comes with isLocalOnly false, the stored copy wins and the new one
					// is dropped.
					if (aCabinet.isLocalOnly && !isLocalOnly) {
						didwrite = true;
						break;
					}

					cabinets.set(i, cabinet);
					cabinet.isLocalOnly = isLocalOnly;

					didwrite = true;

					break;
				}
			}


			// No entry had this server ID, so the cabinet is appended with the flag as given.
			if (!didwrite) {
				cabinets.add(cabinet);
				cabinet.isLocalOnly = isLocalOnly;
			}

			return;
		}

		// A cabinet with id 0 has never reached the server. An index of -1 appends, any other
		// index replaces that slot, and either way the cabinet is marked local-only.
		if (cabinetTableIndex != -1) {
			cabinets.set(cabinetTableIndex, cabinet);
		}else {
			cabinets.add(cabinet);
		}

		cabinet.isLocalOnly = true;
	}

	public void saveCabinetsOfflineUserDefaults() {
		DefaultsHelper.saveOfflineCabinets(cabinets);
	}

	/**
	 * Removes the cabinets that are already synced, keeping only local-only ones, and does not
	 * rewrite the cache.
	 */
	public synchronized void clearOfflineCabinets() {
		List<Cabinet> syncedCabinets = new ArrayList<Cabinet>();
		for (Cabinet cabinet : cabinets) {
			if (!cabinet.isLocalOnly) {
				syncedCabinets.add(cabinet);
			}
		}
		cabinets.removeAll(syncedCabinets);
	}

	public void initializeLocation(Activity activity) {
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		if (locationListener == null) {
			locationListener = new MyLocationListener();
		}
		// Updates start if either fine or coarse location is granted. Otherwise fine location is
		// requested with request code 1, or nothing happens if activity is null, so the caller
		// must call again after the grant.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (activity != null) {
				ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
			}
		}else{
			try {
				// Each provider reports at most every 1000 ms and only after a move of 1000 m.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1000, locationListener);
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1000, locationListener);
				// Seeds the fix from the last known GPS location, with the network location as
				// fallback.
				if (lastLocation == null) {
					Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (gpsLocation == null) {
						gpsLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
					if (gpsLocation != null) {
						lastLocation = gpsLocation;
					}
				}

			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	public Location getBestLocation() {
		// A cached fix is returned as is, however old.
		if (lastLocation != null) { return lastLocation; }
		if (locationManager == null) { return null; }

		// A SecurityException here makes the method return null.
		try {
			Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (gpsLocation == null) {
				gpsLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (gpsLocation != null) {
				lastLocation = gpsLocation;
			}
			return gpsLocation;
		} catch (SecurityException e) {
		}
		return null;
	}

	private class MyLocationListener implements LocationListener
	{

		@Override
		public void onLocationChanged(Location location) {
			lastLocation = location; // set as best location
		}

		public void onProviderDisabled(String provider){}
		public void onProviderEnabled(String provider){}
		public void onStatusChanged(String provider, int status, Bundle extras){}

	}



}
