/*
 * Stores city information records (city, language, description and history text) in a tourist_info
 * table and reads them back as TouristInfoIn objects. A single shared instance from getInstancia
 * opens a writable handle at construction and keeps it in BD. newDB drops and recreates the table,
 * insertEntry adds one row per record, getAllTouristInfo reopens the handle and returns every row,
 * and getTouristInfo fetches one row by id.
 */
package com.belsanex.abertis.bcn.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class TouristInfoBBDD {

	// Nombre de la base de datos
	private static final String nombreBD = "abertis.db";
	// Nombre de la tabla y campos
	private static final String tablaTourist = "tourist_info";

	// tourist_info
    private static final String ID_TF = "id_tf";
    /**
     * Positions mirror the column order of crearTablaTourist; queries fetch all columns, so a new
     * or moved column needs these indexes updated.
     */
    private static final int COLUMN_ID_TF = 0;
    private static final String CITY_TF = "city_tf";
    private static final int COLUMN_CITY_TF = 1;
    private static final String LANGUAGE_TF = "language_tf";
    private static final int COLUMN_LANGUAGE_TF = 2;
    private static final String DESC_TF = "descrip_tf";
    private static final int COLUMN_DESC_TF = 3;
    private static final String HISTORY_TF = "history_tf";
    private static final int COLUMN_HISTORY_TF = 4;
	
	private static final String crearTablaTourist = "create table if not exists " + tablaTourist + "("
			+ ID_TF + " text primary key,"
			+ CITY_TF + " text,"
			+ LANGUAGE_TF + " text,"
			+ DESC_TF + " text,"
			+ HISTORY_TF + " text);";
	
	// Variable de la  base de datos
	private SQLiteDatabase BD;
	private final Context context;
	private BDHelper bdHelper;
	
	private static TouristInfoBBDD instancia = null;
	
	
	/**
	 * Creates the instance once and reuses it; only the Context from the first call is kept.
	 */
	public static TouristInfoBBDD getInstancia(Context pContext) {
		if(instancia==null)
			instancia = new TouristInfoBBDD(pContext);		
		return instancia;		
	}
	
	
	public TouristInfoBBDD(Context pContext)	{
		this.context = pContext;
		// Shares the database file name and version 1 with the other table classes, so every table
		// lives in one file.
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
		// Removes all stored rows and recreates the empty table with the current columns.
		BD.execSQL("DROP TABLE IF EXISTS " + tablaTourist);
		BD.execSQL(crearTablaTourist);
	}

	private static class BDHelper extends SQLiteOpenHelper {
		
		public BDHelper(Context cont, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(cont, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(crearTablaTourist);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and rebuilds it empty.
			db.execSQL("DROP TABLE IF EXISTS " + tablaTourist);
			onCreate(db);
		}		
	}
	
	public long insertEntry(TouristInfoIn tf){
		ContentValues newValue = new ContentValues(); 
		newValue.put(ID_TF,tf.getId());
		newValue.put(CITY_TF,tf.getCity());
		newValue.put(LANGUAGE_TF,tf.getLanguage());
		newValue.put(DESC_TF,tf.getDescription());
		newValue.put(HISTORY_TF,tf.getHistory());
		
        // Returns the new row id, or -1 when the insert fails, such as for an id already present.
        return BD.insert(tablaTourist, null, newValue);
	}
	

    public ArrayList<TouristInfoIn> getAllTouristInfo(){
    	// Closing and then reopening through the helper replaces BD with a freshly opened writable
    	// handle before reading; because the instance is shared, this affects every other caller
    	// using it.
    	close();
    	open();
    	ArrayList<TouristInfoIn> listaIP = new ArrayList<TouristInfoIn>();
    	try {
    	      // The cursor is closed on both branches; on any exception the trace is printed and
    	      // the rows read so far are returned.
    	      Cursor cursor = BD.query(tablaTourist, null, null, null, null, null, null);
    	      if( cursor.moveToFirst() ) {
    	         do {
    	        	 TouristInfoIn instancia = new TouristInfoIn();
    	        	 instancia.setId(cursor.getString(COLUMN_ID_TF));
    	        	 instancia.setCity(cursor.getString(COLUMN_CITY_TF));
    	        	 instancia.setLanguage(cursor.getString(COLUMN_LANGUAGE_TF));
    	        	 instancia.setDescription(cursor.getString(COLUMN_DESC_TF));
    	        	 instancia.setHistory(cursor.getString(COLUMN_HISTORY_TF));
    	             listaIP.add(instancia); 
    	         } while( cursor.moveToNext() );
    	         cursor.close();
    	      }
    	      else
    	    	  cursor.close();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
    	      return listaIP;
    }


    public TouristInfoIn getTouristInfo(String idLink){
    	try {
	      // Looks up by the id primary key, so at most one row can match; null means no match or
	      // an error.
	      Cursor cursor = BD.query(tablaTourist, null, ID_TF + "=?", new String[]{idLink}, null, null, null);
	      if( cursor.moveToFirst() ) {
    	    TouristInfoIn instancia = new TouristInfoIn();
       	    instancia.setId(cursor.getString(COLUMN_ID_TF));
       	    instancia.setCity(cursor.getString(COLUMN_CITY_TF));
       	    instancia.setLanguage(cursor.getString(COLUMN_LANGUAGE_TF));
       	    instancia.setDescription(cursor.getString(COLUMN_DESC_TF));
       	    instancia.setHistory(cursor.getString(COLUMN_HISTORY_TF));
	        cursor.close();
	        return instancia;
	      }
	      cursor.close();
	      return null;
    	} catch (Exception e) {
    		return null;
    	}
    }

}
