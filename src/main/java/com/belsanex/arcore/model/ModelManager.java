/*
 * Holds the AR model shared by the app: the POI, category and icon lists, the current selection
 * and the nearest-POI list that views draw from. Loading runs on background threads. loadPois and
 * loadCategories each start a thread that runs a parser while holding lock. loadPois can then call
 * updateNearestPois, which starts another thread. Under the same lock, that thread refreshes each
 * POI's angle and distance, sorts pois by distance and swaps in a new nearestPois of at most 30
 * showable entries. Static helpers search, sort and filter the lists passed to them, and the
 * instance methods also start and stop the GPS and sensor listeners.
 */
package com.belsanex.arcore.model;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.source.CategoryParser;
import com.belsanex.arcore.source.GeoPoiParser;
import com.belsanex.arcore.utils.GPSListener;
import com.belsanex.arcore.utils.SensorManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public class ModelManager  {
	/**
	 * Prefixes to which generateLoadPoisURL and generateLoadCategoriesURL append the configured
	 * language. When the POI result starts with "http", updateNearestPois also reloads POIs each
	 * time it runs.
	 */
	protected String poisFrom = "pois";
	protected String categoriesFrom = "categories";

	protected List<GeoPoi> pois = new Vector<GeoPoi>();
	protected List<Category> categories = new Vector<Category>();
	protected List<GeoImage> icons = new Vector<GeoImage>();

	protected GeoPoi selectedPoi = null;
	protected Category selectedCategory = null;
	protected List<GeoPoi> nearestPois = new Vector<GeoPoi>();
	protected boolean loadingPois = false;
	protected boolean loadingCategories = false;

	/**
	 * Held while a parser runs and while updateNearestPois refreshes, so these steps never overlap
	 * one another.
	 */
	protected Object lock = new Object();

	/**
	 * Sorts nearestPois itself in place. When it exceeds the configured maximum, the result is a
	 * copy of its first entries: a view of the list would break for whoever holds it the next time
	 * the list is sorted, as happens when one AR view starts while another is still running.
	 */
	public List<GeoPoi> getPoisToShow() {
		List<GeoPoi> res = orderPois(nearestPois);
		// Example: with a maximum of 10 and 30 nearest POIs, the 10 closest are copied into the
		// result.
		if (res.size() > ARCore.getCore().getConfiguration().getMaxPoisToShow()) {
			res = new Vector<GeoPoi>(res.subList(0, ARCore.getCore().getConfiguration().getMaxPoisToShow()));
		}
		return res;
	}

	public void loadPois(final Context ctx, final String url, final boolean update) {
		Log.e("URL", url);
		// Set before the thread starts, so isLoadingPois is already true when this returns. The
		// finally block clears it even when parsing throws.
		loadingPois = true;
		Thread th = new Thread() {
			@Override
			public void run() {
				try {
					synchronized (lock) {
						new GeoPoiParser(ctx, url).parse();
						// The refresh is requested while lock is still held. updateNearestPois
						// runs on its own thread, which blocks until this thread releases lock, so
						// it reads the freshly parsed data.
						if (update) {
							updateNearestPois(ctx, null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					loadingPois = false;
				}
			}
		};
		th.start();
	}

	public void loadPois(Context ctx) {
		loadPois(ctx, generateLoadPoisURL(), true);
	}
	public void loadPois(Context ctx, String url) {
		loadPois(ctx, url, true);
	}
	public void loadPois(Context ctx, boolean update) {
		loadPois(ctx, generateLoadPoisURL(), update);
	}


	public void loadCategories(final Context ctx, final String url) {
		loadingCategories = true;
		Thread th = new Thread() {
			@Override
			public void run() {
				try {
					synchronized (lock) {
						new CategoryParser(ctx, url).parse();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					loadingCategories = false;
				}
			}
		};
		th.start();
	}

	public void loadCategories(Context ctx) {
		loadCategories(ctx, generateLoadCategoriesURL());
	}

	public String generateLoadPoisURL() {
		// Plain concatenation: a language of "es" would give "poises".
		return poisFrom + ARCore.getCore().getConfiguration().getLanguage();
	}

	public String generateLoadCategoriesURL() {
		return categoriesFrom + ARCore.getCore().getConfiguration().getLanguage();
	}

	public Location getLocation() {
		return GPSListener.getLocation();
	}

	/**
	 * Depth-first, case-insensitive search that returns the first match in list order, or null for
	 * a null or empty list. Example: for [A with sub-categories [C], B] and id "c" with recursive
	 * set, A fails, the recursion into A's children returns C, and the loop stops before B.
	 */
	public static Category searchCategoryById(List<Category> categories, String id, boolean recursive) {
		int i = 0;
		Category sol = null;
		if (categories != null && categories.size() > 0) {
			Category search;
			while (i < categories.size() && sol == null) {
				search = categories.get(i);
				if (id.equalsIgnoreCase(search.getId())) {
					sol = search;
				} else if (recursive) {
					sol = searchCategoryById(search.getSubCategories(), id, recursive);
				}
				i++;
			}
		}
		return sol;
	}

	/**
	 * Sorts the given list in place by Category's natural order, then, if recursive, each
	 * non-empty sub-category list. The returned list is the same object that was passed in.
	 */
	public static List<Category> orderCategories(List<Category> categories, boolean recursive) {
		Collections.sort(categories);
		if (recursive) {
			for (int i = 0; i < categories.size(); i++) {
				if (categories.get(i).getSubCategories() != null && categories.get(i).getSubCategories().size() > 0) {
					orderCategories(categories.get(i).getSubCategories(), recursive);
				}
			}
		}
		return categories;
	}

	/**
	 * Builds a new list of the POIs whose canBeShown is true, kept in their original order. A null
	 * input gives an empty list.
	 */
	public static List<Poi> filterPois(List<Poi> pois) {
		List<Poi> res = new Vector<Poi>();

		if (pois != null) {
			for (int i = 0; i < pois.size(); i++) {
				if (pois.get(i).canBeShown()) {
					res.add(pois.get(i));
				}
			}

		}
		return res;
	}

	/**
	 * Sorts in place by Place.compareTo, nearest first, and returns the same list.
	 */
	public static List<GeoPoi> orderPois(List<GeoPoi> pois) {
		Collections.sort(pois);
		return pois;
	}

	/**
	 * Sorts in place by angle, smallest first, using PlaceComparator.
	 */
	public static List<GeoPoi> orderPoisByAngle(List<GeoPoi> pois) {
		Collections.sort(pois, new PlaceComparator());
		return pois;
	}

	public static GeoPoi searchPoiById(List<GeoPoi> pois, String id) {
		boolean found = false;
		int i = 0;

		if (pois != null && pois.size() > 0) {
			while (!found && i < pois.size()) {
				found = pois.get(i).getId().equalsIgnoreCase(id);
				i++;
			}
		}
		// The index is advanced after each test, so on a match i is one past it, hence i - 1.
		return found ? pois.get(i - 1) : null;
	}

	public static GeoImage searchImageById(List<GeoImage> images, String id) {
		// Searches with a probe that carries only the id, so a match depends on how GeoImage
		// defines equals.
		GeoImage gi = new GeoImage();
		gi.setId(id);
		int index = images.indexOf(gi);
		return index == -1 ? null : images.get(index);
	}

	public static void updatePoisAngleAndDistance(List<GeoPoi> pois, Location loc) {
		if (pois != null) {
			for (int i = 0; i < pois.size(); i++) {
				pois.get(i).updateAngleAndDistance(loc);
			}
		}
	}

	public void updateNearestPois(final Context context, final CountDownLatch latch) {
		Thread th = new Thread() {

			@Override
			public void run() {
				// For a remote POI source, starts a reload without a follow-up refresh. That
				// reload runs on its own thread, so this refresh may still use the POIs already
				// held.
				if (generateLoadPoisURL().startsWith("http")) {
					loadPois(context, false);
				}
				synchronized (lock) {
					try {
						updatePoisAngleAndDistance(pois, getLocation());
						List<GeoPoi> order = orderPois(pois);
						int filter = 0;
						List<GeoPoi> res = new Vector<GeoPoi>();
						// Walks the distance-sorted list and keeps at most the first 30 showable
						// POIs, so res is ordered nearest first.
						for (int i = 0; i < order.size() && filter < 30; i++) {
							if (order.get(i).canBeShown()) {
								filter++;
								res.add(order.get(i));
							}
						}
						// Replaces the reference instead of changing the old list, so a caller
						// holding the previous nearestPois keeps a list that this refresh does not
						// touch.
						synchronized (nearestPois) {
							nearestPois = res;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Counted down after the work, also when it threw, so a thread waiting on the
					// latch is released either way.
					if (latch != null) {
						latch.countDown();
					}
				}
			}
		};
		th.start();
	}

	public List<GeoPoi> getPois() {
		return pois;
	}

	public void setPois(List<GeoPoi> pois) {
		this.pois = pois;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public GeoPoi getSelectedPoi() {
		return selectedPoi;
	}

	public void setSelectedPoi(GeoPoi selectedPoi) {
		this.selectedPoi = selectedPoi;
	}

	public List<GeoPoi> getNearestPois() {
		return nearestPois;
	}
	public void setNearestPois(List<GeoPoi> nearestPois) {
		this.nearestPois = nearestPois;
	}
	public boolean isLoadingPois() {
		return loadingPois;
	}
	public void setLoadingPois(boolean loadingPois) {
		this.loadingPois = loadingPois;
	}
	public boolean isLoadingCategories() {
		return loadingCategories;
	}
	public List<GeoImage> getIcons() {
		return icons;
	}

	public void setIcons(List<GeoImage> icons) {
		this.icons = icons;
	}

	public Category getSelectedCategory() {
		return selectedCategory;
	}

	public void setSelectedCategory(Category selectedCategory) {
		this.selectedCategory = selectedCategory;
	}

	public void loadData(Context ctx) {
		loadCategories(ctx);
		loadPois(ctx);
	}
	
	public void startResourceListeners() {
		GPSListener.startGPS(ARCore.getCore().getAppContext());
		SensorManager.startSensorListener(ARCore.getCore().getAppContext());
	}
	
	public void stopResourceListeners() {
		try {
		GPSListener.stopGPS();
		SensorManager.stopSensorListener();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isARAvailable() {
		// Returns false if either GPS or the sensors are unavailable.
		return GPSListener.isGPSAvailable() && SensorManager.isSensorAvailable();
	}

	private static class PlaceComparator implements Comparator<Poi> {
		public int compare(Poi poi1, Poi poi2) {
			// Boxes both angles so Double.compareTo gives a total order, with NaN sorted last.
			return new Double(poi1.getAngle()).compareTo(new Double(poi2.getAngle()));
		}
	}
}
