/*
 * Image button whose picture can be turned a quarter turn to follow the side given by a
 * SensorManager constant.
 */
package com.belsanex.arcore.ar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.belsanex.arcore.utils.SensorManager;
import com.belsanex.arcore.utils.Utils;

public class GeoImageButton extends ImageButton {
	
	int orientation = SensorManager.TOP;
	
	public GeoImageButton(Context context) {
		 super(context);
	}
	
	public GeoImageButton(Context ctx, AttributeSet at) {
		super(ctx, at);
	}
	
	public void setOrientation(int textOrientation) {
		this.orientation = textOrientation;
		// RIGHT rotates by 90 and LEFT by -90; any other value leaves the image as it is. The
		// current drawable is rotated each time, not a kept original.
		switch(orientation) {
	    case SensorManager.RIGHT:
	    	setImageDrawable(Utils.rotateDrawable(getDrawable(), 90));
	    	break;
	    case SensorManager.LEFT:
	    	setImageDrawable(Utils.rotateDrawable(getDrawable(), -90));
	    	break;
	    }

		invalidate();
	}
}
