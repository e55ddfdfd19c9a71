/*
 * Adds to Place what the AR views need to draw a point of interest: abstract hooks for the icon,
 * textures, info panel, list item and click handling. It also keeps rendering state such as
 * texture indexes, a transformation, collision height and radar position. updateAngleAndDistance
 * recomputes the bearing on each call but replaces the distance only when its displayed text
 * changes, and only then marks both textures for rebuilding.
 */
package com.belsanex.arcore.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.utils.Utils;

import javax.microedition.khronos.opengles.GL10;

public abstract class Poi extends Place {
	private static final long serialVersionUID = 1L;
	protected int arrowTextureIndex = -1;
	protected int panelTextureIndex = -1;
	/**
	 * Set whenever the displayed distance changes. setUpdateTexture sets it together with
	 * updatePanelTexture.
	 */
	protected boolean updateTexture = true;
	// The panel texture's own flag, so rebuilding the arrow texture does not clear it.
	protected boolean updatePanelTexture = true;
	protected float[] transformation = null;

	protected int collisionHeight = 0;
	
	protected float radarX = 0;
	protected float radarY = 0;
	
	public abstract Drawable getIcon(Context ctx);

	public abstract void drawArrowTexture(GL10 gl, Context ctx);

	public abstract void drawPanelTexture(GL10 gl, Context ctx);

	/**
	 * a view for the detail view that will be shown after clicking a POI
	 * 
	 * @return a View
	 */
	public abstract View drawInfoPanel(Context ctx);

	/**
	 * a view for the list item
	 * 
	 * @return a View
	 */
	public View drawListItem(Context ctx) {
		// Passes a null convertView, so the implementation has no existing view to reuse.
		return drawListItem(ctx, null);
	}

	public abstract View drawListItem(Context ctx, View convertView);

	public abstract Drawable getInfoPanelBackground(Context ctx);

	public abstract Drawable getArrowBackground(Context ctx);

	public abstract Drawable getPanelBackground(Context ctx);

	public abstract Drawable getListItemBackground(Context ctx);

	public abstract void onClick(Activity act);

	public abstract boolean canBeShown();

	public boolean isSelected() {
		// True when the model's selected POI has the same id, ignoring case.
		return this.equals(ARCore.getCore().getModel().getSelectedPoi());
	}

	public int getArrowTextureIndex() {
		return arrowTextureIndex;
	}

	public void setArrowTextureIndex(int arrowTextureIndex) {
		this.arrowTextureIndex = arrowTextureIndex;
	}

	public int getPanelTextureIndex() {
		return panelTextureIndex;
	}

	public void setPanelTextureIndex(int panelTextureIndex) {
		this.panelTextureIndex = panelTextureIndex;
	}

	public boolean isUpdateTexture() {
		return updateTexture;
	}

	public void setUpdateTexture(boolean updateTexture) {
		this.updateTexture = updateTexture;
		this.updatePanelTexture = updateTexture;
	}

	public float[] getTransformation() {
		return transformation;
	}

	public void setTransformation(float[] transformation) {
		this.transformation = transformation;
	}

	public int getCollisionHeight() {
		return collisionHeight;
	}

	public void setCollisionHeight(int collisionHeight) {
		this.collisionHeight = collisionHeight;
	}

	public float getRadarX() {
		return radarX;
	}

	public void setRadarX(float radarX) {
		this.radarX = radarX;
	}

	public float getRadarY() {
		return radarY;
	}

	public void setRadarY(float radarY) {
		this.radarY = radarY;
	}

	@Override
	public void updateAngleAndDistance(Location loc) {
		float alpha;
		if (loc != null) {

			// Coordinate differences in degrees, user minus POI, treated as plane coordinates. z
			// is their length.
			double x = loc.getLongitude() - longitude;
			double y = loc.getLatitude() - latitude;
			double z = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

			double distan = Utils.getDistanceBetween(loc.getLatitude(), loc.getLongitude(), latitude, longitude);

			// Keeps the old distance when the new one formats to the same text, so textures are
			// not rebuilt for changes too small to display.
			if (!sameDistance(distan)) {
				distance = distan;
				updateTexture = true;
				updatePanelTexture = true;
			}

			// Quadrant cases give an angle in radians, which is then converted to degrees.
			// Example: a user at latitude 1, longitude 0 and a POI at 0, 0 give x = 0, y = 1, z =
			// 1. The second branch then yields PI + asin(1) = 3PI/2, that is 270 degrees. A user
			// and POI at the same point give 90 degrees.
			if (x == 0 && y == 0) {
				alpha = (float) Math.PI/2;
			} else if (x >= 0 && y >= 0) {
				alpha = (float) Math.PI + (float) Math.asin(Math.abs(y) / z);
			} else if (x < 0 && y >= 0) {
				alpha = (float) (3 * Math.PI / 2) + (float) Math.acos(Math.abs(y) / z);
			} else if (x < 0 && y < 0) {
				alpha = (float) Math.asin(Math.abs(y) / z);
			} else {// x >= 0 && y < 0
				alpha = (float) (Math.PI / 2) + (float) Math.acos(Math.abs(y) / z);
			}

			alpha = (float) Math.toDegrees(alpha);

			angle = alpha;

		} else {
			// With no location, distance becomes -1 and angle 0, and the texture flags are left
			// unchanged.
			distance = -1;
			angle = 0;
		}
	}
}
