package com.belsanex.abertis.bcn.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**Base de datos para las relaciones entre categorías y POIs
 */
public class CategoriesPoisBBDD {

	/**Singleton Pattern **/
	private static CategoriesPoisBBDD instancia;
	
	private static final String nombreBD = "abertis.db";
	
	private static final String tablaCatPois = "categoriasPois";
	private static final String ID_CAT_POI = "id_cat_poi";
	private static final String CATEGORY_CAT_POI = "category_cat_poi";
	private static final String POI_CAT_POI = "poi_cat_poi";
	
	private static final int COLUMN_ID_CAT_POI = 0;
	private static final int COLUMN_CATEGORY_CAT_POI = 1;
	private static final int COLUMN_POI_CAT_POI = 2;
	
	
	/**
	 * Column order here fixes the cursor indexes 0, 1, 2 used by the readers, since they query
	 * with a null projection. The id is the primary key, so a repeated id is rejected.
	 */
	private static final String crearTablaCatPois = "create table if not exists " + tablaCatPois +
			"(" + ID_CAT_POI + " text primary key," + 
			CATEGORY_CAT_POI + " text," +
			POI_CAT_POI + " text" +
	");";
	
	private BDHelper bdHelper;
	private final Context context;
	private SQLiteDatabase BD;
	
	/**Este metodo devolverá si ya existe instancia, o la creará y devolverá en caso contrario.
	 */

	public static CategoriesPoisBBDD getInstancia(Context pContext) {
		// The first context passed is kept for the life of the instance, and later contexts are
		// ignored.
		if (instancia == null) {
			instancia = new CategoriesPoisBBDD(pContext);
		}

		return instancia;
	}
	
	
	/** Constructor 
	 */
	public CategoriesPoisBBDD(Context pContext) {
		this.context=pContext;
		// This is version 1. Raising it runs onUpgrade, which drops the table and all its rows.
		bdHelper = new BDHelper(context, CategoriesPoisBBDD.nombreBD, null, 1);
		// The database is opened here, so the first getInstancia call can create the file and
		// table on the calling thread.
		open();
	}
	

	/**Apertura de la base de datos**/
	public void open() throws SQLException{
		BD = bdHelper.getWritableDatabase();
	}
	
	/**Cierre de la base de datos**/
	public void close(){
		if(this.BD!=null)
			BD.close();
	}
	
	/**
	 * Drops every stored relation and recreates an empty table. Callers reload it afterwards.
	 */
	public void newDB(){
		BD  = bdHelper.getWritableDatabase();           
		BD.execSQL("DROP TABLE IF EXISTS " + tablaCatPois);
		BD.execSQL(this.crearTablaCatPois);
	}
	
	/**Inserta una entrada en la tabla y devuelve el id de la fila insertada**/
	public long insertEntry(CategoriesPoisIn cat){
		ContentValues newValue = new ContentValues();
		newValue.put(ID_CAT_POI, cat.getId());
		newValue.put(CATEGORY_CAT_POI, cat.getCategory());
		newValue.put(POI_CAT_POI, cat.getPoi());
		// SQLiteDatabase.insert returns -1 rather than throwing when the row is rejected, for
		// example on a repeated id.
		return BD.insert(tablaCatPois, null, newValue);
	}
	
	/**Devuelve las relaciones categoría-POI de la categoría indicada**/
	public ArrayList<CategoriesPoisIn> getAllCategoriesPoisXCategory(String idCat){
		ArrayList<CategoriesPoisIn> listaIP = new ArrayList<CategoriesPoisIn>();
		try{ 
			// Any query error is swallowed and an empty list comes back, the same result as no
			// matches.
			Cursor cursor = BD.query(tablaCatPois, null, CATEGORY_CAT_POI + "=?", new String[] { idCat }, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					CategoriesPoisIn instancia = new CategoriesPoisIn();
					instancia.setId(cursor.getString(0));
					instancia.setCategory(cursor.getString(1));
					instancia.setPoi(cursor.getString(2));
					listaIP.add(instancia);
		        } while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception e) {
			
		}
		return listaIP;
		
	}
	
/**Devuelve las relaciones categoría-POI del POI indicado**/
public ArrayList<CategoriesPoisIn> getAllCategoriesPoisXPoi(String idPoi){
	ArrayList<CategoriesPoisIn> listaIP = new ArrayList<CategoriesPoisIn>();
	try{ 
		Cursor cursor = BD.query(tablaCatPois, null, POI_CAT_POI + "=?", new String[] { idPoi }, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				CategoriesPoisIn instancia = new CategoriesPoisIn();
				instancia.setId(cursor.getString(0));
				instancia.setCategory(cursor.getString(1));
				instancia.setPoi(cursor.getString(2));
				listaIP.add(instancia);
	        } while (cursor.moveToNext());
			cursor.close();
		}
	} catch (Exception e) {
		
	}
	return listaIP;
	
}
	
	/**Clase BDHelper para definir los métodos de apertura de la base de datos
	 */
	private static class BDHelper extends SQLiteOpenHelper{

		public BDHelper(Context cont, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(cont, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(crearTablaCatPois);
	    }

	    @Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	
	    	db.execSQL("DROP TABLE IF EXISTS " + tablaCatPois); //Borramos la antigua tabla
	    	onCreate(db);
	    }
	
	}
}
