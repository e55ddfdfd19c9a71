/*
 * Shows nearby points of interest as a list over the camera preview, with an AR view and a panel
 * for the poi the device faces. onCreate builds the views, hands an OrientationListener and the
 * value 250 to a Programmer, and starts a poi refresh: a worker thread waits on a CountDownLatch
 * passed to the model's updateNearestPois, then posts a rebuild of the adapter and AR view through
 * the handler. Each OrientationListener tick handles an orientation flip, a reload, a reorder or a
 * status message, then picks the poi in front as selected. The pois field is shared by those
 * threads and the UI, and each adapter is built over the list it held at construction.
 */
package com.belsanex.arcore.ar;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.R;
import com.belsanex.arcore.ar.view.GeoMenuLayout;
import com.belsanex.arcore.model.GeoPoi;
import com.belsanex.arcore.model.ModelManager;
import com.belsanex.arcore.model.Poi;
import com.belsanex.arcore.utils.Language;
import com.belsanex.arcore.utils.Programmer;
import com.belsanex.arcore.utils.SensorManager;
import com.belsanex.arcore.utils.Utils;

import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Activity that owns the list, the AR view and the four view-switch buttons, and reacts to clicks
 * on those buttons.
 */
public class PoiListView extends Activity implements View.OnClickListener {

	// Programming process
	protected Handler handler;
	/**
	 * Created in onCreate and again in onRestart, and stopped in onStop.
	 */
	protected Programmer programmer;
	protected CameraView camera;

	// Graphic Elements
	protected LinearLayout selected;
	protected ListView list;
	protected PoiListAR ar;
	/**
	 * Reassigned by the loader threads and by the reorder step rather than changed in place, so
	 * each PoiListAdapter keeps whichever list it was built on.
	 */
	protected List<GeoPoi> pois = new Vector<GeoPoi>();
	protected PoiListAdapter adapter;
	protected TextView message;
	/**
	 * Time in milliseconds of the last status message switch; 0 means no switch yet, which makes
	 * the first tick flip showPoisMessage.
	 */
	protected long messageTime = 0;
	/**
	 * Starts true, so the first flip turns it false and the first status shown is the GPS accuracy
	 * text.
	 */
	protected boolean showPoisMessage = true;
	protected Activity context;
	/**
	 * Location of the last full poi reload; a tick reloads when the current location is farther
	 * than the configured update distance from it.
	 */
	protected Location updatedLocation = null;
	/**
	 * Location of the last reorder; compared with the configured reorder distance to decide when
	 * to recompute angles and re-sort.
	 */
	protected Location updatedLocationNear = null;
	protected GeoMenuLayout androidLayout = null;
	protected Button v1, v2, v3, v4; // Buttons for change view.
	protected LinearLayout applicationMenu;

	/**
	 * Method of creation for the Activity
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Allow access to the Activity from inner classes
		context = this;

		// Create the new Handler
		handler = new Handler();

		// Keep the screen on and show it fullscreen
		Window w = getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.poi_list);

		// Get a camera instance or create it
		camera = CameraView.getCamera(this);

		// The camera preview is put at index 0 of this frame so it is drawn behind every child
		// added afterwards.
		FrameLayout frame = (FrameLayout) this.findViewById(R.id.frame);

		// Add the new previzualizer to the view
		frame.addView(camera, 0);

		// The menu layout is inflated on its own and added last, so it is drawn above the preview
		// and the list.
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout l = (LinearLayout) li.inflate(R.layout.menu, null);
		androidLayout = (GeoMenuLayout) l.findViewById(R.id.menu);
		frame.addView(l);

		selected = (LinearLayout) this.findViewById(R.id.selected);
		list = (ListView) this.findViewById(R.id.list);
		ar = (PoiListAR) this.findViewById(R.id.ar);
		message = (TextView) this.findViewById(R.id.message);
		message.setText(Language.getString("loading"));

		this.applicationMenu = (LinearLayout) this.findViewById(R.id.menu);

		// Add the menu options
		ARCore.getCore().getAr().drawApplicationMenu(this.applicationMenu, this, this.camera, 0);

		// Buttons for change Views
		v1 = (Button) findViewById(R.id.v1);
		// The numbers 0 to 3 tie each button to a view index; onClick, OrientationListener and
		// updateChangeViewButtons use the same mapping.
		v1.setOnClickListener(this);
		ARCore.getCore().getAr().setChangeViewName(v1, 0, 0);

		v2 = (Button) findViewById(R.id.v2);
		v2.setOnClickListener(this);
		ARCore.getCore().getAr().setChangeViewName(v2, 1, 0);

		v3 = (Button) findViewById(R.id.v3);
		v3.setOnClickListener(this);
		ARCore.getCore().getAr().setChangeViewName(v3, 2, 0);

		v4 = (Button) findViewById(R.id.v4);
		v4.setOnClickListener(this);
		ARCore.getCore().getAr().setChangeViewName(v4, 3, 0);
		
		
		OrientationListener ol = new OrientationListener();
		programmer = new Programmer(handler, ol, 250);
		programmer.start();

		// Before any refresh, the pois the model already holds get their angle and distance
		// recomputed from the current location, so the first draw has usable values.
		ModelManager.updatePoisAngleAndDistance(ARCore.getCore().getModel().getNearestPois(), ARCore.getLocation());
		pois = ARCore.getCore().getModel().getPoisToShow();
		updatedLocation = ARCore.getCore().getModel().getLocation();

		// Update the screen
		Thread t = new Thread() {
			// This thread only posts to the handler, so the adapter and the AR view are built on
			// the handler's thread.
			public void run() {
				handler.post(new Runnable() {
					public void run() {

						// Draw the listview
						adapter = new PoiListAdapter(PoiListView.this, R.layout.poi_item);
						list.setAdapter(adapter);
						list.setOnItemClickListener(adapter);

						ar.setLocation(ARCore.getLocation());
						ar.setPois(pois);
						ar.invalidate();
					}
				});
			}
		};
		t.start();

		final CountDownLatch latch = new CountDownLatch(1);
		Thread t1 = new Thread() {
			public void run() {
				try {
					// Blocks until the latch is counted down. The latch is handed to updateNearestPois
					// below, and the refreshed pois are read only after that.
					latch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// After loading, the model's location becomes both the reload and the reorder
				// reference, so later ticks measure movement from this point.
				updatedLocation = ARCore.getCore().getModel().getLocation();
				updatedLocationNear = updatedLocation;
				ModelManager.updatePoisAngleAndDistance(ARCore.getCore().getModel().getNearestPois(), updatedLocation);
				pois = ARCore.getCore().getModel().getPoisToShow();

				// Update the screen
				handler.post(new Runnable() {
					public void run() {
						// Draw the listview
						adapter = new PoiListAdapter(PoiListView.this, R.layout.poi_item);
						list.setAdapter(adapter);
						list.setOnItemClickListener(adapter);

						ar.setLocation(updatedLocation);
						ar.setPois(pois);
						ar.invalidate();
					}
				});
			}
		};
		t1.start();

		// Update the pois
		ARCore.getCore().getModel().updateNearestPois(this, latch);
	}

	/**
	 * Each button asks the AR core for view 0 to 3; a true result finishes this activity,
	 * otherwise the button labels are refreshed through the handler.
	 */
	@Override
	public void onClick(View v) {

		if (v == this.v1) {
			boolean finish = ARCore.getCore().getAr().startNextView(0, camera, this);
			if (finish){
				finish();
			} else {
				updateChangeViewButtons();				
			}
		} else if (v == this.v2) {
			boolean finish = ARCore.getCore().getAr().startNextView(1, camera, this);
			if (finish){
				finish();				
			} else {
				updateChangeViewButtons();
			}
		} else if (v == v3) {
			boolean finish = ARCore.getCore().getAr().startNextView(2, camera, this);
			if (finish){
				finish();
			} else {
				updateChangeViewButtons();				
			}
		} else if (v == v4) {
			boolean finish = ARCore.getCore().getAr().startNextView(3, camera, this);
			if (finish){
				finish();

			} else {
				updateChangeViewButtons();				
			}
		}
	}

	/**
	 * Method for resuming the Activity
	 */
	public void onResume() {
		super.onResume();
	}

	/**
	 * Method for on restart the Activity. Re-creates the Programmer that tracks the orientation.
	 */
	public void onRestart() {
		super.onRestart();
		// A new Programmer replaces the one stopped in onStop.
		OrientationListener ol = new OrientationListener();
		programmer = new Programmer(handler, ol, 250);
		programmer.start();
	}

	/**
	 * Method that stops the Activity.
	 */
	public void onStop() {
		super.onStop();
		programmer.stop();
	}

	/**
	 * Back first closes an open menu; with the menu closed, onExitAR may consume it, and otherwise
	 * the default handling runs. Menu toggles the menu and is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.androidLayout.isOpen()) {
				this.androidLayout.toggle(this, this.camera);
				return true;
			} else {
				if (ARCore.getCore().getAr().onExitAR(this, this.camera)) {
					return true;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.androidLayout.toggle(this, this.camera);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Class that implements the action to do when orientation change value
	 */
	private class OrientationListener implements Runnable {

		public OrientationListener() {

		}

		/**
		 * A tick takes one of four paths: an orientation flip, a reload, a reorder or a status
		 * message update. The selection step runs after every path but the flip.
		 */
		public void run() {

			// The vertical-changed flag is cleared right after changeOrientation, so each flip is
			// handled on one tick only.
			if (SensorManager.isVerticalChanged()) {
				boolean finish = ARCore.getCore().getAr().changeOrientation(SensorManager.isVertical(), PoiListView.this);
				SensorManager.setVerticalChanged(false);
				if (finish){
					finish();
				} else {
					ARCore.getCore().getAr().setChangeViewName(v1, 0, 0);
					ARCore.getCore().getAr().setChangeViewName(v2, 1, 0);
					ARCore.getCore().getAr().setChangeViewName(v3, 2, 0);
					ARCore.getCore().getAr().setChangeViewName(v4, 3, 0);
				}
			} else {
				
				Location loc = ARCore.getCore().getModel().getLocation();
				
				// A reload is needed when no pois are shown, there is no reload location yet, or
				// the device has moved past the update distance; e.g. a distance of 600 against an
				// update distance of 500 starts one.
				if (pois.size() == 0
						|| updatedLocation == null
						|| Utils.getDistanceBetween(updatedLocation.getLatitude(), updatedLocation.getLongitude(), loc
								.getLatitude(), loc.getLongitude()) > ARCore.getCore().getConfiguration().getUpdateDistance()) {
	
					// If we can still load points then load them
					if (!ARCore.getCore().getModel().isLoadingPois()) {
	
						// Both references are set before loading, and the isLoadingPois check
						// skips starting a second load while one is still running.
						updatedLocation = loc;
						updatedLocationNear = loc;
	
						// Create a latch to control the loading poi thread
						final CountDownLatch l = new CountDownLatch(1);
	
						// Thread to load the pois
						Thread t = new Thread() {
							public void run() {
								try {
									l.await();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
	
								// This path only refetches the list to show; angles and distances
								// are not recomputed here.
								pois = ARCore.getCore().getModel().getPoisToShow();
	
								// Update the screen
								handler.post(new Runnable() {
									public void run() {
										adapter = new PoiListAdapter(PoiListView.this.context, R.layout.poi_item);
										list.setAdapter(adapter);
										list.setOnItemClickListener(adapter);
	
										ar.setPois(pois);
										ar.setLocation(updatedLocation);
									}
								});
							}
						};
						t.start();
	
						// Update the poi list; the loading thread waits on the latch
						ARCore.getCore().getModel().updateNearestPois(PoiListView.this, l);
					}
	
				} else {
					// Reorder the pois when moved far enough, otherwise alternate the status messages
					// at the configured interval.
					if (updatedLocationNear == null
							|| Utils.getDistanceBetween(updatedLocationNear.getLatitude(), updatedLocationNear.getLongitude(),
									loc.getLatitude(), loc.getLongitude()) > ARCore.getCore().getConfiguration().getReorderDistance()) {
	
						// Unlike a reload, a reorder runs within this tick: angles and distances
						// are recomputed from loc and the adapter and AR view are rebuilt at once.
						updatedLocationNear = loc;
						ModelManager.updatePoisAngleAndDistance(ARCore.getCore().getModel().getNearestPois(), loc);
						pois = ARCore.getCore().getModel().getPoisToShow();
	
						adapter = new PoiListAdapter(PoiListView.this.context, R.layout.poi_item);
						list.setAdapter(adapter);
						list.setOnItemClickListener(adapter);
						ar.setPois(pois);
						ar.setLocation(updatedLocationNear);
	
					} else {
	
						// The message flips once the configured status time has passed; e.g. with
						// 3000 and a last flip at 10000, a tick at 13500 flips and records 13500.
						if (messageTime == 0 || new Date().getTime() - messageTime > ARCore.getCore().getConfiguration().getStatusMessageTime()) {
							messageTime = new Date().getTime();
							showPoisMessage = !showPoisMessage;
						}
	
						if (showPoisMessage) {
							if (!ARCore.getCore().getModel().isLoadingPois()) {
								message.setText(pois.size() + " " + Language.getString("pois_found"));
							} else {
								message.setText(Language.getString("loading"));
							}
						} else {
							message.setText(Language.getString("gps_error") + Utils.getDistanceToString(loc.getAccuracy()));
						}
					}
				}
	
				// Any exception in the selection step is printed and the tick ends normally.
				try {
					synchronized (pois) {
						int index = getPoiInFront();
						if (index >= 0) {
							// The selected panel is rebuilt only when it is empty, nothing is
							// selected, or the poi in front differs, so an unchanged front poi is
							// not redrawn every tick.
							if (selected.getChildCount() == 0 || ARCore.getCore().getModel().getSelectedPoi() == null
									|| !ARCore.getCore().getModel().getSelectedPoi().equals(pois.get(index))) {
	
								ARCore.getCore().getModel().setSelectedPoi(pois.get(index));
								list.invalidateViews();
	
								selected.removeAllViews();
	
								View v = ARCore.getCore().getModel().getSelectedPoi().drawListItem(PoiListView.this);
								v.setBackgroundResource(R.drawable.listitem_background_first);
								selected.addView(v);
	
								// The listener reads the selected poi when clicked, not the poi
								// that was selected when it was set.
								selected.setOnClickListener(new View.OnClickListener() {
									public void onClick(View arg0) {
										ARCore.getCore().getModel().getSelectedPoi().onClick(PoiListView.this);
									}
								});
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		/**
		 * Returns the index of the poi whose angle is closest to 90 degrees from the device's heading, or -1 if
		 * there are no pois.
		 */
		private int getPoiInFront() {

			// degree holds the smallest gap from 90 seen so far, and index the position of that
			// poi.
			int index = -1;
			float degree = 361f;

			for (int i = 0; i < pois.size(); i++) {
				Poi p = pois.get(i);
				float d;

				// When the device is not vertical the heading comes from getHazimuth, otherwise
				// from getAzimuth.
				if (!SensorManager.isVertical()) {
					d = (p.getAngle() + SensorManager.getHazimuth()) % 360f;
				} else {
					d = (p.getAngle() + SensorManager.getAzimuth()) % 360f;
				}

				// E.g. values of d of 80 and 120 give gaps 10 and 30, so the first wins; on equal
				// gaps the earlier index stays, as the comparison is strict.
				if (Math.abs(d - 90f) < degree) {
					index = i;
					degree = Math.abs(d - 90f);
				}
			}
			return index;
		}
	}

	/**
	 * The class that extends the arrayadapter to allow the user draw a listview.
	 * 
	 */
	public class PoiListAdapter extends ArrayAdapter<GeoPoi> implements AdapterView.OnItemClickListener {
		Activity context;

		/**
		 * Backed by the pois list held at this moment, which is why every reload or reorder builds
		 * a new adapter.
		 */
		public PoiListAdapter(Activity context, int textViewResourceId) {
			super(context, textViewResourceId, pois);
			this.context = context;
		}

		/**
		 * Each row is drawn by the poi itself, passing convertView on so a row view can be reused.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			return getItem(position).drawListItem(context, convertView);
		}

		/**
		 * Every row is enabled, so every row reaches onItemClick.
		 */
		public boolean areAllItemsEnabled() {
			return true;
		}

		public boolean isEnabled(int arg0) {
			return true;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads the list this adapter was built on, which a reload may have replaced in the
			// pois field already.
			getItem(position).onClick(context);
		}

	}

	/**
	 * Posts the relabelling to the handler, so it runs on the handler's thread even when called
	 * from another thread.
	 */
	public void updateChangeViewButtons(){
		
		handler.post(new Runnable() {
			public void run() {
				ARCore.getCore().getAr().setChangeViewName(v1, 0, 0);
				ARCore.getCore().getAr().setChangeViewName(v2, 1, 0);
				ARCore.getCore().getAr().setChangeViewName(v3, 2, 0);
				ARCore.getCore().getAr().setChangeViewName(v4, 3, 0);	
			}
		});
	}
	
}
