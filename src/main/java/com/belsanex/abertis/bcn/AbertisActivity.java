package com.belsanex.abertis.bcn;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belsanex.abertis.bcn.bbdd.CategoriesPoisXMLParser;
import com.belsanex.abertis.bcn.bbdd.FavoritosAbertisGeoPoiBBDD;
import com.belsanex.abertis.bcn.bbdd.HotelInXMLParser;
import com.belsanex.abertis.bcn.bbdd.ImagesInXMLParser;
import com.belsanex.abertis.bcn.bbdd.LinksInXMLParser;
import com.belsanex.abertis.bcn.bbdd.LinksNameInXMLParser;
import com.belsanex.abertis.bcn.bbdd.PillsContentInXMLParser;
import com.belsanex.abertis.bcn.bbdd.PillsInXMLParser;
import com.belsanex.abertis.bcn.bbdd.PoisContentInXMLParser;
import com.belsanex.abertis.bcn.bbdd.PoisInXMLParser;
import com.belsanex.abertis.bcn.bbdd.RouteNameInXMLParser;
import com.belsanex.abertis.bcn.bbdd.RoutePoisInXMLParser;
import com.belsanex.abertis.bcn.bbdd.TouristInfoBBDD;
import com.belsanex.abertis.bcn.bbdd.TouristInfoInXMLParser;
import com.belsanex.abertis.bcn.ra.AbertisARManager;
import com.belsanex.abertis.bcn.ra.AbertisConfiguration;
import com.belsanex.abertis.bcn.weather.WeatherManager;
import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.model.ModelManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Primera actividad para mostrar categorias generales en la aplicacion
 * 
 */
public class AbertisActivity extends CustomActivity {
	
	LinearLayout loading;
	
	// Lista de categorías
	private ArrayList<CategoriaAbertis> listaCategorias;

	// Lista para categorias
	private ListView lista;
	
	// variable para guardar la cargar de la BBDD
	CargarBBDDAsyncTask task = null;
	
	// variable para la tarea que cierra el splash tras una espera
	CloseSplashAsyncTask waitTask = null;
	private boolean sinSplash = false;

	Handler handler = new Handler();

	/**
	 * Crear actividad de categorías generales
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The title and fullscreen window features are set before any setContentView, including
		// the one inside closeSplash, because requestWindowFeature fails once content has been
		// set.
		super.onCreate(savedInstanceState);
		
		// quitar titulo de la ventana
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	// recoger intent y el atributo que nos indica si hay que cargar el splash o no
        sinSplash = getIntent().getBooleanExtra("sinSplash", false);
        
        // sinSplash is true when another screen comes back here with FLAG_ACTIVITY_CLEAR_TOP. In
        // that case ARCore setup and the database check are skipped, so onKeyDown's
        // ARCore.getCore() call relies on the core built on the first launch.
        if (sinSplash)
        	closeSplash();
        else
        {
        	// preparar el layout para el splash
        	setContentView(R.layout.splash);
    		// linear layout del loading
        	loading = (LinearLayout)findViewById(R.id.loading);	
        	
    		// instanciacion de AR-core
    		new ARCore(getApplicationContext(), "com.belsanex.abertis.bcn", false);
    		
    		// establecer configuracion
    		ARCore.getCore().setConfiguration(new AbertisConfiguration());
    		// establecer ar
    		ARCore.getCore().setAr(new AbertisARManager());
    		// establecer modelo
    		ARCore.getCore().setModel(new ModelManager());
    		// iniciar la escucha de cambios en el objeto Model
    		ARCore.getCore().getModel().startResourceListeners();
        	
    		// establecer idioma
    		ARCore.getCore().getConfiguration().setLanguage("_es");
    		
        	boolean isEmtpyDB = false;
        	TouristInfoBBDD touristBD = TouristInfoBBDD.getInstancia(this);
        	touristBD.open();
        	
        	try
        	{
        		// comprobar que existe bbdd
        		isEmtpyDB = touristBD.getAllTouristInfo().isEmpty();
        	}
        	catch (Exception e)
        	{
					e.printStackTrace();
        		isEmtpyDB = true;
        	}
        	// si no existe la BBDD la creamos (Se hace en la carga del splash)
			if (isEmtpyDB)
        	{	
        		// Only one of the two tasks runs. The load task closes the splash when it
        		// finishes; otherwise the wait task holds the splash for three seconds.
        		task = new CargarBBDDAsyncTask();
        		task.execute();
			}
			else {
				waitTask = new CloseSplashAsyncTask();
	    		waitTask.execute();
			}
		
			touristBD.close();
        }    
        
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			// parar la escucha de cambios en el objeto Model y guardar la informacion contenida en este si fuera necesario
			ARCore.getCore().getModel().stopResourceListeners();
			
			// cancel(true) keeps onPostExecute from running, so closeSplash is not called on an
			// activity that is finishing.
			if (task != null) {
				task.cancel(true);
				task = null;
			}
			
			if (waitTask != null) {
				waitTask.cancel(true);
				waitTask = null;
			}
			
			finish();
		}
		else
			result = super.onKeyDown(keyCode, event);
			
		return result;
	}
	
	/**
	 * Each raw XML resource is handed to its parser's constructor, and the created object is not
	 * kept. An exception stops the remaining files and is only printed. onPostExecute still runs
	 * and closes the splash.
	 */
	public class CargarBBDDAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// cargar bbdd, xml, etc
			try {
				long ini = new Date().getTime();
				
				Resources res = getResources();
				InputStream is = null;
				is = res.openRawResource(R.raw.categories_pois);
				new CategoriesPoisXMLParser(AbertisActivity.this, is);
				
				is = res.openRawResource(R.raw.routes_name);
				new RouteNameInXMLParser(AbertisActivity.this, is);
				
				is = res.openRawResource(R.raw.routes_pois);
				new RoutePoisInXMLParser(AbertisActivity.this, is);
				
				is = res.openRawResource(R.raw.pois_content);
				new PoisContentInXMLParser(AbertisActivity.this, is);
				
				is = res.openRawResource(R.raw.pois);
				new PoisInXMLParser(AbertisActivity.this, is);
				
				is = res.openRawResource(R.raw.pills);
				new PillsInXMLParser(AbertisActivity.this, is);
				
				is = res.openRawResource(R.raw.pills_content);
				new PillsContentInXMLParser(AbertisActivity.this, is);
				
				is = res.openRawResource(R.raw.images);
				new ImagesInXMLParser(AbertisActivity.this, is);
				
				is = res.openRawResource(R.raw.links);
				new LinksInXMLParser(AbertisActivity.this, is);
				
				is = res.openRawResource(R.raw.links_name);
				new LinksNameInXMLParser(AbertisActivity.this, is);

				is = res.openRawResource(R.raw.tourist_info);
				new TouristInfoInXMLParser(AbertisActivity.this, is);

				is = res.openRawResource(R.raw.hotel);
				new HotelInXMLParser(AbertisActivity.this, is);
				
				FavoritosAbertisGeoPoiBBDD fbd = FavoritosAbertisGeoPoiBBDD.getInstancia(AbertisActivity.this);
				// The favourites database is set up with newDB after all the content files have
				// been parsed.
				fbd.newDB();
				
				long fin = new Date().getTime();
				
				// Integer division logs whole seconds, so 2700 ms is logged as "2".
				Log.e("TIME", ((fin-ini)/1000)+"");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
			// cerrar splash y cargar categorias
			closeSplash();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();	
			
			// The loading view is shown only on the load path. It was found in onCreate before
			// this task was executed.
			loading.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Reached from the load task, the wait task, the splash tap, or directly when there is no
	 * splash. It swaps in the main layout and loads the categories.
	 */
	public void closeSplash() {
		
		setContentView(R.layout.main);
		WeatherManager.loadTopMenu(this, handler);
		
		new CargarCategoriasAsyncTask().execute();
	}

    /**
     * Tap handler on the splash. While the database load is still running, the tap is ignored
     * because that task closes the splash itself when it ends.
     */
    public void closeSplash(View view) {
   	 	
   	 	// si la carga de la BBDD sigue en curso, ella cerrara el splash al terminar
   	 	if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
   	 		// Cancelled here, on the UI thread, so the wait cannot also close the splash.
   	 		if (waitTask != null) {
   	 			waitTask.cancel(true);
   	 		}
   	 		closeSplash();
   	 	}
    }
	
	/**
	 * Cargar categorías generales.
	 */
	private void loadCategorias() 
	{
		
		// The order in which items are added is the list position that showSubCategorias switches
		// on.
		listaCategorias = new ArrayList<CategoriaAbertis>();
		// Se añaden a la lista todas las nuevas categorías generales(1 icono por cada tipo).
		CategoriaAbertis cat1 = new CategoriaAbertis("La Ciudad", 0, CategoriaAbertis.TIPO_CIUDAD, "b0");
		listaCategorias.add(cat1);
		CategoriaAbertis cat11 = new CategoriaAbertis("Puntos de interés", 1, CategoriaAbertis.TIPO_POI, "b1");
		listaCategorias.add(cat11);
		CategoriaAbertis cat12 = new CategoriaAbertis("La ruta imprescindible", 2, CategoriaAbertis.TIPO_RUTA_IMP, "b2");
		listaCategorias.add(cat12);
		CategoriaAbertis cat13 = new CategoriaAbertis("Comer, beber, dormir", 3, CategoriaAbertis.TIPO_POI, "b3");
		listaCategorias.add(cat13);
		CategoriaAbertis cat14 = new CategoriaAbertis("Establecer posición", 4, CategoriaAbertis.TIPO_SERVICIOS, "b17");
		listaCategorias.add(cat14);
	}	

	
	/**
	 * Dado el elemento de categoría pulsado se mostraran sus subcategorias
	 * asociadas
	 * 
	 * @param seleccionado 
	 *            Elemento de la lista seleccionado.
	 */
	private void showSubCategorias(int seleccionado) {
		
		Intent intent = new Intent();	
		// obtener categoria general pulsada.
		CategoriaAbertis categoriaSeleccionada = listaCategorias.get(seleccionado);
		
		// These indexes follow the order in loadCategorias. Position 2 opens the route screen and
		// position 4 opens the set-position screen. Reordering that list changes which screen each
		// row opens.
		if (seleccionado == 2)
		{
			intent.setClass(this, RutaAbertisActivity.class);
			intent.putExtra("titulo", categoriaSeleccionada.getNombre());
			intent.putExtra("categoria",  categoriaSeleccionada.getNombre());
			startActivity(intent);
		}
		else if (seleccionado == 4)
		{
			intent.setClass(this, EstablecerPosicionActivity.class);
			startActivity(intent);
		}
		else
		{
			intent.setClass(this, SubCategoriaActivity.class);
			intent.putExtra("titulo", categoriaSeleccionada.getNombre());
			intent.putExtra("id", categoriaSeleccionada.getId());
			startActivity(intent);
		}
	}
	
	/**
	 * Clase privada que permite cargar las categorias generales en un hilo
	 * secundario
	 */
	private class CargarCategoriasAsyncTask extends AsyncTask<Void, Void, Void> {
		
		private Dialog dialogCOP;
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// This cancels the three second wait so its onPostExecute cannot call closeSplash a
			// second time after the user has tapped through the splash.
			if (waitTask != null) {
				waitTask.cancel(true);
				waitTask = null;
			}
			
			loadCategorias();		
			
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
			// Obtener lista para categorias
			lista = (ListView) findViewById(R.id.listado_categorias);
			// crear adaptador personalizado para rellenar la lista
			CatRowAdapter row = new CatRowAdapter(AbertisActivity.this,
					listaCategorias);
			lista.setAdapter(row);
			// Asignar to-do a los elementos de las listas
			lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// mostrar subcategoria dependiendo del elemento pulsado de
					// la lista
					showSubCategorias(position);
				}
			});
			
			dialogCOP.dismiss();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();		
			dialogCOP = new ProgressDialog(AbertisActivity.this);
			((ProgressDialog) dialogCOP).setMessage("Cargando categorias...");
			// The dialog cannot be dismissed by the user. It is closed only in onPostExecute.
			dialogCOP.setCancelable(false);
			dialogCOP.show();
		}

	}
	
	private class CloseSplashAsyncTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				
				// The splash stays for at least 3000 ms when the database already exists. A
				// cancel(true) interrupts the sleep and skips onPostExecute.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeSplash();
			super.onPostExecute(result);
		}
	}
	
}
