/*
 * Shows a list of points of interest for the option code passed in the launching intent, loading
 * them off the UI thread and opening details or augmented reality from it. onCreate reads the
 * extras and starts CargarPoisAsyncTask. Its onPreExecute shows a blocking progress dialog,
 * doInBackground fills listaPois from favourites, a subcategory name or a category id, and
 * onPostExecute binds the list or shows an empty message before dismissing the dialog. Code 0
 * means favourites, which also changes back navigation and the codOp sent to the detail screen.
 * When a filter is present, only points whose lowercased title contains it are kept.
 */
package com.belsanex.abertis.bcn;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanex.abertis.bcn.bbdd.CategoriesPoisBBDD;
import com.belsanex.abertis.bcn.bbdd.CategoriesPoisIn;
import com.belsanex.abertis.bcn.bbdd.FavoritosAbertisGeoPoiBBDD;
import com.belsanex.abertis.bcn.bbdd.PoisBBDD;
import com.belsanex.abertis.bcn.bbdd.PoisContentBBDD;
import com.belsanex.abertis.bcn.bbdd.PoisContentIn;
import com.belsanex.abertis.bcn.ra.AbertisGeoPoi;
import com.belsanex.abertis.bcn.weather.WeatherManager;
import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.model.GeoPoi;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Actividad para la muestra de GeoPois de una subcategoría concreta dentro de
 * la aplicación
 */
public class AbertisGeoPoisListActivity extends CustomActivity 
{

	// Lista para contener los GeoPois a mostrar
	private List<GeoPoi> listaPois;
	// lista de pois de la sub.
	private ListView lista;
	//subcategoria pulsada	
	private TextView subtitulo;
	//categoria a la que esta subcategoria esta contenida	
	private TextView categoria;
	//opcion seleccionada
	private int codigoOP;
	//filtro
	private String filtro;

	/**
	 * Title and category label received from the caller; they are shown in the header and passed
	 * on unchanged to the detail screen.
	 */
	private String cat;
	private String titulo;
	
	/**
	 * Crear actividad de la muestra de la lista de GeoPois.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.lista_pois);
		WeatherManager.loadTopMenu(this, new Handler());
		// obtener valores pasados desde la clase anterior
		codigoOP = getIntent().getIntExtra("codOp", -1);
		// The codOp read just above defaults to -1 when absent, which no case of the loader
		// matches, so the list stays empty and the not-found message is shown.
		titulo = getIntent().getStringExtra("titulo");
		cat = getIntent().getStringExtra("categoria");
		// nombreFiltro is null unless the caller sent one; null disables title filtering, while an
		// empty string keeps every point because every title contains the empty string.
		filtro = getIntent().getStringExtra("nombreFiltro");
		
		// Lowercased once here so the loader can compare it with each lowercased title, making the
		// match case-insensitive.
		if(filtro != null)
			filtro = filtro.toLowerCase();

		subtitulo = (TextView) findViewById(R.id.subtitulo);
		subtitulo.setText(titulo);
		categoria = (TextView) findViewById(R.id.categoria);
		categoria.setText(cat);
		
		new CargarPoisAsyncTask().execute();		
		
	}
	
	/**
	 * Maps a subcategory option code to the subcategory name used to query point content; codes
	 * outside 1-4 and 8-12 give an empty string, though the loader only calls it for those codes.
	 */
	private static String getSubcategoryName(int codOP)
	{
		String result = "";
		
		switch (codOP)
		{
			case 1:
				result = "Monumentos";
				break;
			case 2:
				result = "Museos y galerías de arte";
				break;
			case 3:
				result = "Parques y jardines";
				break;
			case 4:
				result = "Edificios singulares";
				break;
			case 8:
				result = "Sitios con encanto";
				break;
			case 9:
				result = "Zoos y acuarios";
				break;
			case 10:
				result = "Centros comerciales";
				break;
			case 11:
				result = "Lugares de culto";
				break;
			case 12:
				result = "Instalaciones deportivas";
				break;
		}
		
		return result;
	}
	
	/**
	 * Maps option codes 5, 6 and 7 to category ids "2", "5" and "6"; any other code yields "0".
	 */
	private static String getCategoryId(int codOP)
	{
		String result = "0";
		
		switch (codOP)
		{
			case 5:
				result = "2";
				break;
			case 6:
				result = "5";
				break;
			case 7:
				result = "6";
				break;
		}
		
		return result;
	}
	
	/**
	 * Llamada a la muestra del punto de interes al ser pulsado.
	 * @param punto
	 * 		Punto de interes pulsado.
	 */
	public void showPoiContent(AbertisGeoPoi punto)
	{
		Intent intent = new Intent();
		intent.putExtra("titulo", titulo);
		intent.putExtra("categoria", cat);
		// A favourites list mixes categories, so each point's own category is forwarded as codOp;
		// otherwise the list's option code is.
		if(codigoOP==0)
			intent.putExtra("codOp", punto.getCategoria());
		else
			intent.putExtra("codOp", codigoOP);
		intent.putExtra("poiId", punto.getId());
		intent.setClass(this, AbertisGeoPoiInfo.class);
		startActivity(intent);
	}
	
	/**
	 * Función de activación del modo de Realidad Aumentada.
	 */
	public void showRA(View v)
	{
		// establecer modelo de pois
		ARCore.getCore().getModel().setPois(listaPois);
		
		// listaPois is handed to the shared ARCore model just before AR starts, so the AR view
		// shows the points of this list.
		ARCore.startAR(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = false;
		// Back is intercepted only for favourites, which return to the main screen through volver;
		// other codes keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && codigoOP == 0) {
			volver(null);
			result = true;
		}	
		else
			result = super.onKeyDown(keyCode, event);
			
		return result;
	}
	
	@Override
	public void volver(View v) {
		
		// Favourites restart the main activity with CLEAR_TOP, removing the activities above it,
		// and with sinSplash true so it skips the splash and goes straight to the categories.
		if (codigoOP == 0) {
			Intent i = new Intent(AbertisGeoPoisListActivity.this, AbertisActivity.class);
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        i.putExtra("sinSplash", true);
	        startActivity(i);
		}
		else
			super.volver(v);
	}
	
	private class CargarPoisAsyncTask extends AsyncTask<Void, Void, Void> {
		
		private Dialog subDialog;
		
		@Override
		protected Void doInBackground(Void... params) {
			// obtener listas de datos de la bbdd
			listaPois = new LinkedList<GeoPoi>();
			
			// All three database helpers are fetched up front, but each branch opens and closes
			// only the ones it uses.
			CategoriesPoisBBDD db = CategoriesPoisBBDD.getInstancia(AbertisGeoPoisListActivity.this);
			PoisContentBBDD pcdb = PoisContentBBDD.getInstancia(AbertisGeoPoisListActivity.this);
			PoisBBDD pdb = PoisBBDD.getInstancia(AbertisGeoPoisListActivity.this);
			
			switch (codigoOP)
			{
				// en caso de favoritos
				case 0:
					FavoritosAbertisGeoPoiBBDD fdb = FavoritosAbertisGeoPoiBBDD.getInstancia(AbertisGeoPoisListActivity.this);
					fdb.open();
					// Favourites replace the list wholesale and ignore the filter.
					listaPois = fdb.getAllPois();
					fdb.close();
					break;
				// en caso de puntos de interés
				case 1:
				case 2:
				case 3:
				case 4:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				{
					AbertisGeoPoi auxAbertisPoi;
					
					pcdb.open();
					pdb.open();
					
					// Each content row of the subcategory is turned into a point; rows for which
					// getAbertisGeoPoi returns null are skipped.
					ArrayList<PoisContentIn> listaPoisC = pcdb.getPoisContentXSubcategory(getSubcategoryName(codigoOP));
				
					for(PoisContentIn auxPoiC : listaPoisC) 
					{					
						auxAbertisPoi = pdb.getAbertisGeoPoi(auxPoiC);
						
						if (filtro != null && auxAbertisPoi != null)
						{
							// Category 1 and the subcategory name are stamped on every point of
							// these subcategories.
							auxAbertisPoi.setSubCategoria(getSubcategoryName(codigoOP));
							auxAbertisPoi.setCategoria(1);
							String titlePoi = auxAbertisPoi.getTitle().toLowerCase();
							if (titlePoi.contains(filtro))
							{
								listaPois.add(auxAbertisPoi);
							}
						}
						else
						{
							if (auxAbertisPoi != null)
							{
								auxAbertisPoi.setSubCategoria(getSubcategoryName(codigoOP));
								auxAbertisPoi.setCategoria(1);
								listaPois.add(auxAbertisPoi);
							}
						}
					}
					
					pcdb.close();
					pdb.close();
					break;
				}
				case 5:
				case 6:
				case 7:
				{
					PoisContentIn auxPoiC;
					AbertisGeoPoi auxAbertisPoi;
					
					db.open();
					
					// For codes 5-7 the category-to-point links are read first, then each linked
					// point's content row, then the point itself; for example, code 6 queries
					// category id "5" and stamps category 5 on each point.
					ArrayList<CategoriesPoisIn> listaCatpoi = db.getAllCategoriesPoisXCategory(getCategoryId(codigoOP));
					
					pcdb.open();
					pdb.open();
					
					for(CategoriesPoisIn catPoi : listaCatpoi) 
					{				
						auxPoiC = pcdb.getPoiContentXPoi(catPoi.getPoi());
						
						auxAbertisPoi = pdb.getAbertisGeoPoi(auxPoiC);
						
						// The filter and no-filter branches assign the same category and differ
						// only in the title check before adding.
						if (filtro != null && auxAbertisPoi != null)
						{
							// asignar la categoria correspondiente a la opcion
							if(codigoOP==5)
							{
								auxAbertisPoi.setCategoria(2);
							}
							else if(codigoOP==6)
							{
								auxAbertisPoi.setCategoria(5);
							}
							else if(codigoOP==7)
							{
								auxAbertisPoi.setCategoria(6);
							}
							
							String titlePoi = auxAbertisPoi.getTitle().toLowerCase();
							if (titlePoi.contains(filtro))
							{
								listaPois.add(auxAbertisPoi);
							}
						}
						else
						{
							if (auxAbertisPoi != null)
							{
								// asignar la categoria correspondiente a la opcion
								if(codigoOP==5)
								{
									auxAbertisPoi.setCategoria(2);
								}
								else if(codigoOP==6)
								{
									auxAbertisPoi.setCategoria(5);
								}
								else if(codigoOP==7)
								{
									auxAbertisPoi.setCategoria(6);
								}
								
								listaPois.add(auxAbertisPoi);
							}
						}
					}
					
					db.close();
					pcdb.close();
					pdb.close();
					break;
				}
				default:
					break;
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
			// onPostExecute runs on the UI thread after doInBackground returns, so listaPois is
			// fully built here.
			if(listaPois == null || listaPois.size() == 0)
			{
				TextView t = (TextView) findViewById(R.id.nopois_text);
				// 0 is View.VISIBLE; the message depends on whether the list was favourites.
				t.setVisibility(0);
				if(codigoOP!=0)
					t.setText("No se ha encontrado ningún punto de interés");
				else
					t.setText("No hay ningún punto de interés en favoritos");
			}
			else
			{
				// obtener lista de cada subcategoria para mostrar la lista de
					// GeoPois
				lista = (ListView) findViewById(R.id.lista_pois);
				// Crear adaptador de lista personalizado con GeoPois.
				PoisRowAdapter row = new PoisRowAdapter(AbertisGeoPoisListActivity.this, listaPois, codigoOP);
				lista.setAdapter(row);
				// Asignar to-do a los elementos de la lista.
				lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// Click positions index listaPois directly because the adapter was built from
					// the same list; the cast relies on every loaded point being an AbertisGeoPoi.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// mostrar el contenido dependiendo del punto de
						// interés seleccionado.
						showPoiContent((AbertisGeoPoi) listaPois.get(position));
					}
				});
			}
			

			// Dismissed in both branches, releasing the non-cancelable dialog shown in
			// onPreExecute.
			subDialog.dismiss();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();		
			subDialog = new ProgressDialog(AbertisGeoPoisListActivity.this);
			((ProgressDialog) subDialog).setMessage("Cargando puntos de interés...");
			// Not cancelable, so the user cannot dismiss the dialog while loading runs.
			subDialog.setCancelable(false);
			subDialog.show();
		}

	}
}
