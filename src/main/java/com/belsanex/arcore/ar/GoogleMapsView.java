/*
 * Shows the model's points of interest on a Google map, with buttons for satellite or map mode,
 * recentring on the user, switching to other views, and an information panel for the selected or
 * first poi. onCreate builds the UI, centres on the model's last location and starts a Programmer
 * that is given the handler, an OrientationListener and 250. It then starts two threads: one posts
 * an immediate refreshList, and the other waits on a latch handed to updateNearestPois before
 * reloading the pois and refreshing again. refreshList and redraw rebuild the overlay list, with
 * the own-location marker always appended last. OrientationListener reacts to orientation changes,
 * refetches or reorders pois after movement, releases a selection after the blocking time and
 * alternates the status message.
 */
package com.belsanex.arcore.ar;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.R;
import com.belsanex.arcore.ar.view.GeoMenuLayout;
import com.belsanex.arcore.model.GeoPoi;
import com.belsanex.arcore.model.ModelManager;
import com.belsanex.arcore.utils.Language;
import com.belsanex.arcore.utils.Programmer;
import com.belsanex.arcore.utils.SensorManager;
import com.belsanex.arcore.utils.Utils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Google Maps view
 * 
 */
public class GoogleMapsView extends MapActivity implements View.OnClickListener {
	/** Manager for menu layout */
	protected GeoMenuLayout androidLayout;
	/** Application handler */ 
	protected Handler handler;
	/** MapView */
	protected MapView map;
	/** Map points */
	protected List<Overlay> mapOverlays;
	/** Map controller */
	protected MapController mapController;
	
	/** Button satellite */
	protected Button satellite;
	/** Button maps */
	protected Button maps;
	
	/** Change view button 1 */
	protected Button v1;
	/** Change view button 2 */
	protected Button v2;
	/** Change view button 3 */
	protected Button v3;
	/** Change view button 4 */
	protected Button v4;
	/** Application menu */
	protected LinearLayout applicationMenu;
	
	/** Center accuracy circle button */
	protected Button center;
	/** Accuracy message */
	protected TextView message;
	/** Show the pois message */
    protected boolean showPoisMessage = true;
    /** Time of the last change of message */
    protected long messageTime = 0;
    
    /** Information panel */
	protected LinearLayout infoPanel;
	
	/** Task for heading changes */
	protected Programmer programmer;
	
	/** Last updated time */
	protected long blockingTime = 0;		
	/** Nearest pois */
	protected List<GeoPoi> pois = new Vector<GeoPoi>();
	/** Last updated location */
	protected Location updatedLocation;
	/** Last updated location from near pois */
	protected Location updatedLocationNear = null;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);	
		//Keep the screen on
		//Add FULLSCREEN flag
		Window mywindow = getWindow();
		// The window is kept on and full screen for as long as this activity is showing.
		mywindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mywindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Created on the UI thread inside onCreate, so runnables posted to it from the worker
		// threads run where views may be touched.
		handler = new Handler();
		
        setContentView(R.layout.maps);

        FrameLayout mainLayout = (FrameLayout) findViewById(R.id.main);
        map = (MapView) findViewById(R.id.map);
	    // The map's own zoom controls are taken here and moved into the actions layout further
	    // down.
	    ZoomControls mZoom = (ZoomControls) map.getZoomControls();
	    mapController = map.getController();
	    mapOverlays = map.getOverlays();
	    
	    /**** DRAWING MENU ITEMS ****/
    	LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
    		
    	//Drawing map buttons
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.maps_actions, null);
		
		// The actions layout is added before the menu layout, so the menu sits above it in the
		// frame.
		mainLayout.addView(ll);
		//Button menu
    	LinearLayout ll2 = (LinearLayout) inflater.inflate(R.layout.menu, null);
    	androidLayout = (GeoMenuLayout) ll2.findViewById(R.id.menu);
        
    	mainLayout.addView(ll2);
        
		satellite = (Button)ll.findViewById(R.id.satellite);
        int res = ARCore.getCore().getAr().getSatelliteImage();
        satellite.setBackgroundResource(res);
        satellite.setOnClickListener(this);
        satellite.setText(Language.getString("satellite"));
        
        maps = (Button)ll.findViewById(R.id.map);
        maps.setBackgroundResource(ARCore.getCore().getAr().getMapImage());
        maps.setOnClickListener(this);
        maps.setText(Language.getString("map"));
               
        // Only the button matching the current map mode gets its selected image; onClick keeps the
        // same pairing when the mode changes.
        if (map.isSatellite()) {
        	satellite.setBackgroundResource(ARCore.getCore().getAr().getSatelliteSelectedImage());
		} else {
			maps.setBackgroundResource(ARCore.getCore().getAr().getMapSelectedImage());
		}
        
        
        //Drawing center button
        center = (Button)ll.findViewById(R.id.center);
        center.setBackgroundResource(ARCore.getCore().getAr().getCenterImage());
        center.setOnClickListener(this);
        
        LinearLayout actions = (LinearLayout)ll.findViewById(R.id.actions);       
        actions.addView(mZoom);
        
        //Drawing change views buttons
        
        v1 = (Button)ll.findViewById(R.id.v1);
        v1.setOnClickListener(this);
        // Each change-view button is labelled by its index 0 to 3, and the same four calls are
        // repeated whenever the active view may have changed.
        ARCore.getCore().getAr().setChangeViewName(v1, 0, 0);
	
        v2 = (Button)ll.findViewById(R.id.v2);
        v2.setOnClickListener(this);
        ARCore.getCore().getAr().setChangeViewName(v2, 1, 0);
	
	v3 = (Button)ll.findViewById(R.id.v3);
	v3.setOnClickListener(this);
        ARCore.getCore().getAr().setChangeViewName(v3, 2, 0);
	
	v4 = (Button)ll.findViewById(R.id.v4);
	v4.setOnClickListener(this);
        ARCore.getCore().getAr().setChangeViewName(v4, 3, 0);
          
        //Drawing message
        message = (TextView) ll.findViewById(R.id.message);
        // Starts as loading; the orientation listener later alternates it between a poi count and
        // the GPS accuracy.
        message.setText(Language.getString("loading"));
        
        //Drawing application menu
        applicationMenu = (LinearLayout)ll.findViewById(R.id.menu);
        ARCore.getCore().getAr().drawApplicationMenu(applicationMenu, this, null, 0);
        
        //Drawing information panel
        infoPanel = (LinearLayout)ll.findViewById(R.id.infopanel);
        // Clicks on the panel go to onClick, which opens the selected poi or the first one.
        infoPanel.setOnClickListener(this);
    
        updatedLocation = ARCore.getCore().getModel().getLocation();
		// Left null so that, once pois exist and no refetch is due, the listener's first pass
		// takes the reorder branch.
		updatedLocationNear = null;
        if (updatedLocation != null) {
        	// Degrees are scaled to integer microdegrees, so a latitude of 40.5 becomes 40500000;
        	// the cast truncates toward zero.
        	mapController.animateTo(new GeoPoint((int)(updatedLocation.getLatitude() * 1E6), (int)(updatedLocation.getLongitude() * 1E6)));
        }
        mapController.setZoom(17);
        
        //Programmer task for heading changes
        OrientationListener ol = new OrientationListener(this);
        // onStop stops this task and onRestart builds a new one, so only one runs while the
        // activity is visible.
        programmer = new Programmer(handler, ol, 250);
        programmer.start();
        
        //Refresh the list with the pois already available
		Thread th = new Thread() {
	    	
	    	@Override
	    	public void run(){
				// The thread only posts the refresh, so the list is redrawn with the pois the
				// model already holds once the UI thread is free.
				handler.post(new Runnable(){
						@Override
						public void run() {
							refreshList(false);
						}
					});
	    	}
	    };
	    th.start();
		    
	    //Refresh the list again once the nearest pois are updated
	    final CountDownLatch latch = new CountDownLatch(1);
		// The latch starts at one, so this thread blocks until updateNearestPois, which receives
		// the same latch, counts it down.
		th = new Thread() {
		    	
		    @Override
		    public void run() {
		    	try {
					latch.await();
				} catch (InterruptedException e) {
					// On interruption the trace is printed and the refresh still goes ahead with
					// whatever pois the model has.
					e.printStackTrace();
				}
				pois = ARCore.getCore().getModel().getPoisToShow();
				// refreshList touches views, so it is posted to the handler rather than called
				// from this worker thread.
				handler.post(new Runnable() {
							@Override
							public void run() {
								refreshList(false);
							}
						});
			 }
		};
		    
		th.start();
		
		//Update nearest POI collection
		ARCore.getCore().getModel().updateNearestPois(this, latch);
	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map, so MapActivity is told none is displayed.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
		
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	public void onRestart()
	{
		super.onRestart();
		// onRestart is not called on the first start, so this does not duplicate the Programmer
		// created in onCreate.
		OrientationListener ol = new OrientationListener(this);
        programmer = new Programmer(handler, ol, 250);
        programmer.start();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		// Stops the periodic orientation and location checks while the activity is not visible.
		programmer.stop();
	}
	
	/**
	 * Refresh information for pois, top information panel and map information
	 */
	protected void refreshList(boolean onlyLocation)
	{
		// With onlyLocation true the poi list and its overlays are kept and only the own-location
		// marker is replaced.
		if (!onlyLocation){
			pois = ARCore.getCore().getModel().getPoisToShow();
		}
		
		redraw(onlyLocation);
		
		if (!onlyLocation){
			// The selected poi stays in the panel only while it is still in the shown list;
			// stamping blockingTime starts the timer after which the listener releases the
			// selection.
			if (ARCore.getCore().getModel().getSelectedPoi() != null && pois.contains(ARCore.getCore().getModel().getSelectedPoi())){
				View v = ARCore.getCore().getModel().getSelectedPoi().drawInfoPanel(this);
				infoPanel.removeAllViews();
				infoPanel.addView(v);
				blockingTime = new Date().getTime();
			}else{
				//Drawing information panel
		        if (pois.size() > 0){
		        	// Otherwise any selection is cleared and the first poi is shown; with an empty
		        	// list the panel keeps its previous content.
		        	ARCore.getCore().getModel().setSelectedPoi(null);
		        	View v = pois.get(0).drawInfoPanel(this);
					infoPanel.removeAllViews();
			        infoPanel.addView(v);
		        }
			}
		}
		
		// Forces the map to repaint the rebuilt overlays.
		map.invalidate();
	}
		
	
	/**
	 * Redraw the map information
	 * @param onlyLocation Only location is redrawed
	 */
	protected void redraw(boolean onlyLocation)
	{
		if (!onlyLocation){
			mapOverlays.clear();
		    
			if (pois != null && pois.size() > 0){
				// Items are added in reverse, so the first poi is added last among the pois and is
				// drawn after the others.
				for(int i=pois.size() - 1; i>=0; i--){ 
					GoogleMapsItem m = new GoogleMapsItem(pois.get(i), GoogleMapsView.this);
					mapOverlays.add(m);
				}
			}
		}else{
			if (mapOverlays.size() > 0){
				// The last overlay is always the own-location marker appended below, so removing
				// it replaces only that marker without rebuilding the poi items.
				mapOverlays.remove(mapOverlays.get(mapOverlays.size()-1));
			}
		}
		
		//My location
		GoogleMapsItem mPos = new GoogleMapsItem(ARCore.getCore().getModel().getLocation(), getResources().getDrawable(ARCore.getCore().getAr().getMyLocationImage()));
		// Appended last on both paths, which keeps the marker at the end of the list for the
		// onlyLocation case.
		mapOverlays.add(mPos);
	}
	
	public void onClick(View v) {
		if (v == infoPanel) {
			//Select the nearest poi
			if (ARCore.getCore().getModel().getSelectedPoi() != null && pois.contains(ARCore.getCore().getModel().getSelectedPoi())){
				// If the selection is still listed it is opened; otherwise the first poi becomes
				// the selection and is opened, and with no pois nothing happens.
				ARCore.getCore().getModel().getSelectedPoi().onClick(this);
		    }else if (pois != null && pois.size() > 0){
		    	ARCore.getCore().getModel().setSelectedPoi(pois.get(0));
		    	ARCore.getCore().getModel().getSelectedPoi().onClick(this);
		    }
		} else if (v == satellite) { 
			//Satellite button
			if (map.isSatellite() == false){
				// The switch only happens when the mode actually changes, and the two button
				// images are swapped to match.
				map.setSatellite(true);
				//Set drawables
				maps.setBackgroundResource(ARCore.getCore().getAr().getMapImage());
				satellite.setBackgroundResource(ARCore.getCore().getAr().getSatelliteSelectedImage());
			} 
			
		} else if (v == maps) { 
			//Map button
			if (map.isSatellite()){
				map.setSatellite(false);
				//Set drawables
				maps.setBackgroundResource(ARCore.getCore().getAr().getMapSelectedImage());
				satellite.setBackgroundResource(ARCore.getCore().getAr().getSatelliteImage());
			} 
			
		} else if (v == center) { 
			//Center button
			Location l = ARCore.getLocation();
			// Uses the static ARCore location rather than the model's, and does nothing until a
			// location exists.
			if (l != null)
				mapController.animateTo(new GeoPoint((int)(l.getLatitude() * 1E6), (int)(l.getLongitude() * 1E6)));
			
		}  else if (v == v1){
			// A true result means the next view replaces this one, so the activity finishes;
			// otherwise only the button labels are refreshed.
			boolean end = ARCore.getCore().getAr().startNextView(0, null, this);
			if (end == true){
				finish();
			}else{
				//Checking change view button
				updateChangeViewButtons();	
			}			
		}else if (v == v2){
			boolean end = ARCore.getCore().getAr().startNextView(1, null, this);
			if (end == true){
				finish();
			}else{
				//Checking change view button
				updateChangeViewButtons();	
			}			
		}else if (v == v3){
			boolean end = ARCore.getCore().getAr().startNextView(2, null, this);
			if (end == true){
				finish();
			}else{
				//Checking change view button
				updateChangeViewButtons();	
			}			
		}else if (v == v4){
			boolean end = ARCore.getCore().getAr().startNextView(3, null, this);
			if (end == true){
				finish();
			}else{
				//Checking change view button
				updateChangeViewButtons();	
			}			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open menu; next onExitAR may consume it; otherwise the default
			// back handling runs.
			if (androidLayout.isOpen()){
				androidLayout.toggle(this, null);
				return true;
			}else{
				if (ARCore.getCore().getAr().onExitAR(this, null))
					return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key toggles the slide-in menu in both directions.
			androidLayout.toggle(this, null);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public void updateChangeViewButtons(){
		// Posting lets this be called from any thread while the buttons are still updated on the
		// UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ARCore.getCore().getAr().setChangeViewName(v1, 0, 0);
				ARCore.getCore().getAr().setChangeViewName(v2, 1, 0);
				ARCore.getCore().getAr().setChangeViewName(v3, 2, 0);
				ARCore.getCore().getAr().setChangeViewName(v4, 3, 0);
			}
		});
	}
	
	/*
	 * Orientation listener
	 * */
	private class OrientationListener implements Runnable {

		/**
		 * Used to build the information panel view in the blocking-time branch.
		 */
		Context context;
		
		public OrientationListener(Context c) {
			context = c;
		}
		
		public void run() {
			
			//Checking change orientation
			if (SensorManager.isVerticalChanged()) {
				// An orientation change takes priority, and the location checks are skipped for
				// that pass.
				boolean end = ARCore.getCore().getAr().changeOrientation(SensorManager.isVertical(), GoogleMapsView.this);
				
				// The flag is cleared after handling so the next pass does not repeat the change.
				SensorManager.setVerticalChanged(false);
				
				if (end == true){
					finish();
				}else{
					//Checking change view button
					ARCore.getCore().getAr().setChangeViewName(v1, 0, 0);
					ARCore.getCore().getAr().setChangeViewName(v2, 1, 0);
					ARCore.getCore().getAr().setChangeViewName(v3, 2, 0);
					ARCore.getCore().getAr().setChangeViewName(v4, 3, 0);
				}	
			}
			//Checking location changes
			else {
				// A refetch is due when there are no pois, no reference location, or the user
				// moved further than the update distance from updatedLocation; with an update
				// distance of 100 and a move of 150, in getDistanceBetween's units, a refetch
				// starts.
				Location location = ARCore.getCore().getModel().getLocation();
				//Checking the distance with the last update list
				if(pois.size() == 0 || updatedLocation == null || Utils.getDistanceBetween(updatedLocation.getLatitude(), updatedLocation.getLongitude(), location.getLatitude(), location.getLongitude()) > ARCore.getCore().getConfiguration().getUpdateDistance()) {
					// Skipped while the model is already loading, and updatedLocation stays
					// unchanged so a later pass retries.
					if (!ARCore.getCore().getModel().isLoadingPois()){
						//Update the location near for checking in next pass
						updatedLocation = location;
						// Both references move here, so the reorder branch waits until the user
						// leaves this point by the reorder distance.
						updatedLocationNear = location;
						
						//Update all nearest screens
						final CountDownLatch latch = new CountDownLatch(1);
						// Same latch pattern as in onCreate: the thread waits for
						// updateNearestPois to release it, then posts a refresh.
						Thread th = new Thread() {
							
					    	@Override
					    	public void run(){
					    		try {
									latch.await();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
					    		pois = ARCore.getCore().getModel().getPoisToShow();
								handler.post(new Runnable() {
										@Override
										public void run() {
											refreshList(false);
										}
									});
					    	}
					    };
					    th.start();
					    
						//Updating pois
						ARCore.getCore().getModel().updateNearestPois(GoogleMapsView.this, latch);
					}
				}
				//Checking the distance with the last nearest screen list
				else if (updatedLocationNear == null || Utils.getDistanceBetween(updatedLocationNear.getLatitude(), updatedLocationNear.getLongitude(), location.getLatitude(), location.getLongitude()) > ARCore.getCore().getConfiguration().getReorderDistance()){
					// Reordering only recomputes angle and distance of the already loaded pois for
					// the new location, without fetching.
					updatedLocationNear = location;
					ModelManager.updatePoisAngleAndDistance(ARCore.getCore().getModel().getNearestPois(), location);
					pois = ARCore.getCore().getModel().getPoisToShow();
					
					refreshList(false);
				}
				//check blocking time
				else if (blockingTime > 0 && pois != null && pois.size() > 0 && new Date().getTime() - blockingTime > ARCore.getCore().getConfiguration().getBlockingTime()){
					// Reached when a selection time is set and older than the blocking time in
					// milliseconds; with 10000, a selection shown at time zero is released on the
					// first pass after ten seconds, and restamping repeats this every period.
					if (ARCore.getCore().getModel().getSelectedPoi() != null){
						ARCore.getCore().getModel().getSelectedPoi().setUpdateTexture(true);
					}
					
					ARCore.getCore().getModel().setSelectedPoi(null);
					blockingTime = new Date().getTime();
					
					//Show the nearest poi in the information panel
					GeoPoi poi = pois.get(0);
					
					// The panel is built with the stored context and shows the first poi once the
					// selection is released.
					View v = poi.drawInfoPanel(context);
					infoPanel.removeAllViews();
			        infoPanel.addView(v);
					
			        refreshList(false);
				}
	        
				//Checking if is the time to change the status message
	        	if (messageTime == 0 || (new Date().getTime() - messageTime > ARCore.getCore().getConfiguration().getStatusMessageTime())){
	        		//Set another screens found
	        		messageTime = (new Date()).getTime();
	        		// messageTime of zero makes the first pass switch at once, and because the
	        		// flag starts true that first switch shows the accuracy text.
	        		showPoisMessage = !showPoisMessage;
	        		//if need to show the screen found messages
	        		if (showPoisMessage){ 
		        		// While pois are loading the count would be stale, so the loading text is
		        		// shown instead.
		        		if (!ARCore.getCore().getModel().isLoadingPois()) {
	        		    	message.setText(pois.size() + " " + Language.getString("pois_found"));	
		        		} else {
		        			message.setText(Language.getString("loading"));
		        		}
	        		} else {
	        			
	        			// Before the first fix there is no accuracy to show.
	        			if (location != null)
	        				message.setText(Language.getString("gps_error") + Utils.getDistanceToString(location.getAccuracy()));
	        		}
	        	}
			}
		
		}
	}
}
