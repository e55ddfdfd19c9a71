/*
 * Picks which AR screen to show and launches it as an activity: a view id is read from one of two
 * tables, chosen by device orientation, at the index selectedOrder. startNextView and
 * changeOrientation compare the view before and after a change. They start a new activity only
 * when moving into or out of the map or POI list, so the camera-based views (panel, arrow, radar)
 * share one activity. The same tables drive the labels and backgrounds of the view-switch buttons,
 * and the class also stacks overlapping POIs by angle and hands out the drawable ids used across
 * the AR screens.
 */
package com.belsanex.arcore.ar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.R;
import com.belsanex.arcore.ar.view.GeoMenuLayout;
import com.belsanex.arcore.model.GeoPoi;
import com.belsanex.arcore.model.Poi;
import com.belsanex.arcore.utils.Language;
import com.belsanex.arcore.utils.SensorManager;
import com.belsanex.arcore.utils.Utils;

import java.util.List;

public class ARManager {
	/**
	 * View ids held by the tables below; the numbers also form the keys "view<id>" for names and
	 * "v<id>button..." for button drawables.
	 */
	public static final int FLOATING_PANEL = 1;
	public static final int POI_LIST = 2;
	public static final int FLOATING_ARROW=3;
	public static final int RADAR = 4;
	public static final int MAP = 5;

	// index of the selected view
	protected int selectedOrder = 0;

	// ar views available
	protected int viewsNum = 4;
	/**
	 * Both tables are indexed by selectedOrder, and viewsNum must match their length:
	 * getNextViewId checks against it, while getActiveView indexes directly. The vertical table
	 * repeats FLOATING_PANEL at 0 and 1, and setChangeViewName hides one of the two matching
	 * buttons.
	 */
	protected int verticalViews[]={FLOATING_PANEL,FLOATING_PANEL,MAP,POI_LIST};
	protected int horizontalViews[]={FLOATING_ARROW,RADAR,MAP,POI_LIST};
		

	// Images
	protected int buttonImage = R.drawable.button;
	/**
	 * Each image field holds a drawable resource id, and the getters below return them unchanged.
	 */
	protected int buttonImageRight = R.drawable.button_right;
	protected int buttonImageLeft = R.drawable.button_left;
	protected int centerImage = R.drawable.center;
	protected int mapImage = R.drawable.map;
	protected int mapSelectedImage = R.drawable.map2;
	protected int satelliteImage = R.drawable.satellite;
	protected int satelliteSelectedImage = R.drawable.satellite2;
	protected int myLocationImage = R.drawable.person;
	protected int selectedIcon = R.drawable.selected_icon;
	protected int noSelectedIcon = R.drawable.noselected_icon;
	protected int panelBackground = R.drawable.panel_background;
	protected int arrowBackground = R.drawable.arrow_background;
	protected int infoPanelBackground = R.drawable.infopanel_background;
	protected int listItemBackground = R.drawable.listitem_background;
	protected int selectedListItemBackground = R.drawable.listitem_selected_background;
	protected int radarImage = R.drawable.radar;

	// Activity classes
	protected Class<? extends Object> googleMapsViewCall = GoogleMapsView.class;
	/**
	 * Activities launched by startView; the Eclair variant is chosen on API level 7 and above.
	 */
	protected Class<? extends Object> aRViewCall = ARView.class;
	protected Class<? extends Object> aRViewCallEclair = ARViewEclair.class;
	protected Class<? extends Object> poiListViewCall = PoiListView.class;

	// //////////////
	// Constructor
	// //////////////

	public ARManager() {
	}

	/**
	 * Launches the activity for the view at selectedOrder in the given orientation. Any id other
	 * than POI_LIST and MAP, such as FLOATING_PANEL, FLOATING_ARROW or RADAR, falls to the default
	 * branch and opens the camera AR activity.
	 */
	public void startView(boolean isVertical, Context context) {
		int idView = getActiveView(isVertical);
		switch (idView) {
		case POI_LIST:
			context.startActivity(new Intent(context, poiListViewCall));
			break;
		case MAP:
			context.startActivity(new Intent(context, googleMapsViewCall));
			break;
		default:
			// Build.VERSION.SDK is the API level as a string, so it is parsed before the
			// comparison.
			if (Integer.parseInt(Build.VERSION.SDK) >= 7) {
				context.startActivity(new Intent(context, aRViewCallEclair));
			} else {
				context.startActivity(new Intent(context, aRViewCall));
			}
			break;
		}
	}

	public void startView(Context context) {
		boolean isVertical = SensorManager.isVertical();
		startView(isVertical, context);
	}

	/**
	 * The old view is read before selectedOrder is overwritten, so the order of these lines
	 * matters; isVerticalOld equals isVertical, so only the index changes. selectedOrder is stored
	 * even when false is returned. Example, vertical: moving from 0 to 1 keeps FLOATING_PANEL and
	 * returns false; moving from 0 to 2 enters MAP, stops the camera, starts the map activity and
	 * returns true.
	 */
	public boolean startNextView(boolean isVertical, int selectedOrder, CameraView cameraView, Context context) {
		boolean isVerticalOld = isVertical;
		int idViewOld = getActiveView(isVerticalOld);
		this.selectedOrder = selectedOrder;
		int idViewNew = getActiveView(isVertical);
		// Three cases start a new activity: leaving MAP, leaving POI_LIST, or moving from a camera
		// view into either; each stops the camera first when one is given.
		if ((idViewOld == MAP && idViewNew != MAP)) {
			if (cameraView != null) {
				cameraView.stopCamera();
			}
			startView(isVertical, context);
			return true;
		} else if (idViewOld == POI_LIST && idViewNew != POI_LIST) {
			if (cameraView != null) {
				cameraView.stopCamera();
			}
			startView(isVertical, context);
			return true;
		} else if (idViewOld != POI_LIST && idViewOld != MAP
				&& (idViewNew == POI_LIST || idViewNew == MAP)) {
			if (cameraView != null) {
				cameraView.stopCamera();
			}
			startView(isVertical, context);
			return true;
		}
		return false;
	}

	/**
	 * Builds the Language key from the view id, e.g. index 2 while vertical gives "view5"; an
	 * out-of-range index gives "view-1".
	 */
	public String getNextViewName(int selectedOrder) {
		return Language.getString("view" + getNextViewId(selectedOrder));
	}

	/**
	 * Orientation is read from SensorManager here, not passed in, so it may differ from the one
	 * the caller used. Indexes outside 0..viewsNum-1 return -1.
	 */
	public int getNextViewId(int selected) {
		if (selected >= viewsNum || selected < 0) {
			return -1;
		}
		boolean isVertical = SensorManager.isVertical();
		if (isVertical) {
			return verticalViews[selected];
		} else {
			return horizontalViews[selected];
		}
	}

	public void setChangeViewName(final Button changeView,
			int selectionOrderView, int screenPosition) {
		String viewName = getNextViewName(selectionOrderView);
		String viewNamePrevious = getNextViewName(selectionOrderView-1);
		String viewNameNext = getNextViewName(selectionOrderView+1);
		
		// Hides a button whose name is empty or repeats a neighbour's. Trace, vertical,
		// selectedOrder 0: button 1 matches button 0 and is not selected, so it is hidden. With
		// selectedOrder 1, button 0 matches button 1 and the selection equals 0+1, so button 0 is
		// hidden instead.
		if (viewName.equalsIgnoreCase("") || ( viewName.equalsIgnoreCase( viewNamePrevious ) && this.selectedOrder != selectionOrderView ) || ( viewName.equalsIgnoreCase( viewNameNext ) && this.selectedOrder==selectionOrderView+1 ) ) {
			changeView.setVisibility(View.GONE);
		} else {
			changeView.setVisibility(View.VISIBLE);
			changeView.setText(viewName);
			// The background comes from the manager held by ARCore, which may be a different
			// instance from this one.
			changeView.setBackgroundResource(ARCore.getCore().getAr().getFinalButtonImage(screenPosition, selectionOrderView));
			if (selectionOrderView == this.selectedOrder) {
				// Opaque blue text marks the selected view; the others are black.
				changeView.setTextColor(0xff3389c5);
			} else {
				changeView.setTextColor(Color.BLACK);
			}
		}
	}

	public boolean startNextView(int selectedOrder, CameraView cameraView, Context context) {
		boolean isVertical = SensorManager.isVertical();
		return startNextView(isVertical, selectedOrder, cameraView, context);
	}

	/**
	 * The previous orientation is taken as the opposite of isVertical at the same selectedOrder,
	 * and the camera is not stopped here. With the default tables each index maps to the same
	 * family in both orientations, so this returns false unless the tables are changed.
	 */
	public boolean changeOrientation(boolean isVertical, Context context) {
		boolean isVerticalOld = !isVertical;
		int idViewOld = getActiveView(isVerticalOld);
		int idViewNew = getActiveView(isVertical);
		if ((idViewOld == MAP && idViewNew != MAP)) {
			startView(isVertical, context);
			return true;
		} else if (idViewOld == POI_LIST && idViewNew != POI_LIST) {
			startView(isVertical, context);
			return true;
		} else if (idViewOld != POI_LIST && idViewOld != MAP
				&& (idViewNew == POI_LIST || idViewNew == MAP)) {
			startView(isVertical, context);
			return true;
		}
		return false;
	}

	/**
	 * Draws nothing, and onExitAR and onAndroidMenu below only return false; all three ignore
	 * their arguments.
	 */
	public void drawApplicationMenu(LinearLayout layout, Activity aRView, CameraView cameraView, int mode) {
	}

	public boolean onExitAR(Activity aRView, CameraView cameraView) {
		return false;
	}

	/**
	 * Indexes the table without a bounds check, so a selectedOrder outside the table length throws
	 * ArrayIndexOutOfBoundsException; the initial -1 is always overwritten.
	 */
	public int getActiveView(boolean isVertical) {
		int activeView = -1;
		if (isVertical) {
			activeView = verticalViews[selectedOrder];
		} else {
			activeView = horizontalViews[selectedOrder];
		}
		return activeView;
	}

	/**
	 * Set the collisionHeight to avoid collisions between POIs
	 * 
	 * @param AROrderedPoiList
	 *            ordered POI list according to the angle
	 * @param maximumAngle
	 *            higher angle to collide
	 */
	public static void updateCollisionHeight(
			List<GeoPoi> AROrderedPoiList,
			int maximumAngle) {
		// Check AROrderedPoiList not null
		if (AROrderedPoiList == null || AROrderedPoiList.size() <= 0) {
			// An empty or null list is left as it is.
			return;
		}
		// The first POI has nothing before it, so it is not raised
		AROrderedPoiList.get(0).setCollisionHeight(0);
		// Calculate the collisionHeight
		for (int i = 1; i < AROrderedPoiList.size(); i++) {
			// Each POI is raised one level above the highest earlier POI within maximumAngle, so
			// list order decides which POI stacks on which. The 360 - maximumAngle test treats
			// angles near both ends of the circle as close. Example, maximumAngle 10, angles 5,
			// 12, 358: heights 0, then 1 (12 is 7 from 5), then 1 (358 is 353 from 5, counted as
			// close, but 346 from 12, not close).
			Poi poi1 = AROrderedPoiList.get(i);
			// Starts at -1 so a POI with no close earlier POI gets height 0.
			int maxPoiCollisionHeight = -1;
			// Calculate the collisionHeight according to the previous POIs
			for (int j = 0; j < i; j++) {
				Poi poi2 = AROrderedPoiList.get(j);
				float angle = poi1.getAngle() - poi2.getAngle();
				if ((Math.abs(angle) <= maximumAngle)
						|| (Math.abs(angle) >= (360 - maximumAngle))) {
					if (poi2.getCollisionHeight() > maxPoiCollisionHeight) {
						maxPoiCollisionHeight = poi2.getCollisionHeight();
					}
				}
			}
			// Set the collisionHeight according to the maximum collisionHeight
			// of previous POIS
			poi1.setCollisionHeight(maxPoiCollisionHeight + 1);
		}
	}

	public boolean onAndroidMenu(GeoMenuLayout geoMenuLayout, Activity aRView, CameraView cameraView) {
		return false;
	}

	// Getters

	public int getRadarImage() {
		return radarImage;
	}

	public int getButtonImage() {
		return buttonImage;
	}

	public int getCenterImage() {
		return centerImage;
	}

	public int getMapImage() {
		return mapImage;
	}

	public int getMapSelectedImage() {
		return mapSelectedImage;
	}

	public int getSatelliteImage() {
		return satelliteImage;
	}

	public int getSatelliteSelectedImage() {
		return satelliteSelectedImage;
	}

	public int getMyLocationImage() {
		return myLocationImage;
	}

	public int getSelectedIcon() {
		return selectedIcon;
	}

	public int getNoSelectedIcon() {
		return noSelectedIcon;
	}

	public int getPanelBackground() 
	{
		return panelBackground;
	}

	public int getArrowBackground() {
		return arrowBackground;
	}

	public int getInfoPanelBackground() {
		return infoPanelBackground;
	}

	public int getListItemBackground() {
		return listItemBackground;
	}

	public int getSelectedListItemBackground() {
		return selectedListItemBackground;
	}

	public int getButtonImageRight() {
		return buttonImageRight;
	}

	public int getButtonImageLeft() {
		return buttonImageLeft;
	}
	
	/**
	 * Builds a drawable name from the view id, the screen side and whether order is the selected
	 * index. For example, order 2 while vertical, not selected, on the RIGHT gives
	 * "v5button_right". Any screen position other than RIGHT or LEFT uses the name with no side.
	 */
	public int getFinalButtonImage(int screenPosition,int order)
	{

		int view=getNextViewId(order);
		switch (screenPosition) {
			case SensorManager.RIGHT:
				if (order==selectedOrder)
					return Utils.getResourceIdentifier("v"+view+"button_right_selected", "drawable");
				else
					return Utils.getResourceIdentifier("v"+view+"button_right", "drawable");
			case SensorManager.LEFT:
				if (order==selectedOrder)
					return Utils.getResourceIdentifier("v"+view+"button_left_selected", "drawable");
				else
					return Utils.getResourceIdentifier("v"+view+"button_left", "drawable");
			default:
				if (order==selectedOrder)
					return Utils.getResourceIdentifier("v"+view+"button_selected", "drawable");
				else
					return Utils.getResourceIdentifier("v"+view+"button", "drawable");
		}
		
	}
	
	/**
	 * Implement if the native activity GeoARView works with another implementation of 
	 * the method onDrawFrame
	 */
	public ARRenderer getRenderer(ARView aRView)
	{
		// A new renderer is built on each call.
		return new ARRenderer(aRView);
	}

	/**
	 * Start the AR corresponding view
	 */
	public void startAR(Context context) {
		// Uses the orientation that SensorManager reports at call time.
		startView(context);
	}

}
