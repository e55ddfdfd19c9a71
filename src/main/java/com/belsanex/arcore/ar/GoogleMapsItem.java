package com.belsanex.arcore.ar;

import android.graphics.drawable.Drawable;
import android.location.Location;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.model.GeoPoi;
import com.belsanex.arcore.model.Poi;
import com.belsanex.arcore.utils.Utils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Overlay holding a single marker, built either from a plain location or from a POI; focusing a
 * POI marker selects that POI.
 */
public class GoogleMapsItem extends ItemizedOverlay<OverlayItem> implements ItemizedOverlay.OnFocusChangeListener {

	protected ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	protected GeoPoi poi = null;
	protected GoogleMapsView owner;

	/**
	 * @param loc location of the item
	 * @param icon drawn in base of bottom center of drawable
	 */
	public GoogleMapsItem(Location loc,Drawable icon) {

		super(boundCenterBottom(icon));
		// No POI and no owner here, and no focus listener is registered.
		poi = null;
		// GeoPoint takes microdegrees, truncated by the int cast: 40.4168 becomes 40416800.
		if (loc != null) {
			final GeoPoint point = new GeoPoint((int)(loc.getLatitude()*1E6),(int)(loc.getLongitude()*1E6));
			OverlayItem overlay = new OverlayItem(point, "", "");
			addOverlay(overlay);
		} else {
			// Before the first fix the marker holds no point, but stays the map's last overlay.
			populate();
		}
	}
	
	/**
     * @param p POI, its icon is drawn in base of bottom center of drawable
     * @param map owner map view
     */
	public GoogleMapsItem(GeoPoi p,GoogleMapsView map) {

		super(boundCenterBottom(Utils.scaleDrawable(p.getIcon(map),30)));
		owner = map;
		poi = p;
		final GeoPoint point = new GeoPoint((int)(p.getLatitude()*1E6),(int)(p.getLongitude()*1E6));
		OverlayItem overlay = new OverlayItem(point, "", "");
		addOverlay(overlay);
		setOnFocusChangeListener(this);
	}

	protected void addOverlay(OverlayItem overlay) {

		mOverlays.add(overlay);
		// populate must follow each add so the overlay reads size and createItem again.
		populate();
    }

	@Override
    protected OverlayItem createItem(int i) {

		return mOverlays.get(i);
    }

	@Override
    public int size() {

		return mOverlays.size();
    }
	
	public Poi getPoi(){
		return poi;
	}
	
	public void setPoi(GeoPoi poi){
		this.poi = poi;
	}
	
	public void onFocusChanged(ItemizedOverlay itemizedOverlay, OverlayItem item) {
		// Focus on a marker with no POI is ignored.
		if (poi!=null){
			ARCore.getCore().getModel().setSelectedPoi(poi);
			owner.refreshList(false);
		}			
	}
}
