/*
 * Hosts the AR screen as an Activity, layering a renderer surface, a camera preview and a frame of
 * inflated overlay layouts chosen by device orientation. onCreate only sets window flags and
 * creates the Handler; onResume builds the views and calls loadLayout, whose posted runnable adds
 * the layouts and calls setVariables to bind the widget fields. The public draw and update methods
 * post their work through the same Handler, so they can be called from any thread and run in order
 * after a pending layout load. Button and info panel clicks are handed to the ARCore AR
 * controller, which decides whether to switch views or leave this activity.
 */
package com.belsanex.arcore.ar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.R;
import com.belsanex.arcore.ar.view.GeoButton;
import com.belsanex.arcore.ar.view.GeoMenuLayout;
import com.belsanex.arcore.ar.view.GeoTextView;
import com.belsanex.arcore.model.GeoPoi;
import com.belsanex.arcore.utils.SensorManager;

import java.util.List;

public class ARView extends Activity implements View.OnClickListener{	
	protected CameraView camera;
	protected ARRenderer renderer;
	protected Handler handler;		
	protected LinearLayout infoPanel;	
	protected Radar miniRadar;
	protected Radar radar;
	protected TextView message;
	protected Button v1;
	protected Button v2;
	protected Button v3;
	protected Button v4;	
	protected GeoMenuLayout androidLayout;
	protected LinearLayout applicationMenu;
	protected LayoutInflater inflater = null;
	protected FrameLayout frame = null;	
	protected int yMovement = 61;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set fullscreen, keep screen on
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		handler = new Handler();	
		DisplayMetrics dm = new DisplayMetrics();
		// The window service is taken from the core's application context, not from this activity.
		WindowManager wm = (WindowManager)ARCore.getCore().getAppContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
		// Logs the real display metrics next to the core configuration's width, height and density
		// so the two can be compared.
		Log.e("SIZE SCREEN",dm.widthPixels+" -- "+dm.heightPixels+" -- "+dm.density);
		Log.e("SIZE CORE",ARCore.getCore().getConfiguration().getScreenWidth()+" -- "+ARCore.getCore().getConfiguration().getScreenHeight()+" -- "+ARCore.getCore().getConfiguration().getScreenDensity());
	}	

	/**
	 * Binds the widget fields to a freshly inflated actions layout; the radars start hidden until
	 * drawRadar shows them.
	 */
	protected void setVariables(LinearLayout ll,int orientation){
		miniRadar = (Radar) ll.findViewById(R.id.miniradar);
		miniRadar.setVisibility(View.GONE);
		miniRadar.setOrientation(orientation);
		radar = (Radar) ll.findViewById(R.id.radar);
		radar.setVisibility(View.GONE);
		radar.setBig();
		message	= (TextView) ll.findViewById(R.id.message);
		v1 = (Button) ll.findViewById(R.id.v1);
		v1.setOnClickListener(this);
		// Each of the four buttons gets a label from the controller for its index, 0 to 3, which
		// matches the index onClick passes to startNextView.
		ARCore.getCore().getAr().setChangeViewName(v1, 0, orientation);
		v2 = (Button) ll.findViewById(R.id.v2);
		v2.setOnClickListener(this);
		ARCore.getCore().getAr().setChangeViewName(v2, 1, orientation);
		v3 = (Button) ll.findViewById(R.id.v3);
		v3.setOnClickListener(this);
		ARCore.getCore().getAr().setChangeViewName(v3, 2, orientation);
		v4 = (Button) ll.findViewById(R.id.v4);
		v4.setOnClickListener(this);
		ARCore.getCore().getAr().setChangeViewName(v4, 3, orientation);

		// For LEFT and RIGHT these casts require the side layouts to declare the message and
		// buttons as GeoTextView and GeoButton, or a ClassCastException is thrown.
		if (orientation == SensorManager.LEFT || orientation == SensorManager.RIGHT){
			((GeoTextView) message).setTextOrientation(orientation);
			((GeoButton) v1).setTextOrientation(orientation);
			((GeoButton) v2).setTextOrientation(orientation);
			((GeoButton) v3).setTextOrientation(orientation);
			((GeoButton) v4).setTextOrientation(orientation);
		}
		infoPanel = (LinearLayout) ll.findViewById(R.id.infopanel);
		infoPanel.setOnClickListener(this);
		applicationMenu = (LinearLayout) ll.findViewById(R.id.menu);
		// camera is set in onResume before loadLayout, so the menu receives the current camera
		// view.
		ARCore.getCore().getAr().drawApplicationMenu(applicationMenu, this,camera,orientation);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears both change flags before the layout is built for the orientation read below.
		SensorManager.setOrientationChanged(false);
		SensorManager.setVerticalChanged(false);
		// A new renderer and camera view are fetched on every resume.
		renderer = ARCore.getCore().getAr().getRenderer(this);
		camera = CameraView.getCamera(this);
		//set different Z-ORDER Media Overlay for different Android version
		orderMediaOverlay(camera,renderer);		
		
		//add frame
		frame = new FrameLayout(this);
		frame.setLayoutParams(new FrameLayout.LayoutParams(
			    ViewGroup.LayoutParams.FILL_PARENT, 
			    ViewGroup.LayoutParams.FILL_PARENT, 
			    Gravity.CENTER));
		frame.setKeepScreenOn(true);
		//inflater used to build the users layout
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		
		// setContentView replaces all earlier content, so views from a previous resume are dropped
		// before the new ones are added.
		setContentView(renderer);	
		//It adds the users layouts
		addContentView(camera, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		addContentView(frame, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// After these calls the child order is camera, renderer, frame, so the overlay frame ends
		// up on top.
		if(Integer.parseInt(Build.VERSION.SDK) >= 7) {
			renderer.bringToFront();
			frame.bringToFront();
		}
		// remove is false because the frame was just created and is still empty.
		loadLayout(SensorManager.getOrientation(),false);
	}
	
	/**
	 * Sets the Z-order of the camera and renderer surfaces; does nothing by default
	 */	
	protected void orderMediaOverlay(CameraView camera,ARRenderer renderer){
		
	}
	
	@Override
	public void onClick(View v) {
		if(v == infoPanel){
			// A selected POI is opened only if the renderer still lists it; otherwise the
			// renderer's first POI becomes the selection and is opened.
			if(ARCore.getCore().getModel().getSelectedPoi() != null && renderer.getPois().contains(ARCore.getCore().getModel().getSelectedPoi())){
				ARCore.getCore().getModel().getSelectedPoi().onClick(ARView.this);
			}
			else if (renderer.getPois()!=null && renderer.getPois().size()>0){
				ARCore.getCore().getModel().setSelectedPoi(renderer.getPois().get(0));
				ARCore.getCore().getModel().getSelectedPoi().onClick(ARView.this);
			}
		}
		else if(v == v1){
			// true from the controller means leave AR: pause the renderer, then finish. false
			// means the view changed in place, so the button labels are refreshed.
			boolean close = ARCore.getCore().getAr().startNextView(0, camera, this);
			if (close){
				renderer.onPause();
				finish();
			}else{
				updateChangeViewButtons();
			}
		}
		else if(v == v2){
			boolean close = ARCore.getCore().getAr().startNextView(1, camera, this);
			if (close){
				renderer.onPause();
				finish();
			}else{
				updateChangeViewButtons();
			}
		}
		else if(v == v3){
			boolean close = ARCore.getCore().getAr().startNextView(2, camera, this);
			if (close){
				renderer.onPause();
				finish();
			}else{
				updateChangeViewButtons();
			}
		}
		else if(v == v4){
			boolean close = ARCore.getCore().getAr().startNextView(3, camera, this);
			if (close){
				renderer.onPause();
				finish();
			}else{
				updateChangeViewButtons();
			}
		}
    }
	
	 /**
	  * Metodo para cambiar el mensaje
	  * @param msg
	  */
	 public void setMessage(final String msg){
		 // Posted so callers off the UI thread can use it; msg is parsed as HTML.
		 handler.post(new Runnable() {
			 public void run() {
				 message.setText(Html.fromHtml(msg));
			 }
		 });
	 }
	 
	 public void updateChangeViewButtons(){
		 handler.post(new Runnable() {
			 public void run() {				
				// Orientation is read when the runnable runs, not when it is posted.
				int orientation = SensorManager.getOrientation();
				ARCore.getCore().getAr().setChangeViewName(ARView.this.v1, 0, orientation);
				ARCore.getCore().getAr().setChangeViewName(ARView.this.v2, 1, orientation);
				ARCore.getCore().getAr().setChangeViewName(ARView.this.v3, 2, orientation);
				ARCore.getCore().getAr().setChangeViewName(ARView.this.v4, 3, orientation);
			 }
		 });
	 }
	 
	 /**
	  * Metodo para cambiar el panel inferior
	  * @param view
	  */
	 public void drawInfoPanel(final View view){
		handler.post(new Runnable() {
			 public void run() {
				 // The panel is always cleared first, so passing null just empties it.
				 infoPanel.removeAllViews();
				 if(view != null){
					 infoPanel.addView(view);
				 }
			 }
		 });
	 }
	 
	 /**
	  * Metodo para ver si el panel inferior esta vacio
	  * @return
	  */
	 public boolean isInfoPanelEmpty(){
		 // Not posted, so a drawInfoPanel call still waiting in the Handler queue is not reflected
		 // yet.
		 return infoPanel.getChildCount() == 0;
	 }
	  
	 /**
	  * Shows or hides the radar and the mini radar
	  */
	 public void drawRadar(final boolean drawRadar,final boolean drawMiniRadar){
		 // Each radar is handled on its own flag; GONE also frees the radar's layout space.
		 handler.post(new Runnable() {
			 public void run() {
				 if(drawRadar){
					 radar.setVisibility(View.VISIBLE);
				 }else{
					 radar.setVisibility(View.GONE);
				 }
				 if(drawMiniRadar){
					 miniRadar.setVisibility(View.VISIBLE);
				 }else{
					 miniRadar.setVisibility(View.GONE);
				 }
			 }
		 });
	 }

	 public void updateRadar(final List<GeoPoi> pois,final List<GeoPoi> touchedPois){
		 handler.post(new Runnable() {
			 public void run() {
				 radar.setPois(pois);
				 radar.setTouchedPois(touchedPois);		
				 // invalidate forces a redraw with the new lists.
				 radar.invalidate();
			 }
		 });
	 }
	 	 
	 public void updateMiniRadar(final List<GeoPoi> pois){
		 handler.post(new Runnable() {
			 public void run() {
				 miniRadar.setPois(pois);				
				 miniRadar.invalidate();
			 }
		 });
	 }

	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event){
		 // Back first closes an open menu; otherwise the controller may consume it, and if it does
		 // not, the default activity handling runs.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if (androidLayout.isOpen()){
				 androidLayout.toggle(this,camera);
				 return true;
			 }else if (ARCore.getCore().getAr().onExitAR(this,camera))return true;
		 }else if (keyCode == KeyEvent.KEYCODE_MENU){
			 androidLayout.toggle(this,camera);
			 return true;
		 }
		 return super.onKeyDown(keyCode, event);
	 }

	 public void loadLayout(int orientation,final boolean remove){
		 LinearLayout actions;
		 LinearLayout menu;
		 // Any orientation other than RIGHT or LEFT uses the default layout pair.
		 switch (orientation){
		 case SensorManager.RIGHT:
			 actions = (LinearLayout) inflater.inflate(R.layout.ar_actions_right, null);
			 menu = (LinearLayout) inflater.inflate(R.layout.menu_right, null);			 
			 break;
		 case SensorManager.LEFT:
			 actions = (LinearLayout) inflater.inflate(R.layout.ar_actions_left, null);
			 menu = (LinearLayout) inflater.inflate(R.layout.menu_left, null);
			 break;
		 default:
			 actions = (LinearLayout) inflater.inflate(R.layout.ar_actions, null);
			 menu = (LinearLayout) inflater.inflate(R.layout.menu, null);			 
		 }
		 // Keeps the menu's open state across a rebuild: if the old menu was open, the new one is
		 // toggled open too.
		 boolean open = false;
		 if (this.androidLayout!=null)
			 open = this.androidLayout.isOpen();
		 this.androidLayout = (GeoMenuLayout) menu.findViewById(R.id.menu);
		 this.androidLayout.setTextOrientation(orientation);
		 if (open)
			 this.androidLayout.toggle(this,camera);
		 final LinearLayout layout1 = actions;
		 final LinearLayout layout2 = menu;
		 final int o = orientation;
		 // Inflation runs on the caller's thread, while all changes to the frame are posted to the
		 // UI thread.
		 handler.post(new Runnable() {
			 public void run() {
				 if (remove){
					 // Index 1 is removed before index 0 so the indices don't shift; removing 0
					 // first would move the old menu to index 0 and leave it in place. This
					 // assumes the frame holds exactly the two earlier layouts.
					 frame.removeViewAt(1);
					 frame.removeViewAt(0);
				 }
				 frame.addView(layout1);
				 frame.addView(layout2);
				 // Runs after the new layouts are added, so the widget fields point at the new
				 // views.
				 setVariables(layout1,o);
			 }
		 });
	 }
	 public int getyMovement(){ 
		 return yMovement;
	 }
}
