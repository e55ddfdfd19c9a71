/*
 * Tracks device location by registering one listener for the GPS provider and one for the network
 * provider with a shared LocationManager. All state is static, so both instances write the same
 * last fix and provider flags. startGPS must run before the manager is used by stopGPS or by the
 * fallback in getLocation. The first GPS fix unregisters the network listener, so satellite fixes
 * take over from then on.
 */
package com.belsanex.arcore.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Utils for GPS location
 *
 */
public class GPSListener implements LocationListener 
{
	/**
	 * Last fix from either provider or from setLocation; null until one arrives.
	 */
	protected static Location location = null;
	protected static GPSListener networkListener = null;
	protected static boolean networkEnabled = true;
	protected static GPSListener satellitesListener = null;
	protected static boolean satellitesEnabled = true;
	protected static LocationManager lm = null;
	
	/**
	 * Start tracking GPS
	 * @param ctx app context
	 */
	public static void startGPS(Context ctx)
	{
		try
		{
			lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE); 
			networkListener = new GPSListener();
			satellitesListener = new GPSListener();
			// A minimum time and distance of 0 request every update the provider delivers.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, satellitesListener);
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Stop tracking gps
	 */
	public static void stopGPS()
	{
		try
		{			
			if (networkListener != null)
			{
				lm.removeUpdates(networkListener);
				networkListener = null;
			}
			if (satellitesListener != null)
			{
				lm.removeUpdates(satellitesListener);
				satellitesListener = null;
			}
			// Resets the flags so the next startGPS starts with both providers assumed enabled.
			networkEnabled = true;
			satellitesEnabled = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Get the starting point
	 * @return the location
	 */
	public static Location getLocation()
	{
		// Returns the stored fix when there is one. With no fix but a manager set, it falls back
		// to the GPS provider's last known location; with neither, it returns null.
		return ((location == null && lm != null)? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : ((location == null && lm != null)? lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : location));
	}
	
	/**
	 * Check if GPS is available
	 * @return true or false
	 */
	public static boolean isGPSAvailable()
	{
		// True when at least one listener is still registered and its provider has not been
		// reported disabled.
		return ((networkListener != null && networkEnabled) || (satellitesListener != null && satellitesEnabled));
	}
	
	/* (non-Javadoc)
	 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
	 */
	@Override
	public void onLocationChanged(Location loc) 
	{
		location = loc;
		// Once the network listener is dropped here, isGPSAvailable depends only on
		// satellitesEnabled.
		if (loc.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER) && networkListener != null)
		{
			lm.removeUpdates(networkListener);
			networkListener = null;
		}
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */
	@Override
	public void onProviderDisabled(String provider) 
	{	
		Log.e("DISABLED", provider);
		// Provider names are compared ignoring case; any other provider leaves both flags
		// unchanged.
		if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER))
			satellitesEnabled = false;
		else if (provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER))
			networkEnabled = false;
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */
	@Override
	public void onProviderEnabled(String provider) 
	{
		Log.e("ENABLED", provider);
		if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER))
			satellitesEnabled = true;
		else if (provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER))
			networkEnabled = true;
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
	}

	/**
	 * @param loc the location to set
	 */
	public static void setLocation(Location loc) 
	{
		location = loc;
	}

}
