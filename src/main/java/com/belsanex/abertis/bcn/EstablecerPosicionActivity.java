/*
 * Lets the user save a position on a map, drag it elsewhere, and request directions to it from the
 * current GPS fix. The saved point lives in the AbertisConfiguration held by ARCore. It is read
 * when the screen opens and written when nueva sets a point or a drag ends. MyLocationOverlay
 * tracks the device between onResume and onPause. EstablecerPosicionOverlay draws the single saved
 * marker and, while the move toggle is on, turns touches into a drag shown through a separate
 * ImageView.
 */
package com.belsanex.abertis.bcn;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belsanex.abertis.bcn.bbdd.CategoriesPoisBBDD;
import com.belsanex.abertis.bcn.bbdd.CategoriesPoisIn;
import com.belsanex.abertis.bcn.bbdd.PoisBBDD;
import com.belsanex.abertis.bcn.bbdd.PoisContentBBDD;
import com.belsanex.abertis.bcn.bbdd.PoisContentIn;
import com.belsanex.abertis.bcn.ra.AbertisConfiguration;
import com.belsanex.abertis.bcn.ra.AbertisGeoPoi;
import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.model.GeoPoi;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EstablecerPosicionActivity extends MapActivity implements
		View.OnClickListener {
	MyLocationOverlay myLocation;
	MapView map;
	EstablecerPosicionOverlay overlay;
	/**
	 * Marker drawable shared by every overlay this screen creates; loaded in onCreate.
	 */
	Drawable marker = null;
	/**
	 * Flipped by the mover button; while false, the overlay passes every touch straight to the
	 * map.
	 */
	boolean canMove = false;
	Button nueva, mover, ir_a;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.establecer_posicion);

		this.map = (MapView) findViewById(R.id.map);

		this.nueva = (Button) findViewById(R.id.nueva);
		this.nueva.setOnClickListener(this);
		this.mover = (Button) findViewById(R.id.mover);
		this.mover.setOnClickListener(this);
		this.ir_a = (Button) findViewById(R.id.ir_a);
		this.ir_a.setOnClickListener(this);

		this.myLocation = new MyLocationOverlay(this, map);
		// Once the first location fix arrives, the map animates to it.
		this.myLocation.runOnFirstFix(new Runnable() {
			public void run() {
				map.getController().animateTo(myLocation.getMyLocation());
			}
		});
		this.myLocation.disableCompass();
		map.getOverlays().add(myLocation);

		marker = getResources().getDrawable(R.drawable.icon_establecer_posicion);
		GeoPoint p = ((AbertisConfiguration) ARCore.getCore().getConfiguration())
				.getLocation();
		// The overlay exists only when a position was already saved; otherwise overlay stays null
		// until nueva sets one.
		if (p != null) {
			overlay = new EstablecerPosicionOverlay(marker, p);
			map.getOverlays().add(overlay);
		}

		map.postInvalidate();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Location updates run only while the screen is in the foreground; onPause turns them off
		// again.
		myLocation.enableMyLocation();
	}

	@Override
	public void onPause() {
		myLocation.disableMyLocation();
		super.onPause();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return(false);
	}

	public void onClick(View v) {
		// The buttons are told apart by comparing identity with the stored fields.
		if (v == this.nueva) {
			GeoPoint point = myLocation.getMyLocation();
			if (point == null) {
				Toast.makeText(this, "Aún no se ha encontrado localización GPS",
						Toast.LENGTH_SHORT).show();
			} else {
				// The old overlay is removed first, so at most one position marker is on the map;
				// when overlay is still null, nothing is removed.
				map.getOverlays().remove(overlay);
				overlay = new EstablecerPosicionOverlay(marker, point);
				map.getOverlays().add(overlay);
				((AbertisConfiguration) ARCore.getCore().getConfiguration())
						.setLocation(point);
			}
		} else if (v == this.mover) {
			// The button background shows the toggle state: selected while dragging is enabled.
			canMove = !canMove;
			if (canMove) {
				this.mover.setBackgroundResource(R.drawable.pastilla_mover_selected);
			} else {
				this.mover.setBackgroundResource(R.drawable.pastilla_mover);
			}
		} else if (v == this.ir_a) {
			GeoPoint p = ((AbertisConfiguration) ARCore.getCore()
					.getConfiguration()).getLocation();
			if (p == null) {
				Toast.makeText(this, "No hay ninguna posición guardada",
						Toast.LENGTH_SHORT).show();
			} else {
				GeoPoint myloc = myLocation.getMyLocation();
				if (myloc == null) {
					Toast.makeText(this,
							"Aún no se ha encontrado localización GPS",
							Toast.LENGTH_SHORT).show();
					// With no GPS fix there is no start point for a route, so the map only centres
					// on the saved point.
					map.getController().animateTo(p);
				} else {
					// Coordinates are in microdegrees, so dividing by 1E6 gives decimal degrees:
					// 41385064 becomes 41.385064. The language parameter is the configured
					// language minus its first character.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://maps.google.com/maps?f=d&saddr="
									+ (myloc.getLatitudeE6() / 1E6) + ","
									+ (myloc.getLongitudeE6() / 1E6) + "&daddr="
									+ (p.getLatitudeE6() / 1E6) + ","
									+ (p.getLongitudeE6() / 1E6)
									+ "&hl="
									+ ARCore.getCore().getConfiguration()
											.getLanguage().substring(1)
									+ "&doflg=ptk&dirflg=w&t=m")));
				}
			}
		}
	}
	/**
	 * Clase del overlay donde se dibujan los iconos para teleportation
	 *
	 */
	private class EstablecerPosicionOverlay extends
			ItemizedOverlay<OverlayItem> {
		/**
		 * Holds one marker at rest and none during a drag.
		 */
		private List<OverlayItem> items = new ArrayList<OverlayItem>();
		private Drawable marker = null;
		/**
		 * Item being dragged, or null; MOVE and UP events are ignored while it is null.
		 */
		private OverlayItem inDrag = null;
		private ImageView dragImage = null;
		/**
		 * Drag-image offsets anchor the image by its bottom centre, matching boundCenterBottom on
		 * the marker.
		 */
		private int xDragImageOffset = 0;
		private int yDragImageOffset = 0;
		/**
		 * Where the finger touched relative to the marker's anchor, so the marker does not jump
		 * under the finger.
		 */
		private int xDragTouchOffset = 0;
		private int yDragTouchOffset = 0;

		public EstablecerPosicionOverlay(Drawable marker, GeoPoint point) {
			super(marker);
			this.marker = marker;

			dragImage = (ImageView) findViewById(R.id.drag);
			// For example, a 40x60 drag image gives offsets 20 and 60.
			xDragImageOffset = dragImage.getDrawable().getIntrinsicWidth() / 2;
			yDragImageOffset = dragImage.getDrawable().getIntrinsicHeight();

			// add one marker
			items.add(new OverlayItem(point, "Teleportation", "Teleportation"));

			// ItemizedOverlay re-reads size and createItem only after populate, so it follows
			// every change to items.
			populate();

		}

		@Override
		protected OverlayItem createItem(int i) {
			return (items.get(i));
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);

			boundCenterBottom(marker);
		}

		@Override
		public int size() {
			return (items.size());
		}

		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {
			boolean handled = false;
			if (canMove) {
				int action = event.getAction();
				int x = (int) event.getX();
				int y = (int) event.getY();

				if (action == MotionEvent.ACTION_DOWN) {
					for (OverlayItem item : items) {

						Point p = new Point(0, 0);

						map.getProjection().toPixels(item.getPoint(), p);

						// hitTest receives the touch relative to the item's screen anchor.
						if (hitTest(item, marker, x - p.x, y - p.y)) {
							handled = true;
							inDrag = item;
							// The item leaves the overlay during the drag, so only the drag image
							// is visible.
							items.remove(inDrag);
							populate();

							// The offsets are zeroed so the first placement puts the image exactly
							// over the marker at p. Afterwards they hold the touch's offset: a
							// touch at (110,200) on an anchor at (100,210) gives (10,-10).
							xDragTouchOffset = 0;
							yDragTouchOffset = 0;

							setDragImagePosition(p.x, p.y);
							dragImage.setVisibility(View.VISIBLE);

							xDragTouchOffset = x - p.x;
							yDragTouchOffset = y - p.y;

							break;
						}
					}
				} else if ((action == MotionEvent.ACTION_MOVE) && (inDrag != null)) {
					// Raw touch position; setDragImagePosition subtracts the touch offset.
					setDragImagePosition(x, y);
					handled = true;
				} else if ((action == MotionEvent.ACTION_UP) && (inDrag != null)) {
					dragImage.setVisibility(View.GONE);

					// Subtracting the touch offsets turns the finger position back into the
					// marker's anchor before converting to map coordinates.
					GeoPoint pt = map.getProjection().fromPixels(x - xDragTouchOffset,
							y - yDragTouchOffset);

					OverlayItem toDrop = new OverlayItem(pt, inDrag.getTitle(),
							inDrag.getSnippet());

					items.add(toDrop);
					populate();

					inDrag = null;
					handled = true;

					((AbertisConfiguration) ARCore.getCore().getConfiguration())
							.setLocation(pt);
				}

				// Unhandled events, such as a DOWN that hits no marker, go to the superclass so
				// the map can still pan.
				return (handled || super.onTouchEvent(event, mapView));
			} else {
				return super.onTouchEvent(event, mapView);
			}
		}

		private void setDragImagePosition(int x, int y) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragImage
					.getLayoutParams();

			// Margins are measured from the layout's top-left corner. With x=150, an image offset
			// of 20 and a touch offset of 10, the left margin is 120.
			lp.setMargins(x - xDragImageOffset - xDragTouchOffset, y
					- yDragImageOffset - yDragTouchOffset, 0, 0);

			dragImage.setLayoutParams(lp);
		}
	}

	public void volver(View view) {
		finish();
	}

	public void goToMainMenu(View view) {
		Intent i = new Intent(this, AbertisActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("sinSplash", true);
		startActivity(i);
	}

	public void goToRA(View view) {
		// Loads the points of interest in the background and then starts AR, as in CustomActivity.
		new LoadPoisAsyncTask().execute();
	}

	public void goToBuscar(View view) {
		Intent intent = new Intent();
		intent.setClass(this, BusquedaPoisActivity.class);
		startActivity(intent);
	}

	public void goToFavoritos(View view) {
		Intent intent = new Intent();
		intent.setClass(this, AbertisGeoPoisListActivity.class);
		intent.putExtra("codOp", 0);
		intent.putExtra("titulo", "Favoritos");
		intent.putExtra("categoria", "");
		startActivity(intent);
	}

	private class LoadPoisAsyncTask extends AsyncTask<Void, Void, Void> {
		private Dialog dialogP;
		/** Lista de puntos de interes * */
		LinkedList<GeoPoi> listaPois;

		@Override
		protected Void doInBackground(Void... params) {
			PoisContentBBDD pcdb = PoisContentBBDD
					.getInstancia(EstablecerPosicionActivity.this);
			PoisBBDD pdb = PoisBBDD
					.getInstancia(EstablecerPosicionActivity.this);
			CategoriesPoisBBDD cpbd = CategoriesPoisBBDD
					.getInstancia(EstablecerPosicionActivity.this);

			pcdb.open();
			pdb.open();

			ArrayList<PoisContentIn> listaPoisC = pcdb.getAllPoisContent();
			listaPois = new LinkedList<GeoPoi>();

			for (PoisContentIn pc : listaPoisC) {
				AbertisGeoPoi poi = pdb.getAbertisGeoPoi(pc);
				// Content rows with no matching poi are skipped; only the first category is kept,
				// and a non-numeric one throws NumberFormatException.
				if (poi != null) {

					ArrayList<CategoriesPoisIn> cats = cpbd
							.getAllCategoriesPoisXPoi(poi.getId());
					if (cats != null && cats.size() > 0) {
						poi.setCategoria(Integer.parseInt(cats.get(0)
								.getCategory()));
					}
					listaPois.add(poi);
				}
			}

			pcdb.close();
			pdb.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On the UI thread the finished list becomes the AR model's list before startAR.
			dialogP.dismiss();
			ARCore.getCore().getModel().setPois(listaPois);
			ARCore.startAR(EstablecerPosicionActivity.this);

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			this.dialogP = new ProgressDialog(EstablecerPosicionActivity.this);
			((ProgressDialog) dialogP).setMessage("Cargando puntos de interés...");
			dialogP.setCancelable(false);
			dialogP.show();
			super.onPreExecute();
		}
	}
}
