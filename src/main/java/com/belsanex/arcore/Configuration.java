/*
 * Stores the core's tunable settings in a private SharedPreferences file and reads them back with
 * per-key defaults. Construction needs ARCore's core and its context already set. It opens the
 * file and, if the file holds no keys, writes default values, with screen metrics taken from the
 * device display. Each getter falls back to a fixed value when its key is absent. Each setter
 * writes one key, commits it, and prints and swallows any exception. Getters and setters share the
 * key constants, so renaming a constant loses the value stored under the old name.
 */
package com.belsanex.arcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Core preferences.
 */
public class Configuration {

	// Shared preferences name
	protected final static String SETTINGS = "ARCORE";

	/**
	 * Values stored under the distanceUnit key; getDistanceUnit returns METERS when nothing is
	 * stored.
	 */
	public final static int METERS = 0;
	public final static int MILES = 1;

	// Shared preferences
	protected SharedPreferences preferences = null;

	// Parameter ids
	protected final static String LANGUAGE =		"language";
	protected final static String DISTANCE_UNIT = 	"distanceUnit";
	/**
	 * Values are saved under this exact string, so changing it would leave values already stored
	 * under it unread.
	 */
	protected final static String SCREEN_DENSITY =	"denisty";
	protected final static String SCREEN_WIDTH =	"width";
	protected final static String SCREEN_HEIGHT =	"height";
	protected final static String BLOCKING_TIME =	"blockingTime";
	protected final static String UPDATE_DISTANCE = "updateDistance";
	protected final static String REORDER_DISTANCE = "reorderDistance";
	protected final static String MAX_POIS = 		"maxPoisToShow";
	protected final static String MAX_DISTANCE = 	"maxDistanceToShow";
	protected final static String STATUS_MESSAGE_TIME="statusMessageTime";


	public Configuration() {
		this.preferences = ARCore.getCore().getAppContext().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		loadConfiguration();
	}

	/**
	 * Loads default values for all the configurable parameters.<br><br>
	 * Must be called if the configuration is not stored.
	 */
	protected void loadDefaultConfiguration(){

		// Each setter commits on its own, so a first run makes eleven separate writes.
		setLanguage("_en");

		setDistanceUnit(METERS);

		// Reads the live display metrics, so the stored width and height are those of the
		// orientation at first run.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager w = (WindowManager) ARCore.getCore().getAppContext().getSystemService(Context.WINDOW_SERVICE);
		w.getDefaultDisplay().getMetrics(dm);

		setScreenDensity(dm.density);
		setScreenWidth(dm.widthPixels);
		setScreenHeight(dm.heightPixels);

		// These defaults match the fallbacks in the matching getters, so reading a key before or
		// after defaults are written gives the same number, for example 10000 here.
		setBlockingTime(10000);

		setUpdateDistance(50);
		setReorderDistance(5);
		setMaxPoisToShow(15);
		setMaxDistanceToShow(1000);

		setStatusMessageTime(3000);

	}

	/**
	 * Loads the default configuration if nothing is stored yet.
	 */
	public void loadConfiguration(){

		// Defaults are written only when the file is completely empty. If even one key exists,
		// missing keys are not filled in here, and their getters use their own fallbacks.
		if(preferences.getAll().keySet().size() == 0){
			loadDefaultConfiguration();
		}

	}

	/**
	 * Language parameter.
	 */
	public String getLanguage() {
		// The default language value carries a leading underscore, as in _en.
		return preferences.getString(LANGUAGE, "_en");
	}

	public void setLanguage(String lan) {

		try{

			Editor editor = preferences.edit();
			editor.putString(LANGUAGE, lan);
			// commit() writes synchronously and its boolean result is ignored, so each setter
			// blocks the calling thread on storage.
			editor.commit();

		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Distance unit parameter (METERS or MILES).
	 */
	public int getDistanceUnit() {
		return preferences.getInt(DISTANCE_UNIT, METERS);
	}
	
	public void setDistanceUnit(int unit) {

		try{

			Editor editor = preferences.edit();
			editor.putInt(DISTANCE_UNIT, unit);
			editor.commit();

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Screen parameters.<br><br>
	 * Defaults are read from the current device screen.
	 */
	public float getScreenDensity() {
		// Unlike the other fallbacks, 1, 320 and 480 can differ from what loadDefaultConfiguration
		// stores, because that reads the device; they apply only while the key is absent.
		return preferences.getFloat(SCREEN_DENSITY, 1);
	}

	public void setScreenDensity(float density) {

		try{

			Editor editor = preferences.edit();
			editor.putFloat(SCREEN_DENSITY, density);
			editor.commit();

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getScreenWidth() {
		return preferences.getInt(SCREEN_WIDTH, 320);
	}

	public void setScreenWidth(int width) {

		try{

			Editor editor = preferences.edit();
			editor.putInt(SCREEN_WIDTH, width);
			editor.commit();

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getScreenHeight() {
		return preferences.getInt(SCREEN_HEIGHT, 480);
	}

	public void setScreenHeight(int height) {

		try{

			Editor editor = preferences.edit();
			editor.putInt(SCREEN_HEIGHT, height);
			editor.commit();

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocking time parameter.
	 */
	public int getBlockingTime() {
		return preferences.getInt(BLOCKING_TIME, 10000);
	}

	public void setBlockingTime(int time) {

		try{

			Editor editor = preferences.edit();
			editor.putInt(BLOCKING_TIME, time);
			editor.commit();

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update distance parameter.
	 */
	public int getUpdateDistance() {
		return preferences.getInt(UPDATE_DISTANCE, 50);
	}

	public void setUpdateDistance(int distance) {

		try{

			Editor editor = preferences.edit();
			editor.putInt(UPDATE_DISTANCE, distance);
			editor.commit();

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reorder distance parameter.
	 */
	public int getReorderDistance() {
		return preferences.getInt(REORDER_DISTANCE, 5);
	}

	public void setReorderDistance(int distance) {

		try{

			Editor editor = preferences.edit();
			editor.putInt(REORDER_DISTANCE, distance);
			editor.commit();

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maximum number of POI's to show.
	 */
	public int getMaxPoisToShow() {
		return preferences.getInt(MAX_POIS, 15);
	}

	public void setMaxPoisToShow(int pois) {

		try{

			Editor editor = preferences.edit();
			editor.putInt(MAX_POIS, pois);
			editor.commit();

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maximum distance to show POI's.
	 */
	public int getMaxDistanceToShow() {
		return preferences.getInt(MAX_DISTANCE, 1000);
	}

	public void setMaxDistanceToShow(int distance) {

		try{

			Editor editor = preferences.edit();
			editor.putInt(MAX_DISTANCE, distance);
			editor.commit();

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Status message time parameter.
	 */
	public int getStatusMessageTime() {
		return preferences.getInt(STATUS_MESSAGE_TIME, 3000);
	}

	public void setStatusMessageTime(int time) {

		try{

			Editor editor = preferences.edit();
			editor.putInt(STATUS_MESSAGE_TIME, time);
			editor.commit();

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
