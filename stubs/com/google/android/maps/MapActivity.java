/*
 * Stand-in for the Google Maps add-on for Android (com.google.android.maps), which no package
 * registry serves. It holds only what this app calls. The activity that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
