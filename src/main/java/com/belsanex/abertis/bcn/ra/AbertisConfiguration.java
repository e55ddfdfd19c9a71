/*
 * Keeps one map location in the inherited preferences as two integer E6 (microdegree) values and
 * reads it back as a GeoPoint.
 */
package com.belsanex.abertis.bcn.ra;

import android.content.SharedPreferences;

import com.belsanex.arcore.Configuration;
import com.google.android.maps.GeoPoint;

public class AbertisConfiguration extends Configuration{
	/**
	 * Stored key strings must stay as they are, or values saved earlier are no longer found.
	 */
	private static final String GEO_LAT = "goelat";
	private static final String GEO_LON = "geolon";
	
	public GeoPoint getLocation(){
		int lat = preferences.getInt(GEO_LAT,-1);
		int lon = preferences.getInt(GEO_LON,-1);
		if(lat!=-1 && lon!=-1){
			return new GeoPoint(lat,lon);
		}else{
			return null;
		}
	}
	
	public void setLocation(GeoPoint location){
		// A null location throws inside the try before commit, so it is only logged and the stored
		// values stay unchanged.
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(GEO_LAT, location.getLatitudeE6());
			editor.putInt(GEO_LON, location.getLongitudeE6());
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
