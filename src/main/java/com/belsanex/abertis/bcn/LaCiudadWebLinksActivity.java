/*
 * Shows the web links of one category and opens a chosen link in the browser after the user
 * confirms. onCreate copies the "titulo" and "categoria" extras into the header views and then
 * starts LoadWebLinksAsyncTask. On a background thread the task loads every link that has a URL,
 * along with a name map keyed by link id, and keeps only the links whose mapped category equals
 * the text of the categoria view. onPostExecute binds the filtered list to the list view. A tap
 * stores the link in linkSeleccionado and shows a yes/no dialog, and its "Si" button calls
 * actionContact.
 */
package com.belsanex.abertis.bcn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanex.abertis.bcn.bbdd.LinksBBDD;
import com.belsanex.abertis.bcn.bbdd.LinksIn;
import com.belsanex.abertis.bcn.bbdd.LinksNameBBDD;
import com.belsanex.abertis.bcn.bbdd.LinksNameIn;
import com.belsanex.abertis.bcn.weather.WeatherManager;

import java.util.ArrayList;
import java.util.HashMap;

public class LaCiudadWebLinksActivity extends CustomActivity {

	private TextView subtitulo;
	private TextView categoria;
	
	private ListView lista;
	
	/**
	 * Filled on the background thread and then replaced by the filtered list; the positions in the
	 * list view index into this list.
	 */
	private ArrayList<LinksIn> listaContactos;
	/**
	 * Keyed by link id; the category filter and the row adapter both read it.
	 */
	private HashMap<String, LinksNameIn> mapaNombreContactos;
	
	/**
	 * Set by a list tap and read by actionContact once the user confirms.
	 */
	private LinksIn linkSeleccionado;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.laciudad_telefonos);
        WeatherManager.loadTopMenu(this, new Handler());
        String titulo = getIntent().getStringExtra("titulo");
        
        String cat =  getIntent().getStringExtra("categoria");
        subtitulo = (TextView) this.findViewById(R.id.subtitulo);
        subtitulo.setText(titulo);
        
        categoria = (TextView) this.findViewById(R.id.categoria);
        // This must be set before the task starts, because loadContactos compares each link's
        // category with this view's text.
        categoria.setText(cat);
        
		// cargamos datos BBDD
		new LoadWebLinksAsyncTask().execute();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // ignore orientation change
        super.onConfigurationChanged(newConfig);
    }
    
    
	/**
	 * Runs on the background thread. Example: links A, B and C with categories "Museos", "Bares"
	 * and "Museos", while the category view shows "Museos", leave listaContactos as [A, C] in load
	 * order; the match uses equals, so it is exact and case-sensitive.
	 */
	private void loadContactos(){
		listaContactos = new ArrayList<LinksIn>();
		LinksBBDD linkBd = LinksBBDD.getInstancia(this);
		linkBd.open();
		listaContactos = linkBd.getAllLinksWithURL();
		
		LinksNameBBDD linkNameBd = LinksNameBBDD.getInstancia(this);
		linkNameBd.open();
		mapaNombreContactos = linkNameBd.getMapLinksNameXLink();
		
		ArrayList<LinksIn> listaFiltrada = new ArrayList<LinksIn>();
		for(LinksIn contacto: listaContactos){
			// Prints each link's category next to the selected category to standard output.
			System.out.print("categoria contacto:"+mapaNombreContactos.get(contacto.getId()).getCategory()+" --- "+categoria.getText().toString());
			if(mapaNombreContactos.get(contacto.getId()).getCategory().equals(
					categoria.getText().toString())){
				listaFiltrada.add(contacto);
			}
		}
		listaContactos = listaFiltrada;
	}
	
	public void showWebMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Atención");
        builder.setMessage("Está a punto de acceder a un contenido web. ¿Desea continuar?");
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	actionContact();
            }
        });
        // "No" only lets the dialog close; nothing else happens.
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
	}
	
	public void actionContact(){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("http://" + linkSeleccionado.getUrl()));
			startActivity(browserIntent);
	}
	
	
	public class LoadWebLinksAsyncTask extends AsyncTask<Void,Void,Void>{
		
		Dialog dialog;

		@Override
		protected Void doInBackground(Void... params) {
			loadContactos();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			lista = (ListView) findViewById(R.id.lista_contactos);
			ContactRowAdapter row = new ContactRowAdapter(LaCiudadWebLinksActivity.this, 
					listaContactos, mapaNombreContactos, false);
			lista.setAdapter(row);
			
			lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position maps straight into the filtered list, which is the same list
					// the adapter was given.
					linkSeleccionado = listaContactos.get(position);
					showWebMessage();
				}
				
			});
			
			// Cerrar dialog
			dialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown in onPreExecute and dismissed at the end of onPostExecute, both on the UI
			// thread, so the screen is blocked while the links load.
			dialog = new ProgressDialog(LaCiudadWebLinksActivity.this);
			((ProgressDialog) dialog).setMessage("Cargando links...");
            dialog.setCancelable(false);
            dialog.show();
		}
	}

}
