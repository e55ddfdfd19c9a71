/*
 * Draws a button's label turned a quarter turn by laying it along a vertical path instead of the
 * usual baseline. setTextOrientation stores the side and invalidates, so onDraw runs again with
 * the new path.
 */
package com.belsanex.arcore.ar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.Button;

import com.belsanex.arcore.utils.SensorManager;

public class GeoButton extends Button {
	
	int textOrientation = SensorManager.RIGHT;
	
	public GeoButton(Context ctx, AttributeSet at) {
		super(ctx, at);
	}
	
	public void setTextOrientation(int textOrientation) {
		this.textOrientation = textOrientation;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {

	    int width = getWidth();
	    int height = getHeight();

	    // Create a path in which to draw the text.
	    Path path = new Path();
	    // LEFT runs the path upward from the bottom, 5 px inside the right edge, so text reads
	    // bottom to top; any other value runs downward 5 px inside the left edge.
	    switch(textOrientation) {
	    case SensorManager.LEFT:
			path.moveTo(width - 5, height);
			path.rLineTo(0, -height);
	    	break;

	    default:
	    	path.moveTo(5, 0);
	    	path.rLineTo(0, height);
	    }
    	
		Paint mPathPaint = new Paint();
		mPathPaint.setAntiAlias(true);
		mPathPaint.setColor(getCurrentTextColor());
		mPathPaint.setTextSize(getTextSize());
		// Centre alignment with zero offset puts the text's midpoint at the path's midpoint, e.g.
		// 50 px down a 100 px tall button.
		mPathPaint.setTextAlign(Paint.Align.CENTER);

	    canvas.drawTextOnPath(getText().toString(), path, 0, 0, mPathPaint);
	}
}
