/*
 * Holds one static core instance that ties together the application context and package name, the
 * AR manager, the model manager and the configuration, and offers static shortcuts that forward to
 * them. The constructor publishes itself as the core before building the managers. An ARCore must
 * therefore be constructed before any static method or Configuration is used; until then core is
 * null and those calls throw NullPointerException. Most static methods delegate to the model
 * manager.
 */
package com.belsanex.arcore;

import android.content.Context;
import android.location.Location;

import com.belsanex.arcore.ar.ARManager;
import com.belsanex.arcore.model.Category;
import com.belsanex.arcore.model.GeoPoi;
import com.belsanex.arcore.model.ModelManager;

import java.util.List;

/**
 * ARCore singleton class.
 */
public class ARCore {

	// 	ARCore singleton instance
	protected static ARCore core;

	// Application's package name
	protected String appPackageName = "";

	// Application's context
	protected Context appContext;

	// AR manager
	protected ARManager ar;

	// Model manager
	protected ModelManager model;

	// Application configuration
	protected Configuration configuration;

	// Core package name
	private final static String corePackageName = "com.belsanex.arcore";


	/**
	 * Constructor of the class.
	 */
	public ARCore(Context context, String pkgName, boolean defaultInit){


		// Both core and appContext must be set before the Configuration below is built, because
		// its constructor reads the context back through getCore().
		core = this;

		appContext = context;
		this.appPackageName = pkgName;
		// With defaultInit false, ar, model and configuration stay null until the setters supply
		// them.
		if(defaultInit){
			ar = new ARManager();
			model = new ModelManager();
			configuration = new Configuration();
		}

	}

	/**
	 * Loads all the data.
	 */
	public static void loadData(Context ctx){
		getCore().getModel().loadData(ctx);
	}

	/**
	 * Starts all the resource listeners.
	 */
	public static void startResourceListeners(){
		core.getModel().startResourceListeners();
	}

	/**
	 * Stops all the resource listeners.
	 */
	public static void stopResourceListeners(){
		core.getModel().stopResourceListeners();
	}

	/**
	 * Starts the AR view.
	 */
	public static void startAR(Context c){
		core.getAr().startView(c);
	}

	// ***************************
	// 		getters and setters
	// ***************************

	public static ARCore getCore() {
		return core;
	}

	/**
	 * Replacing core redirects every static shortcut to the new instance; the constructor already
	 * sets it, so this is only needed to swap instances.
	 */
	public static void setCore(ARCore core) {
		ARCore.core = core;
	}

	public ARManager getAr() {
		return ar;
	}

	public ModelManager getModel() {
		return model;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public Context getAppContext() {
		return appContext;
	}

	public static String getCorePackageName() {
		return corePackageName;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAr(ARManager ar) {
		this.ar = ar;
	}

	public void setModel(ModelManager model) {
		this.model = model;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public static List<Category> getCategories(){
		return core.getModel().getCategories();
	}

	public static List<GeoPoi> getPois(){
		return core.getModel().getPois();
	}

	/*
	 * Selected category.
	 */
	public static Category getSelectedCategory(){
		return core.getModel().getSelectedCategory();
	}

	public static void setSelectedCategory(Category cat){
		core.getModel().setSelectedCategory(cat);
	}

	/*
	 * Selected POI.
	 */
	public static GeoPoi getSelectedPoi(){
		return core.getModel().getSelectedPoi();
	}

	public static void setSelectedPoi(GeoPoi poi){
		core.getModel().setSelectedPoi(poi);
	}

	/*
	 * Core location.
	 */
	public static Location getLocation(){
		return core.getModel().getLocation();
	}

}
