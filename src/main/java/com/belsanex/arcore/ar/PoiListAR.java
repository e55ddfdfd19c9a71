package com.belsanex.arcore.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.model.GeoPoi;
import com.belsanex.arcore.model.Poi;
import com.belsanex.arcore.utils.SensorManager;

import java.util.List;
import java.util.Vector;

public class PoiListAR extends View {
	
	protected int width = 320;	
	protected int iconWidth = 32;
	
	protected int height = 160;
		
	protected List<GeoPoi> pois = new Vector<GeoPoi>();
	
	protected Location location;

	public PoiListAR(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The width is in density-independent units: 480 px at density 1.5 gives 320.
		width = (int)((float)ARCore.getCore().getConfiguration().getScreenWidth() / ARCore.getCore().getConfiguration().getScreenDensity());
	}
	
	public void setHeight(int h) {
		height = h;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Locked on the view, because setPois replaces the list itself.
		synchronized (this) {
			Drawable d;
			Poi poi;
			
			// The list is drawn while holding the lock, in reverse, so the first poi is painted
			// last and ends up on top.
			for (int i=pois.size()-1; i>=0; i--) {
				poi = pois.get(i);
				
				//Get the poi dimensions
				d = poi.getIcon(getContext());
				
				//Set the bounds
				d.setBounds(getBounds(poi));
				
				//draw the image
				d.draw(canvas);
			}
		}
		
		// Invalidating from onDraw schedules the next frame, so icons follow the sensors
		// continuously.
		invalidate();
	}
	
	public Rect getBounds(Poi poi) {
		float dif;
		
		// The horizontal pose uses getHazimuth; the vertical pose uses getAzimuth.
		if (SensorManager.isVertical() == false) {
			dif = (poi.getAngle() + SensorManager.getHazimuth()) % 360;
		} else {
			dif = (poi.getAngle() + SensorManager.getAzimuth()) % 360;
		}
		
		// The offset is wrapped into (−180, 180], so 45° of offset moves an icon half the width.
		// With width 320, an offset of 0 gives left 144 (centred), and 45 gives left 304.
		dif = 90 - dif;
		
		if (dif < 0) {
			dif += 360;		
		}
		
		if (dif > 180) {
			dif -= 360;
		}
		
		dif = dif / 45.0f;
		
		int left = (int)(width / 2 * dif + width / 2 - iconWidth / 2);
		int top = height / 2 - iconWidth / 2;
		
		return new Rect(left, top, left + iconWidth, top + iconWidth);
	}

	public void setPois(List<GeoPoi> pois) {
		synchronized (this) {
			this.pois = pois;
		}
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
