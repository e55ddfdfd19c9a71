package com.belsanex.arcore.ar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belsanex.arcore.utils.SensorManager;

public class GeoTextView extends TextView {
	
	int textOrientation = SensorManager.RIGHT;
	
	public GeoTextView(Context ctx, AttributeSet at) {
		super(ctx, at);
	}
	
	public void setTextOrientation(int textOrientation) {
		this.textOrientation = textOrientation;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		String text1 = "", text2 = "", text3 ="";
		
		Paint mPathPaint1 = new Paint();
		Rect bounds1 = new Rect();
		
		// Measures with a default Paint. The scale 1.35*(textSize/14) then estimates the drawn
		// length, e.g. bounds 100 at size 28 gives 1.35*100*2 = 270.
		mPathPaint1.getTextBounds(getText().toString(), 0, getText().toString().length(), bounds1);
		float textLength1 = bounds1.right;
		textLength1 = (float)(1.35*textLength1*(getTextSize()/14f));
		
		int height = getHeight();
	    int width = getWidth();
	    
	    int numTexts = 1;
	    // Over 70px splits the view into 3 columns, over 50px into 2. From here on, width is one
	    // column, e.g. 90 gives 30.
	    if (width > 70) {
	    	numTexts = 3;
	    	width = width / 3;
	    } else if (width > 50) {
	    	numTexts = 2;
	    	width = width / 2;
	    }

	    text1 = getText().toString();
		
		// Reserves 30px of the height. Text whose estimated length exceeds the rest breaks at the
		// first space lying at or past that length, when there is a column for another line.
		int computedHeight = height-30;
		if (numTexts > 1 && textLength1 > computedHeight) {
			// Average estimated length per character, used to place a space index along the path.
			double letterMetric = textLength1 / (getText().toString().length()*1.0);
			int firstBlank = getText().toString().indexOf(" ", 0);
			while (firstBlank != -1 && (firstBlank*letterMetric) < computedHeight)
				firstBlank = getText().toString().indexOf(" ", firstBlank + 1);
			// With no suitable space, the whole text stays on one line.
			if (firstBlank > -1) {
				text1 = getText().toString().substring(0, firstBlank);
				text2 = getText().toString().substring(firstBlank + 1);
			}
			
			
			// A third line appears only when the estimate exceeds twice the usable height and there
			// are three columns. The search runs within text2 from its start.
			if (numTexts > 2 && textLength1 > computedHeight*2) {
				int secondBlank = text2.indexOf(" ");
				while (secondBlank > -1 && (secondBlank*letterMetric) < computedHeight)
					secondBlank = text2.indexOf(" ", secondBlank + 1);
				if (secondBlank > -1) {
					text3 = text2.substring(secondBlank + 1);
					text2 = text2.substring(0, secondBlank);
				}
				
			}
		}

		

		
		// Create a path in which to draw the text.
		Path path = new Path();
		
		// Orientation 3 puts line 1 in the leftmost column, drawn bottom-up. Otherwise line 1 goes
		// in the rightmost column and later lines move left.
		switch(textOrientation) {
	    case SensorManager.LEFT:
			path.moveTo(width*3/4, height);
			path.rLineTo(0, -height);
	    	break;
			
	    default:
	    	path.moveTo(width*(numTexts-1)+width/4, 0);
	    	path.rLineTo(0, height);
		}

		Paint mPathPaint = new Paint();
		mPathPaint.setAntiAlias(true);
		mPathPaint.setColor(getCurrentTextColor());
		mPathPaint.setTextSize(getTextSize());
		mPathPaint.setTextAlign(Paint.Align.CENTER);
		
	    canvas.drawTextOnPath(text1, path, 0, 0, mPathPaint);
	    

	    if (!text2.equalsIgnoreCase("")) {
			// Create a path in which to draw the text.
			path = new Path();
			
			switch(textOrientation) {
		    case SensorManager.LEFT:
				path.moveTo(width*3/4+width, height);
				path.rLineTo(0, -height);
		    	break;
		    default:
		    	path.moveTo(width*(numTexts-2)+width/4, 0);
		    	path.rLineTo(0, height);
			}
	
			Paint mPathPaint2 = new Paint();
			mPathPaint2.setAntiAlias(true);
			mPathPaint2.setColor(getCurrentTextColor());
			mPathPaint2.setTextSize(getTextSize());
			mPathPaint2.setTextAlign(Paint.Align.CENTER);
	
		    canvas.drawTextOnPath(text2, path, 0, 0, mPathPaint2);
	    }
	    
	    if (!text3.equalsIgnoreCase("")) {
			// Create a path in which to draw the text.
			path = new Path();
			
			switch(textOrientation) {
		    case SensorManager.LEFT:
				path.moveTo(width*(numTexts-1)+width*3/4, height);
				path.rLineTo(0, -height);
		    	break;
		    default:
		    	path.moveTo(width/4, 0);
		    	path.rLineTo(0, height);
			}
			
	
			Paint mPathPaint3 = new Paint();
			mPathPaint3.setAntiAlias(true);
			mPathPaint3.setColor(getCurrentTextColor());
			mPathPaint3.setTextSize(getTextSize());
			mPathPaint3.setTextAlign(Paint.Align.CENTER);
	
		    canvas.drawTextOnPath(text3, path, 0, 0, mPathPaint3);
	    }
	    
	}
}
