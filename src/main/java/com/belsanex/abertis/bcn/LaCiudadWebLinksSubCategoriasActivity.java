/*
 * Lists the distinct categories of the stored web links and opens LaCiudadWebLinksActivity for the
 * one chosen. onCreate sets the header to "Web Links" and starts CargarSubCategoriasAsyncTask. On
 * a background thread the task loads every link that has a URL and the name map keyed by link id,
 * then collects each link's category into listaSubcategorias. When loading ends, the categories
 * are bound to the list view through a SimpleRowAdapter, and tapping a row passes the header text
 * and that category as extras to the link list screen.
 */
package com.belsanex.abertis.bcn;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanex.abertis.bcn.bbdd.LinksBBDD;
import com.belsanex.abertis.bcn.bbdd.LinksIn;
import com.belsanex.abertis.bcn.bbdd.LinksNameBBDD;
import com.belsanex.abertis.bcn.bbdd.LinksNameIn;
import com.belsanex.abertis.bcn.weather.WeatherManager;

import java.util.ArrayList;
import java.util.HashMap;

public class LaCiudadWebLinksSubCategoriasActivity extends CustomActivity {

	private TextView subtitulo;

	private ListView lista;
	private ArrayList<LinksIn> listaContactos;
	
	private ArrayList<String> listaSubcategorias;
	private HashMap<String, LinksNameIn> mapaNombreContactos;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.sublista);
        WeatherManager.loadTopMenu(this, new Handler());
        getIntent().getStringExtra("titulo");
        subtitulo = (TextView) this.findViewById(R.id.subtitulo);
        subtitulo.setText("Web Links");
        
        new CargarSubCategoriasAsyncTask().execute();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // ignore orientation change
        super.onConfigurationChanged(newConfig);
    }
    
	/**
	 * Runs on the background thread. getDistictsCategories needs listaContactos and
	 * mapaNombreContactos to be filled first, so these loads must come before it.
	 */
	private void loadSubCategorias(){
		listaContactos = new ArrayList<LinksIn>();
		LinksBBDD linkBd = LinksBBDD.getInstancia(this);
		linkBd.open();
		listaContactos = linkBd.getAllLinksWithURL();
		
		LinksNameBBDD linkNameBd = LinksNameBBDD.getInstancia(this);
		linkNameBd.open();
		mapaNombreContactos = linkNameBd.getMapLinksNameXLink();
		
		getDistictsCategories();
	}
	
	/**
	 * Uses the map's keys as a set, so links with categories "Museos", "Bares" and "Museos" give
	 * two entries. HashMap key order is not defined, so the categories do not have to appear in
	 * load order.
	 */
	private void getDistictsCategories(){
		HashMap<String, String> resultado = new HashMap<String, String>();
		listaSubcategorias = new ArrayList<String>();
		for(LinksIn link: listaContactos){
			resultado.put(mapaNombreContactos.get(link.getId()).
					getCategory(), "");
		}
		// The positions in this list are the ones row taps pass to showLinksWithSubcategory.
		listaSubcategorias.addAll(resultado.keySet());
	}
	
	private void showLinksWithSubcategory(int selected){
		Intent intent = new Intent();
		intent.setClass(this, LaCiudadWebLinksActivity.class);
		// "titulo" carries "Web Links", and "categoria" carries the exact category string that the
		// next screen filters by.
		intent.putExtra("titulo", subtitulo.getText());
		intent.putExtra("categoria", listaSubcategorias.get(selected));
		startActivity(intent);
	}
	
	private class CargarSubCategoriasAsyncTask extends AsyncTask<Void,Void,Void>{
		
		private Dialog subDialog;

		@Override
		protected Void doInBackground(Void... params) {
			loadSubCategorias();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			lista = (ListView) findViewById(R.id.listado_sub_categorias);
			SimpleRowAdapter row = new SimpleRowAdapter(LaCiudadWebLinksSubCategoriasActivity.this, 
					listaSubcategorias, false);
			lista.setAdapter(row);
			lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					showLinksWithSubcategory(position);
				}
			});
			
			// The header illustration is set only after loading has finished.
			ImageView icon = (ImageView)findViewById(R.id.imagen_sub_categoria);
			icon.setImageDrawable(getResources()
					.getDrawable(R.drawable.ilustracion_ciudad));
			
			// Cerrar dialog
			subDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before loading and dismissed at the end of onPostExecute, and not cancelable,
			// so the list can't be used until the categories are ready.
			subDialog = new ProgressDialog(LaCiudadWebLinksSubCategoriasActivity.this);
			((ProgressDialog) subDialog).setMessage("Cargando subcategorias...");
            subDialog.setCancelable(false);
            subDialog.show();
		}
	}
}
