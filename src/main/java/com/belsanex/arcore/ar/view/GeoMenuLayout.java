/*
 * Menu of up to three rows, each an icon and a text found by fixed ids, which starts hidden.
 * toggle flips the open flag and, when opening, fills the rows through updateMenu before showing
 * itself. updateMenu asks the core's AR object, through onAndroidMenu, to supply the entries, so
 * they must be set on this layout during that call, with setItems or the list from getItems. Rows
 * are bound only while the item list is empty, so they are filled once.
 */
package com.belsanex.arcore.ar.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.R;
import com.belsanex.arcore.ar.CameraView;
import com.belsanex.arcore.utils.SensorManager;
import com.belsanex.arcore.utils.Utils;

import java.util.List;
import java.util.Vector;

public class GeoMenuLayout extends LinearLayout {
	protected boolean open = false;
	protected List<GeoMenuItem> items = new Vector<GeoMenuItem>();
	/**
	 * TOP selects the default branch when rows are filled, so icons keep their normal orientation.
	 */
	int textOrientation = SensorManager.TOP;
	
	Context context;

	public GeoMenuLayout(Context ctxt, AttributeSet attrs) {
		super(ctxt, attrs);
		context = ctxt;
		setVisibility(GONE);
	}

	public boolean isOpen() {
		return open;
	}

	public void toggle(Activity act, CameraView camera) {
		open = !open;
		if (open) {
			updateMenu(act, camera);
			// updateMenu may reset open to false when no items arrive; this second check then
			// keeps the layout hidden.
			if (open)
				setVisibility(VISIBLE);
		}
		else
			setVisibility(GONE);
	}

	public List<GeoMenuItem> getItems() {
		return items;
	}
	
	public void setItems(List<GeoMenuItem> items) {
		this.items = items;
	}
	
	public void updateMenu(Activity act, CameraView camera) {
		// Once items holds entries, every later call does nothing, so rows and orientation are
		// fixed after the first fill.
		if (items==null || items.size()==0) {
			ARCore.getCore().getAr().onAndroidMenu(this, act, camera);
			// Checked again because onAndroidMenu is expected to fill the list on this layout.
			if (items!=null && items.size()>0) {
				
				GeoMenuItem gmi;
				
				LinearLayout menu1 = (LinearLayout)findViewById(R.id.menu1);
				if (items!=null && items.size()>0) {
					gmi = items.get(0);
					menu1.setVisibility(VISIBLE);
					menu1.setOnClickListener(gmi.getClick());
					ImageView icon = (ImageView)findViewById(R.id.icon1);
					TextView text = (TextView)findViewById(R.id.text1);
					text.setText(gmi.getTitle());
					
				    // For RIGHT or LEFT the icon is rotated by ±90 and the text view is cast to
				    // GeoTextView, so text1 to text3 must be GeoTextViews in the layout; any other
				    // value sets the icon unrotated.
				    switch(textOrientation) {
				    case SensorManager.RIGHT:
						icon.setImageDrawable(Utils.rotateDrawable(act.getResources().getDrawable(gmi.getIcon()), 90));
				    	((GeoTextView)text).setTextOrientation(textOrientation);
				    	break;
				    case SensorManager.LEFT:
						icon.setImageDrawable(Utils.rotateDrawable(act.getResources().getDrawable(gmi.getIcon()), -90));
				    	((GeoTextView)text).setTextOrientation(textOrientation);
				    	break;
				    default:
				    	icon.setImageResource(gmi.getIcon());
				    }
				    
					
				}
				
			    
				// A row with no item is never made visible here, e.g. with two items menu3 keeps
				// the visibility set in the layout.
				LinearLayout menu2 = (LinearLayout)findViewById(R.id.menu2);
				if (items!=null && items.size()>1) {
					gmi = items.get(1);
					
					menu2.setVisibility(VISIBLE);
					menu2.setOnClickListener(gmi.getClick());
					ImageView icon = (ImageView)findViewById(R.id.icon2);
					TextView text = (TextView)findViewById(R.id.text2);
					text.setText(gmi.getTitle());
					
				    switch(textOrientation) {
				    case SensorManager.RIGHT:
						icon.setImageDrawable(Utils.rotateDrawable(act.getResources().getDrawable(gmi.getIcon()), 90));
				    	((GeoTextView)text).setTextOrientation(textOrientation);
				    	break;
				    case SensorManager.LEFT:
						icon.setImageDrawable(Utils.rotateDrawable(act.getResources().getDrawable(gmi.getIcon()), -90));
				    	((GeoTextView)text).setTextOrientation(textOrientation);
				    	break;
				    default:
				    	icon.setImageResource(gmi.getIcon());
				    }
				    
				}
				
			    
				if (items.size()>2) {
					LinearLayout menu3 = (LinearLayout)findViewById(R.id.menu3);
					gmi = items.get(2);
					menu3.setVisibility(VISIBLE);
					menu3.setOnClickListener(gmi.getClick());
					ImageView icon = (ImageView)findViewById(R.id.icon3);
					TextView text = (TextView)findViewById(R.id.text3);
					text.setText(gmi.getTitle());
					
				    switch(textOrientation) {
				    case SensorManager.RIGHT:
						icon.setImageDrawable(Utils.rotateDrawable(act.getResources().getDrawable(gmi.getIcon()), 90));
				    	((GeoTextView)text).setTextOrientation(textOrientation);
				    	break;
				    case SensorManager.LEFT:
						icon.setImageDrawable(Utils.rotateDrawable(act.getResources().getDrawable(gmi.getIcon()), -90));
				    	((GeoTextView)text).setTextOrientation(textOrientation);
				    	break;
				    default:
				    	icon.setImageResource(gmi.getIcon());
				    }
				    
				}
				
			} else {
				// With no entries the open flag is cleared, so the next toggle opens again and
				// retries the callback.
				open = false;
			}
			
		}
		
		
	}
	
	/**
	 * Only rows filled after this call are affected, so it must come before the first updateMenu.
	 */
	public void setTextOrientation(int textOrientation) {
		this.textOrientation = textOrientation;
	}

}
