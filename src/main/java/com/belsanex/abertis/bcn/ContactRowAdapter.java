/*
 * Builds list rows for LinksIn entries, each row showing an icon, a name and a subcategory. The
 * entries carry only ids, and the names and categories come from a map keyed by those ids. The
 * telefono flag is fixed at construction and picks one icon for every row: a phone icon when true,
 * a link icon otherwise.
 */
package com.belsanex.abertis.bcn;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanex.abertis.bcn.bbdd.LinksIn;
import com.belsanex.abertis.bcn.bbdd.LinksNameIn;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactRowAdapter extends BaseAdapter{
	private ArrayList<LinksIn> listadoContacto;
	private Context context;
	private HashMap<String, LinksNameIn> mapaNombreContactos;
	private boolean telefono;
	
	public ContactRowAdapter(Activity con, ArrayList<LinksIn> li, HashMap<String,LinksNameIn> mn, boolean telefono) {
		context=con;
		this.listadoContacto = li;
		this.telefono = telefono;
		this.mapaNombreContactos = mn;
	}
	
	@Override
	public int getCount() {
		return listadoContacto.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=View.inflate(context, R.layout.fila_contacto, null);
		ImageView icono=(ImageView) v.findViewById(R.id.icono);
		if(this.telefono)
			icono.setImageDrawable(context.getResources().getDrawable(R.drawable.telefono));
		else
			icono.setImageDrawable(context.getResources().getDrawable(R.drawable.link));
		// The map is queried twice per row, once for the name and once for the category. If an id
		// has no entry, get returns null and getView throws NullPointerException, so every id in
		// the list needs an entry in the map.
		String nombre=mapaNombreContactos.get(listadoContacto.get(position).getId()).getName();
		TextView text=(TextView) v.findViewById(R.id.nombre_contacto);
		text.setText(nombre);
		String subCategoria=mapaNombreContactos.get(listadoContacto.get(position).getId()).getCategory();
		TextView subCat=(TextView) v.findViewById(R.id.subcategoria);
		subCat.setText(subCategoria);
		return v;
	}
	
}
