/*
 * Keeps links between routes and points of interest in a route_pois table, one row per route, poi
 * and order value, all stored as text. A single shared instance from getInstancia opens a writable
 * handle when built and keeps it in BD for all later calls. newDB empties the table by dropping
 * and recreating it, and insertEntry adds rows. Three reads turn cursor rows into RoutePoisIn
 * objects: every row, every row for one route, or the first row for one route.
 */
package com.belsanex.abertis.bcn.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class RoutePoisBBDD {

	// Nombre de la base de datos
	private static final String nombreBD = "abertis.db";
	// Nombre de la tabla y campos
	private static final String tablaRoutePois = "route_pois";

	// route_pois
    private static final String ID_ROUTE_POIS = "id_route_pois";
    /**
     * Indexes follow the column order of crearTablaRoutePois; because queries request all columns,
     * the two must stay in step or fields get swapped.
     */
    private static final int COLUMN_ID_ROUTE_POIS = 0;
    private static final String ROUTE_ROUTE_POIS = "route_route_pois";
    private static final int COLUMN_ROUTE_ROUTE_POIS = 1;
    private static final String POI_ROUTE_POIS = "poi_route_pois";
    private static final int COLUMN_POI_ROUTE_POIS = 2;
    private static final String ORDER_ROUTE_POIS = "order_route_pois";
    private static final int COLUMN_ORDER_ROUTE_POIS = 3;
	
	/**
	 * Each row is keyed by its id, so a second insert with the same id fails instead of replacing
	 * the existing row.
	 */
	private static final String crearTablaRoutePois = "create table if not exists " + tablaRoutePois + "("
			+ ID_ROUTE_POIS + " text primary key,"
			+ ROUTE_ROUTE_POIS + " text,"
			+ POI_ROUTE_POIS + " text,"
			+ ORDER_ROUTE_POIS + " text);";
	
	// Variable de la  base de datos
	private SQLiteDatabase BD;
	private final Context context;
	private BDHelper bdHelper;
	
	private static RoutePoisBBDD instancia = null;
	
	
	/**
	 * Lazily builds and caches one instance; the first Context passed is the one retained.
	 */
	public static RoutePoisBBDD getInstancia(Context pContext) {
		if(instancia==null)
			instancia = new RoutePoisBBDD(pContext);		
		return instancia;		
	}
	
	
	public RoutePoisBBDD(Context pContext)	{
		this.context = pContext;
		// Same file name and version 1 as the other table classes, so they share one database
		// file.
		bdHelper = new BDHelper(context, nombreBD, null, 1);
		open();
	}
	
	/**
	 * Para abrir la base de datos
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		BD = bdHelper.getWritableDatabase();
	}
	
	/**
	 * Para cerrar la base de datos
	 */
	public void close() { 
		if(BD != null){
			BD.close();
		}
	}
	
	/**
	 * Destruye la tabla y la vuelve a crear
	 */
	public void newDB() { 
		// Destroy	
		BD = bdHelper.getWritableDatabase();		
		// Dropping first removes all rows, and the create statement then restores an empty table
		// with the current columns.
		BD.execSQL("DROP TABLE IF EXISTS " + tablaRoutePois);
		BD.execSQL(crearTablaRoutePois);
	}
	
	private static class BDHelper extends SQLiteOpenHelper {
		
		public BDHelper(Context cont, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(cont, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(crearTablaRoutePois);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and rebuilds it empty.
			db.execSQL("DROP TABLE IF EXISTS " + tablaRoutePois);
			onCreate(db);
		}		
	}
	
	public long insertEntry(RoutePoisIn poi){
		ContentValues newValue = new ContentValues(); 
		newValue.put(ID_ROUTE_POIS,poi.getId());
		newValue.put(ROUTE_ROUTE_POIS,poi.getRoute());
		newValue.put(POI_ROUTE_POIS,poi.getPoi());
		newValue.put(ORDER_ROUTE_POIS,poi.getOrder());
		
        // Returns the new row id, or -1 if SQLite rejects the row, such as for a duplicate id.
        return BD.insert(tablaRoutePois, null, newValue);
	}
	
    public ArrayList<RoutePoisIn> getAllRoutePois(){
    	ArrayList<RoutePoisIn> listaIP = new ArrayList<RoutePoisIn>();
    	try {
	      // On any exception the list built so far is returned; with no rows the list is empty.
	      Cursor cursor = BD.query(tablaRoutePois, null, null, null, null, null, null);
	      if( cursor.moveToFirst() ) {
	         do {
	        	 RoutePoisIn instancia = new RoutePoisIn();
	        	 instancia.setId(cursor.getString(COLUMN_ID_ROUTE_POIS));
	        	 instancia.setRoute(cursor.getString(COLUMN_ROUTE_ROUTE_POIS));
	        	 instancia.setPoi(cursor.getString(COLUMN_POI_ROUTE_POIS));
	        	 instancia.setOrder(cursor.getString(COLUMN_ORDER_ROUTE_POIS));
	            listaIP.add(instancia); 
	         } while( cursor.moveToNext() );
	         cursor.close();
	      }
    	} catch (Exception e) {}
	      return listaIP;
	      
    }

    public ArrayList<RoutePoisIn> getAllRoutePoisXRoute(String idroute){
    	ArrayList<RoutePoisIn> listaIP = new ArrayList<RoutePoisIn>();
    	try {
	      // No orderBy is passed, so rows come back in whatever order SQLite returns them; the
	      // order column is copied into each object but is not used for sorting here.
	      Cursor cursor = BD.query(tablaRoutePois, null, ROUTE_ROUTE_POIS + "=?", new String[]{idroute}, null, null, null);
	      if( cursor.moveToFirst() ) {
	         do {
	        	 RoutePoisIn instancia = new RoutePoisIn();
	        	 instancia.setId(cursor.getString(COLUMN_ID_ROUTE_POIS));
	        	 instancia.setRoute(cursor.getString(COLUMN_ROUTE_ROUTE_POIS));
	        	 instancia.setPoi(cursor.getString(COLUMN_POI_ROUTE_POIS));
	        	 instancia.setOrder(cursor.getString(COLUMN_ORDER_ROUTE_POIS));
	            listaIP.add(instancia); 
	         } while( cursor.moveToNext() );
	         cursor.close();
	      }
    	} catch (Exception e) {}
	      return listaIP;
	      
    }

    
    /**
     * Uses the same route filter as getAllRoutePoisXRoute but keeps only the first row; null means
     * no match or an error.
     */
    public RoutePoisIn getRoutePoi(String idroute){
    	try {
	      Cursor cursor = BD.query(tablaRoutePois, null, ROUTE_ROUTE_POIS + "=?", new String[]{idroute}, null, null, null);
	      if( cursor.moveToFirst() ) {
	    	 RoutePoisIn instancia = new RoutePoisIn();
        	 instancia.setId(cursor.getString(COLUMN_ID_ROUTE_POIS));
        	 instancia.setRoute(cursor.getString(COLUMN_ROUTE_ROUTE_POIS));
        	 instancia.setPoi(cursor.getString(COLUMN_POI_ROUTE_POIS));
        	 instancia.setOrder(cursor.getString(COLUMN_ORDER_ROUTE_POIS));
	         cursor.close();
	         return instancia;
	      }
	      return null;
    	} catch (Exception e) {
    		return null;
    	}
    }
}
