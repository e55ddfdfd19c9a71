/*
 * Stores route name records in a route_name SQLite table and reads them back as RouteNameIn
 * objects. One shared instance, obtained through getInstancia, opens a writable handle in its
 * constructor and keeps it in BD, which every insert and query then uses. newDB drops and
 * recreates the table so a load can start from empty, and insertEntry adds one row per record. The
 * reads copy each cursor row into a RouteNameIn by fixed column positions, which depend on the
 * column order of the create statement.
 */
package com.belsanex.abertis.bcn.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class RouteNameBBDD {

	// Nombre de la base de datos
	private static final String nombreBD = "abertis.db";
	// Nombre de la tabla y campos
	private static final String tablaRouteName = "route_name";

	// route_name
    private static final String ID_ROUTE_NAME = "id_route_name";
    /**
     * These positions follow the column order of crearTablaRouteName: queries pass null for the
     * column list and get every column in table order, so reordering the columns without updating
     * these indexes would put values into the wrong fields.
     */
    private static final int COLUMN_ID_ROUTE_NAME = 0;
    private static final String ROUTE_ROUTE_NAME = "route_route_name";
    private static final int COLUMN_ROUTE_ROUTE_NAME = 1;
    private static final String NAME_ROUTE_NAME = "name_route_name";
    private static final int COLUMN_NAME_ROUTE_NAME = 2;
    private static final String TEXT_ROUTE_NAME = "text_route_name";
    private static final int COLUMN_TEXT_ROUTE_NAME = 3;
	
	private static final String crearTablaRouteName = "create table if not exists " + tablaRouteName + "("
			+ ID_ROUTE_NAME + " text primary key,"
			+ ROUTE_ROUTE_NAME + " text,"
			+ NAME_ROUTE_NAME + " text,"
			+ TEXT_ROUTE_NAME + " text);";
	
	// Variable de la  base de datos
	private SQLiteDatabase BD;
	private final Context context;
	private BDHelper bdHelper;
	
	private static RouteNameBBDD instancia = null;
	
	
	/**
	 * Builds the instance on the first call and caches it; the Context from that first call is the
	 * one kept, and later arguments are ignored.
	 */
	public static RouteNameBBDD getInstancia(Context pContext) {
		if(instancia==null)
			instancia = new RouteNameBBDD(pContext);		
		return instancia;		
	}
	
	
	public RouteNameBBDD(Context pContext)	{
		this.context = pContext;
		// The same file name and version 1 are used by the other table classes in this package, so
		// they all open one database file.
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
		// Dropping before recreating empties the table and resets its schema to
		// crearTablaRouteName.
		BD.execSQL("DROP TABLE IF EXISTS " + tablaRouteName);
		BD.execSQL(crearTablaRouteName);
	}
	
	private static class BDHelper extends SQLiteOpenHelper {
		
		public BDHelper(Context cont, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(cont, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(crearTablaRouteName);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and rebuilds it empty, so stored rows are lost.
			db.execSQL("DROP TABLE IF EXISTS " + tablaRouteName);
			onCreate(db);
		}		
	}
	
	public long insertEntry(RouteNameIn poi){
		ContentValues newValue = new ContentValues(); 
		newValue.put(ID_ROUTE_NAME,poi.getId());
		newValue.put(ROUTE_ROUTE_NAME,poi.getRoute());
		newValue.put(NAME_ROUTE_NAME,poi.getName());
		newValue.put(TEXT_ROUTE_NAME,poi.getText());
		
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
        // when the id already exists as primary key.
        return BD.insert(tablaRouteName, null, newValue);
	}
	
    public ArrayList<RouteNameIn> getAllRouteName(){
    	ArrayList<RouteNameIn> listaIP = new ArrayList<RouteNameIn>();
    	try {
	      // Any exception ends the read, and the rows collected so far are returned; an empty
	      // table yields an empty list.
	      Cursor cursor = BD.query(tablaRouteName, null, null, null, null, null, null);
	      if( cursor.moveToFirst() ) {
	         do {
	        	 RouteNameIn instancia = new RouteNameIn();
	        	 instancia.setId(cursor.getString(COLUMN_ID_ROUTE_NAME));
	        	 instancia.setRoute(cursor.getString(COLUMN_ROUTE_ROUTE_NAME));
	        	 instancia.setName(cursor.getString(COLUMN_NAME_ROUTE_NAME));
	        	 instancia.setText(cursor.getString(COLUMN_TEXT_ROUTE_NAME));
	            listaIP.add(instancia); 
	         } while( cursor.moveToNext() );
	         cursor.close();
	      }
    	} catch (Exception e) {}
	      return listaIP;
	      
    }

    public RouteNameIn getRouteName(String idroute){
    	try {
	      // Filters on the route column, not on the id, and builds the result from the first
	      // matching row only; null means no match or an error.
	      Cursor cursor = BD.query(tablaRouteName, null, ROUTE_ROUTE_NAME + "=?", new String[]{idroute}, null, null, null);
	      if( cursor.moveToFirst() ) {
	    	 RouteNameIn instancia = new RouteNameIn();
        	 instancia.setId(cursor.getString(COLUMN_ID_ROUTE_NAME));
        	 instancia.setRoute(cursor.getString(COLUMN_ROUTE_ROUTE_NAME));
        	 instancia.setName(cursor.getString(COLUMN_NAME_ROUTE_NAME));
        	 instancia.setText(cursor.getString(COLUMN_TEXT_ROUTE_NAME));
	         cursor.close();
	         return instancia;
	      }
	      return null;
    	} catch (Exception e) {
    		return null;
    	}
    }
}
