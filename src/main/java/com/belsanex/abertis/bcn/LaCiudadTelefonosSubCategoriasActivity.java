/*
 * Shows the distinct contact categories as a list and opens LaCiudadTelefonosActivity for the one
 * tapped. CargarSubCategoriasAsyncTask loads all contacts and the id-to-name map in the
 * background, and getDistictsCategories reduces them to unique category strings. onPostExecute
 * then binds those strings to the ListView and sets the header image. The chosen category is
 * passed as the "categoria" extra, which the next screen uses to filter its contacts.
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

public class LaCiudadTelefonosSubCategoriasActivity extends CustomActivity {

	private ListView lista;
	private TextView subtitulo;
	private ArrayList<LinksIn> listaContactos;
	private HashMap<String,LinksNameIn> mapaNombreContactos;
	/**
	 * Unique categories in HashMap key order, which is unspecified; list rows index into this.
	 */
	private ArrayList<String> listaSubcategorias;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sublista);

		WeatherManager.loadTopMenu(this, new Handler());
		String titulo = this.getIntent().getStringExtra("titulo");
		subtitulo = (TextView) findViewById(R.id.subtitulo);
		// Fixed header text, not the titulo extra; this text is also forwarded as titulo to the
		// next screen.
		subtitulo.setText("Teléfonos de interés");

		new CargarSubCategoriasAsyncTask().execute();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void loadSubCategorias () {
		listaContactos = new ArrayList<LinksIn>();
		LinksBBDD linkBd = LinksBBDD.getInstancia(this);
		linkBd.open();
		listaContactos = linkBd.getAllLinks();
		LinksNameBBDD linkNameBd = LinksNameBBDD.getInstancia(this);
		linkNameBd.open();
		mapaNombreContactos = linkNameBd.getMapLinksNameXLink();
		// Must come after both loads above, since it reads listaContactos and mapaNombreContactos.
		getDistictsCategories();
	}

	/**
	 * Uses the map's keys as a set: putting each contact's category collapses repeats, so
	 * categories A, B, A yield two entries. The empty-string values are never read. Every contact
	 * id must be present in the name map.
	 */
	private void getDistictsCategories () {
		HashMap<String,String> resultado = new HashMap<String,String>();
		listaSubcategorias = new ArrayList<String>();
		for (LinksIn link : listaContactos) {
			resultado.put(mapaNombreContactos.get(link.getId()).getCategory(),"");
		}
		//pasamos a la lista
		listaSubcategorias.addAll(resultado.keySet());
	}


	
	/**
	 * selected is the clicked row; it indexes listaSubcategorias because the adapter was built
	 * from that same list.
	 */
	private void showLinksWithSubcategory (int selected) {
		//queremos acceder a la lista de telefonos que coinciden con esa categoria
		Intent intent = new Intent();
		intent.setClass(this, LaCiudadTelefonosActivity.class);
		intent.putExtra("titulo", subtitulo.getText());
		// The receiving screen shows this in its categoria view and keeps only contacts whose
		// category equals it exactly.
		intent.putExtra("categoria",listaSubcategorias.get(selected));
		startActivity(intent);
	}



	private class CargarSubCategoriasAsyncTask extends AsyncTask<Void, Void, Void> {

		private Dialog subDialog;

		protected Void doInBackground(Void... params) {
			loadSubCategorias();
			return null;
		}

		/**
		 * Runs on the UI thread once loading ends, so views can be changed here; the dialog is
		 * dismissed last.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			lista = (ListView)LaCiudadTelefonosSubCategoriasActivity.this.findViewById(R.id.listado_sub_categorias);
			SimpleRowAdapter row = new SimpleRowAdapter(LaCiudadTelefonosSubCategoriasActivity.this, listaSubcategorias,true);   
			lista.setAdapter(row);
			lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					showLinksWithSubcategory(position);

				}
			});

			ImageView icon = (ImageView) findViewById(R.id.imagen_sub_categoria);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.ilustracion_ciudad));

			subDialog.dismiss();
		}

		protected void onPreExecute() {
			super.onPreExecute();
			subDialog = new ProgressDialog(LaCiudadTelefonosSubCategoriasActivity.this);
			((ProgressDialog) subDialog).setMessage("Cargando subcategorias...");
			// Non-cancelable; only onPostExecute dismisses it.
			subDialog.setCancelable(false);
			subDialog.show();
		}

	}
}
