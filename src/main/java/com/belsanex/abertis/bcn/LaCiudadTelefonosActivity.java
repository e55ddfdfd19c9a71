/*
 * Lists the stored phone contacts whose category equals the category passed in the launching
 * intent, and on a tap places a call after a yes/no prompt. LoadTelefonosInteresAsyncTask runs
 * loadContactos off the UI thread, then binds the filtered list to the ListView. The click
 * listener stores the chosen contact in linkSeleccionado and calls showWebMessage. Only that
 * dialog's positive button reaches actionContact.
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

public class LaCiudadTelefonosActivity extends CustomActivity {

	private TextView subtitulo;
	private TextView categoria;
	private ListView lista;
	/**
	 * After loadContactos this holds only contacts of the current category; row positions match
	 * indices here.
	 */
	private ArrayList<LinksIn> listaContactos;
	/**
	 * Name records keyed by contact id; their category is what the filter compares.
	 */
	private HashMap<String,LinksNameIn> mapaNombreContactos;

	/**
	 * Written by the row click listener and read by actionContact, so a row must be chosen before
	 * a call can be built.
	 */
	private LinksIn linkSeleccionado;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.laciudad_telefonos);

		WeatherManager.loadTopMenu(this, new Handler());

		String titulo = this.getIntent().getStringExtra("titulo");
		String cat = this.getIntent().getStringExtra("categoria");
		subtitulo = (TextView) findViewById(R.id.subtitulo);
		subtitulo.setText(titulo);
		categoria = (TextView) findViewById(R.id.categoria);
		categoria.setText(cat);

		// Started after categoria is filled, because loadContactos filters against that view's
		// text.
		new LoadTelefonosInteresAsyncTask().execute();


	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reads every contact and the id-to-name map, then keeps a contact only if its mapped category
	 * equals the categoria text exactly, as String.equals is case-sensitive. Every contact id
	 * needs an entry in the map for the lookup to work.
	 */
	private void loadContactos () {
		listaContactos = new ArrayList<LinksIn>();
		LinksBBDD linkBd = LinksBBDD.getInstancia(this);
		linkBd.open();
		listaContactos = linkBd.getAllLinks();
		LinksNameBBDD linkNameBd = LinksNameBBDD.getInstancia(this);
		linkNameBd.open();
		mapaNombreContactos = linkNameBd.getMapLinksNameXLink();
		
		ArrayList<LinksIn> listaFiltrada = new ArrayList<LinksIn>();
		for (LinksIn contacto : listaContactos) {
			System.out.print("categoria contacto:"+mapaNombreContactos.get(contacto.getId()).getCategory()+" --- "+categoria.getText().toString());
			if (mapaNombreContactos.get(contacto.getId()).getCategory().equals(categoria.getText().toString())) {
				listaFiltrada.add(contacto);
			}
		}
		listaContactos = listaFiltrada;
	}

	/**
	 * "Si" calls actionContact and "No" only closes the dialog. The dialog is not cancelable, so
	 * one of the two must be pressed.
	 */
	public void showWebMessage () {
		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setTitle("Atención");
		builder.setMessage("Está a punto de realizar una llamada de teléfono. ¿Desea continuar?");
		builder.setCancelable(false);
		builder.setPositiveButton("Si", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				actionContact();
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// nothing to do
			}
		});
		builder.show();
	}

	public void actionContact() {
		Intent intent = new Intent(Intent.ACTION_CALL);
		// Prefix and number are joined with no separator, so prefix "34" and phone "900" give
		// tel:34900. ACTION_CALL places the call directly and needs the CALL_PHONE permission.
		intent.setData(Uri.parse("tel:"+linkSeleccionado.getPhonePrefix()+linkSeleccionado.getPhone()));
		startActivity(intent);
	}

	public class LoadTelefonosInteresAsyncTask extends AsyncTask<Void, Void, Void> {
		Dialog dialog;

		@Override
		protected Void doInBackground(Void... params) {

			loadContactos();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			lista = (ListView)LaCiudadTelefonosActivity.this.findViewById(R.id.lista_contactos);
			ContactRowAdapter row = new ContactRowAdapter(LaCiudadTelefonosActivity.this,listaContactos,mapaNombreContactos,true);   
			lista.setAdapter(row);
			lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position is the row clicked. The adapter was built from listaContactos, so
					// positions line up while that list stays the same.
					linkSeleccionado = listaContactos.get(position);
					showWebMessage();

				}
			});

			// Closed only after the adapter and the click listener are in place.
			dialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(LaCiudadTelefonosActivity.this);
			((ProgressDialog)dialog).setMessage("Cargando teléfonos de interes...");
			dialog.setCancelable(false);
			// Non-cancelable, so the user waits until onPostExecute dismisses it.
			dialog.show();
		}

	}


}
