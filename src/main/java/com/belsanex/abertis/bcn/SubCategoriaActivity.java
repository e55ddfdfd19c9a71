/*
 * Shows a full-screen list of subcategories for the parent category whose number arrives in the
 * intent extra "id", with the extra "titulo" as the heading. onCreate stores that number in
 * idCategoria and starts CargarSubCategoriasAsyncTask. The task shows a progress dialog, builds
 * the fixed subcategory list off the UI thread, then binds it to the ListView, sets the category
 * illustration and closes the dialog. A tap on a row calls showHoja with its position, which picks
 * the next screen from the entry's type, the parent category and the position.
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

import com.belsanex.abertis.bcn.weather.WeatherManager;

import java.util.ArrayList;

public class SubCategoriaActivity extends CustomActivity{

	private ArrayList<CategoriaAbertis> listaSubcategorias;
	private ListView lista;
	private TextView subtitulo;
	private int idCategoria;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView adds content, so
		// this call and the fullscreen flags come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		setContentView(R.layout.sublista);
		
		//Barra superior de la Aplicación
		WeatherManager.loadTopMenu(this, new Handler());
		
		//Obtenemos el titulo en función de la categoría seleccionada
		String titulo = this.getIntent().getStringExtra("titulo");
		//Añadimos el texto al subtitulo
		subtitulo = (TextView) this.findViewById(R.id.subtitulo);
		subtitulo.setText(titulo);
       
		// With no "id" extra the value is -1, which matches no case in loadSubCategorias, so the
		// list comes out empty and no illustration is set.
		idCategoria = this.getIntent().getIntExtra("id", -1);
	    // The task reads idCategoria in both its background step and its post step, so it must
	    // start only after the field is assigned.
	    new CargarSubCategoriasAsyncTask().execute();
	}
	
	 @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	      super.onConfigurationChanged(newConfig);
	      
	    }
	
	/**
	 * Returns a new list built from constant tables keyed by idCategoria; any other value returns
	 * an empty list. Row order here is the order the ListView shows, and showHoja depends on it by
	 * position.
	 */
	private ArrayList<CategoriaAbertis> loadSubCategorias() {
		ArrayList<CategoriaAbertis> subcategorias = new ArrayList<CategoriaAbertis>();
		switch(idCategoria) {
		
			case 0:
				//La ciudad
				CategoriaAbertis cat = new CategoriaAbertis("Su historia", 0, CategoriaAbertis.TIPO_CIUDAD, "b5");
				subcategorias.add(cat);
				cat = new CategoriaAbertis("ADN de la ciudad", 1, CategoriaAbertis.TIPO_CIUDAD, "b6");
				subcategorias.add(cat);
				cat = new CategoriaAbertis("Teléfonos de interés", 2, CategoriaAbertis.TIPO_CIUDAD, "b7");
				subcategorias.add(cat);
				cat = new CategoriaAbertis("Web links", 3, CategoriaAbertis.TIPO_CIUDAD, "b8");
				subcategorias.add(cat);
				break;
			// The list is alphabetical while the ids are not, and showHoja sends each id as codOp.
			// For example, row 0 "Centros comerciales" sends codOp 10, and row 3 "Monumentos"
			// sends 1.
			case 1:
				//POI
				cat = new CategoriaAbertis("Centros comerciales", 10, CategoriaAbertis.TIPO_POI, "b21");
				subcategorias.add(cat);
				cat = new CategoriaAbertis("Edificios singulares", 4, CategoriaAbertis.TIPO_POI, "b12");
				subcategorias.add(cat);
				cat = new CategoriaAbertis("Instalaciones deportivas", 12, CategoriaAbertis.TIPO_POI, "b23");
				subcategorias.add(cat);
				cat = new CategoriaAbertis("Monumentos", 1, CategoriaAbertis.TIPO_POI, "b9");
				subcategorias.add(cat);
				cat = new CategoriaAbertis("Museos y galerías de arte", 2, CategoriaAbertis.TIPO_POI, "b10");
				subcategorias.add(cat);
				cat = new CategoriaAbertis("Lugares de culto", 11, CategoriaAbertis.TIPO_POI, "b22");
				subcategorias.add(cat);
				cat = new CategoriaAbertis("Parques y jardines", 3, CategoriaAbertis.TIPO_POI, "b11");
				subcategorias.add(cat);
				cat = new CategoriaAbertis("Sitios con encanto", 8, CategoriaAbertis.TIPO_POI, "b19");
				subcategorias.add(cat);
				cat = new CategoriaAbertis("Zoos y acuarios", 9, CategoriaAbertis.TIPO_POI, "b20");
				subcategorias.add(cat);
				break;
			case 2:
				//Ruta Imprescindible
				cat = new CategoriaAbertis("La ruta imprescindible", 0, CategoriaAbertis.TIPO_RUTA_IMP, "b13");
				subcategorias.add(cat);
				break;
			// These entries are TIPO_POI, but showHoja ignores their ids 0 to 2 and sends a fixed
			// codOp of 5, 6 or 7 chosen by row position.
			case 3:
				//Dónde Comer
				cat = new CategoriaAbertis("Dónde comer", 0, CategoriaAbertis.TIPO_POI, "b14");
				subcategorias.add(cat);
				cat = new CategoriaAbertis("Dónde dormir", 1, CategoriaAbertis.TIPO_POI, "b15");
				subcategorias.add(cat);
				cat = new CategoriaAbertis("Vida nocturna", 2, CategoriaAbertis.TIPO_POI, "b16");
				subcategorias.add(cat);
				break;
			case 4:
				//Servicios
				cat = new CategoriaAbertis("Establecer posición", 0, CategoriaAbertis.TIPO_CIUDAD, "b17");
				subcategorias.add(cat);
				cat = new CategoriaAbertis("Párking Saba", 1, CategoriaAbertis.TIPO_CIUDAD, "b18");
				subcategorias.add(cat);
				break;
			case 5:
				//Abertis autopistas
				cat = new CategoriaAbertis("Abertis autopistas", 0, CategoriaAbertis.TIPO_CIUDAD, "b1");
				subcategorias.add(cat);
				cat = new CategoriaAbertis("Grupo Abertis", 1, CategoriaAbertis.TIPO_CIUDAD, "b1");
				subcategorias.add(cat);
				cat = new CategoriaAbertis("Fundación Abertis", 2, CategoriaAbertis.TIPO_CIUDAD, "b1");
				subcategorias.add(cat);
				
		}
		return subcategorias;
	}
	
	//Mostrar la hoja en función de la categoria seleccionada
	public void showHoja(int seleccionado) {
		// seleccionado is the ListView position, which indexes listaSubcategorias directly because
		// the adapter was built from this same list.
		CategoriaAbertis categoriaSeleccionada = this.listaSubcategorias.get(seleccionado);
		//Crear el intent con el parametro de categoria despues de switch
		//Este intent apuntará a varias Activities en función de la opción escogida y tipo de categoría seleccionada
		Intent intent = new Intent();
		
		// The entry's type picks the branch. Inside each branch, idCategoria and the row position
		// pick the target screen and its extras.
		switch(categoriaSeleccionada.getTipo()) {
			//Categoría Informativa, cada case en función de la subcategoria seleccionada
			case CategoriaAbertis.TIPO_CIUDAD:
				// Of the services, only setting the position has a screen, the main menu's one.
				if (idCategoria == 4 && seleccionado == 0) {
					intent.setClass(this, EstablecerPosicionActivity.class);
					this.startActivity(intent);
				}
				// These cases pick the screen by row position. They match the order of the city
				// entries in loadSubCategorias, not their ids, so they apply to the city alone.
				if (idCategoria == 0) switch(seleccionado) {
					case 0:
						intent.setClass(this, LaCiudadHistoriaActivity.class);
						// Every city screen receives the parent heading, the entry's name and its
						// id.
						intent.putExtra("titulo", this.subtitulo.getText());
						intent.putExtra("categoria", categoriaSeleccionada.getNombre());
						intent.putExtra("id", categoriaSeleccionada.getId());
						this.startActivity(intent);
						break;
					case 1:
						intent.setClass(this, LaCiudadADNActivity.class);
						intent.putExtra("titulo", this.subtitulo.getText());
						intent.putExtra("categoria", categoriaSeleccionada.getNombre());
						intent.putExtra("id", categoriaSeleccionada.getId());
						this.startActivity(intent);
						break;
					case 2:
						intent.setClass(this, LaCiudadTelefonosSubCategoriasActivity.class);
						intent.putExtra("titulo", this.subtitulo.getText());
						intent.putExtra("categoria", categoriaSeleccionada.getNombre());
						intent.putExtra("id", categoriaSeleccionada.getId());
						this.startActivity(intent);
						break;
					case 3:
						intent.setClass(this, LaCiudadWebLinksSubCategoriasActivity.class);
						intent.putExtra("titulo", this.subtitulo.getText());
						intent.putExtra("categoria", categoriaSeleccionada.getNombre());
						intent.putExtra("id", categoriaSeleccionada.getId());
						this.startActivity(intent);
						break;
				}
				break;
				//POIS
			case CategoriaAbertis.TIPO_POI:
				// For category 1 the codOp is the entry's own id. For category 3 it is fixed per
				// row. Any other category reaches the launch below with a fresh Intent that has no
				// extras.
				switch(idCategoria) {
					case 1:
						intent = new Intent();
						intent.putExtra("titulo", this.subtitulo.getText());
						intent.putExtra("categoria", categoriaSeleccionada.getNombre());
						// This is the same object as categoriaSeleccionada, so the codOp equals
						// its getId().
						intent.putExtra("codOp", this.listaSubcategorias.get(seleccionado).getId());
						break;
					case 3:
						switch(seleccionado) {
							//Dónde comer
							case 0:
								intent = new Intent();
								// Each row of category 3 has its own fixed codOp: 5 for row 0, 6
								// for row 1 and 7 for row 2.
								intent.putExtra("codOp", 5 );
								intent.putExtra("titulo", this.subtitulo.getText());
								intent.putExtra("categoria", categoriaSeleccionada.getNombre());
								break;
							//Dónde dormir
							case 1:
								intent = new Intent();
								intent.putExtra("codOp", 6 );
								intent.putExtra("titulo", this.subtitulo.getText());
								intent.putExtra("categoria", categoriaSeleccionada.getNombre());
								break;
							//Vida nocturna
							case 2:
								intent = new Intent();
								intent.putExtra("codOp", 7 );
								intent.putExtra("titulo", this.subtitulo.getText());
								intent.putExtra("categoria", categoriaSeleccionada.getNombre());
								break;
						}
						break;
				}
				if(intent != null) {
				  // The class is set after the extras, so every POI row opens the same list screen
				  // and the rows differ only in their extras.
				  intent.setClass(this, AbertisGeoPoisListActivity.class);
			      this.startActivity(intent);
				}
				break;
			//Ruta imprescindible
			case CategoriaAbertis.TIPO_RUTA_IMP:
				// The route screen receives only the heading and the entry name, with no id or
				// codOp.
				intent = new Intent();
				intent.setClass(this, RutaAbertisActivity.class);
				intent.putExtra("titulo", this.subtitulo.getText());
				intent.putExtra("categoria", categoriaSeleccionada.getNombre());
				this.startActivity(intent);
				break;
		}
			
	
	}
	
    /**
     * Loads the subcategories in the background and builds the list UI. Its callbacks run in
     * order: onPreExecute shows the dialog on the UI thread, doInBackground fills the list, and
     * onPostExecute builds the UI on the UI thread.
     */
    private class CargarSubCategoriasAsyncTask extends AsyncTask<Void, Void, Void>{
    	
    	private Dialog subDialog;
    	@Override
		protected Void doInBackground(Void... params) {
			// The field is written here on the background thread and read only in onPostExecute
			// and later, after the task has finished.
			listaSubcategorias = loadSubCategorias();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			lista = (ListView) findViewById(R.id.listado_sub_categorias);
	    	CatRowAdapter row = new CatRowAdapter(SubCategoriaActivity.this, listaSubcategorias);
		  	lista.setAdapter(row);
		  	// The click listener is attached only once listaSubcategorias has been assigned, so
		  	// showHoja never runs before the list exists.
		  	lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  		@Override
		  		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		  		
		  			showHoja(position);
		  		}
		  	});
		  	ImageView icon = (ImageView) SubCategoriaActivity.this.findViewById(R.id.imagen_sub_categoria);
		  	// Categories 5 and -1 have no case here, so the image view keeps whatever the layout
		  	// gives it.
		  	switch(idCategoria) {
		  		case 0:
		  			icon.setImageDrawable(getResources().getDrawable(R.drawable.ilustracion_ciudad));
		  			break;
		  		case 1:
		  			icon.setImageDrawable(getResources().getDrawable(R.drawable.ilustracion_poi));
		  			break;
		  		case 2:
		  			icon.setImageDrawable(getResources().getDrawable(R.drawable.ilustracion_ruta));
		  			break;
		  		case 3:
		  			icon.setImageDrawable(getResources().getDrawable(R.drawable.ilustracion_comer));
		  			break;
		  		case 4:
		  			icon.setImageDrawable(getResources().getDrawable(R.drawable.ilustracion_servicios));
		  			break;
		  	}
		  	// subDialog is always set by onPreExecute, which runs before this method, so the
		  	// dismiss has a dialog to close.
		  	this.subDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
	        subDialog = new ProgressDialog( SubCategoriaActivity.this );
	        ((ProgressDialog)subDialog).setMessage( "Cargando subcategorias..." );
	        // The dialog cannot be cancelled, so it stays on screen until onPostExecute closes it
	        // once the list is bound.
	        subDialog.setCancelable( false );
	        subDialog.show();	        
	      
		}
    	
    }
}
