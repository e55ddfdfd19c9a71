/*
 * Base activity holding click handlers shared by screens: going back, returning to the main menu,
 * opening search or favourites, and launching augmented reality. The AR launch runs
 * LoadPoisAsyncTask. That task reads every stored point of interest on a background thread and
 * attaches its first category. Only then, back on the UI thread, does it hand the list to ARCore
 * and start AR.
 */
package com.belsanex.abertis.bcn;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.belsanex.abertis.bcn.bbdd.CategoriesPoisBBDD;
import com.belsanex.abertis.bcn.bbdd.CategoriesPoisIn;
import com.belsanex.abertis.bcn.bbdd.PoisBBDD;
import com.belsanex.abertis.bcn.bbdd.PoisContentBBDD;
import com.belsanex.abertis.bcn.bbdd.PoisContentIn;
import com.belsanex.abertis.bcn.ra.AbertisGeoPoi;
import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.model.GeoPoi;

import java.util.ArrayList;
import java.util.LinkedList;

public class CustomActivity extends Activity{
	/**
	 *  Regresa a la actividad anterior
	 * @param view
	 */
	public void volver(View view){
		this.finish();
	}
	/**
	 * Regresa al menu principal
	 * @param view
	 */
	public void goToMainMenu(View view) {
		Intent i = new Intent(this,AbertisActivity.class);
		// CLEAR_TOP returns to an existing AbertisActivity by finishing the activities above it,
		// instead of stacking a new one; sinSplash is sent as true with it.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("sinSplash", true);
		startActivity(i);
	}
	/**
	 * Muestra la realidad aumentada
	 * @param view
	 */
	public void goToRA(View view){
		new LoadPoisAsyncTask().execute();
	}
	/**
	 * Muestra la ventana de busqueda
	 * @param view
	 */
	public void goToBuscar(View view){
		Intent intent=new Intent();				
		intent.setClass(this, BusquedaPoisActivity.class);
		startActivity(intent);
	}
	/**
	 * Muestra la ventana de puntos favoritos
	 * @param view
	 */
	public void goToFavoritos(View view) {
		Intent intent=new Intent();
		intent.setClass(this, AbertisGeoPoisListActivity.class);
		intent.putExtra("codOp", 0);
		intent.putExtra("titulo", "Favoritos");
		intent.putExtra("categoria", "");
		startActivity(intent);
	}
	/**
	 * Task asincrono que carga los pois de la base de datos y comienza escenas de realidad aumentada
	 *
	 */  
	private class LoadPoisAsyncTask extends AsyncTask<Void, Void, Void>{
		/**
		 * A non-cancelable progress dialog, shown in onPreExecute and dismissed in onPostExecute,
		 * so the screen stays blocked while points load.
		 */
		private Dialog dialogP;
		/**Lista de puntos de interes**/
		LinkedList<GeoPoi> listaPois;

		@Override
		protected Void doInBackground(Void... params) {
			// The three helpers come from getInstancia and are opened before the loop and closed
			// after it.
			PoisContentBBDD pcdb = PoisContentBBDD.getInstancia(CustomActivity.this);
			PoisBBDD pdb = PoisBBDD.getInstancia(CustomActivity.this);
			CategoriesPoisBBDD cpbd = CategoriesPoisBBDD.getInstancia(CustomActivity.this);
			
			pcdb.open();
			pdb.open();
			cpbd.open();
			
			ArrayList<PoisContentIn> listaPoisC = pcdb.getAllPoisContent();
			listaPois = new LinkedList<GeoPoi>();
			
			for(PoisContentIn pc: listaPoisC){
				AbertisGeoPoi poi = pdb.getAbertisGeoPoi(pc);
				// Content rows with no matching poi are skipped. For the rest, only the first
				// category is kept, parsed from a string, so a non-numeric value throws
				// NumberFormatException inside the task.
				if(poi!=null){
					
					ArrayList<CategoriesPoisIn> cats = cpbd.getAllCategoriesPoisXPoi(poi.getId());
					if(cats!=null && cats.size()>0){
						poi.setCategoria(Integer.parseInt(cats.get(0).getCategory()));
					}			
					listaPois.add(poi);
				}
			}
			
			pcdb.close();
			pdb.close();
			cpbd.close();
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// This runs on the UI thread after doInBackground, so listaPois is complete before it
			// becomes the AR model's list; the list is set before startAR so AR opens with it.
			dialogP.dismiss();
			ARCore.getCore().getModel().setPois(listaPois);
			ARCore.startAR(CustomActivity.this);
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			this.dialogP = new ProgressDialog(CustomActivity.this);
			((ProgressDialog) dialogP).setMessage("Cargando puntos de interés...");
			dialogP.setCancelable(false);
			dialogP.show();
			super.onPreExecute();
		}
	}
	

}
