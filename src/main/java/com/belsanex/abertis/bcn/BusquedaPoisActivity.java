/*
 * Lets the user pick a point-of-interest subcategory from a spinner and type a name filter, then
 * opens the point list with the matching option code and filter. Spinner positions are translated
 * to option codes through orderToOp, which onCreate fills before the spinner is shown. Back, by
 * key or through volver, returns to the main screen without the splash.
 */
package com.belsanex.abertis.bcn;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.belsanex.abertis.bcn.weather.WeatherManager;

import java.util.HashMap;

/**
 * Actividad para la busqueda de GeoPois según las preferencias del usuario.
 */
public class BusquedaPoisActivity extends CustomActivity 
{
	// Lista desplegable para elegir cualquier Subcategoria
	private Spinner categorias;
	// CAmpo del nombre para realizar la busqueda filtrada
	private EditText campoNombre;
	
	// posicion en la lista desplegable -> codigo de opcion
	HashMap<Integer, Integer> orderToOp = new HashMap<Integer, Integer>();
	

    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Positions 0 to 11 each map to one option code; for example, position 9 gives code 5,
        // which the list screen resolves to category id "2", while position 3 gives code 1, a
        // subcategory lookup. The mapping assumes the spinner lists its entries in this order.
        orderToOp.put(0, 10);
        orderToOp.put(1, 4);
        orderToOp.put(2, 12);
        orderToOp.put(3, 1);
        orderToOp.put(4, 2);
        orderToOp.put(5, 11);
        orderToOp.put(6, 3);
        orderToOp.put(7, 8);
        orderToOp.put(8, 9);
        orderToOp.put(9, 5);
        orderToOp.put(10, 6);
        orderToOp.put(11, 7);
        
        setContentView(R.layout.busqueda_pois);
		WeatherManager.loadTopMenu(this, new Handler());
        categorias = (Spinner) findViewById(R.id.spinner_categorias);
        campoNombre = (EditText) findViewById(R.id.campo_nombre);
        // obtener las subcategorias a través de un array
        
        // adaptar la lista al layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.categorias_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorias.setAdapter(adapter);	    
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
      super.onConfigurationChanged(newConfig);
    }

	/**
	 * Buscar puntos de interés según las características dadas por el usuario
	 * @param v
	 * 		Vista
	 */
	public void buscar(View v) 
	{
		Intent intent = new Intent();
		intent.setClass(this, AbertisGeoPoisListActivity.class);
		// The filter text is sent even when empty; the list screen lowercases it, and an empty
		// filter matches every title.
		intent.putExtra("codOp", orderToOp.get(categorias.getSelectedItemPosition()));
		intent.putExtra("nombreFiltro", campoNombre.getText().toString());
		intent.putExtra("titulo", "Resultado busqueda");
		intent.putExtra("categoria", "");
		startActivity(intent);
	}

	@Override
	public void volver(View v) {
		
		// CLEAR_TOP with sinSplash true brings back the main activity and shows the categories
		// directly instead of the splash.
		Intent i = new Intent(BusquedaPoisActivity.this, AbertisActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("sinSplash", true);
        startActivity(i);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = false;
		// Back always goes through volver instead of finishing, so the main screen is reopened
		// rather than the previous activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			volver(null);
			result = true;
		}
		else
			result = super.onKeyDown(keyCode, event);
			
		return result;
	}

}
