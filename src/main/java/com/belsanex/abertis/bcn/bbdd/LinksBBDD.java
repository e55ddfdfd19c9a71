package com.belsanex.abertis.bcn.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Link rows (city, url, phone and prefix) in the shared "abertis.db" file.
 */
public class LinksBBDD {
	private static LinksBBDD instancia = null;
	private BDHelper bdHelper;
	private SQLiteDatabase BD;
	
	private final Context context;
	private static final String nombreBD = "abertis.db";
	private static final String tablaLinks = "links";
//	query para la creacion de la tabla. todas las columnas de tipo text.
	private static final String crearTablaLinks = "create table if not exists links" 
			+ "(id_link text primary key," 
			+ "city_link text," 
			+ "url_link text,"
			+ "phone_link text,"
			+ "prefix_link text);";

	/**
	 * These indexes follow the column order of crearTablaLinks, which a null projection returns.
	 */
	private static final int COLUMN_ID_LINK= 0;
	private static final int COLUMN_CITY_LINK = 1;
	private static final int COLUMN_URL_LINK = 2;
		private static final int COLUMN_PHONE_LINK = 3;
		private static final int COLUMN_PREFIX_LINK = 4;
	
	private static final String ID_LINK = "id_link";
	private static final String CITY_LINK = "city_link";
	private static final String URL_LINK = "url_link";
		private static final String PHONE_LINK = "phone_link";
		private static final String PREFIX_LINK = "prefix_link";

	
	public LinksBBDD(Context pContext) {          
		this.context = pContext;
		// Database version 1. Raising it runs onUpgrade, which drops all links.
		bdHelper = new BDHelper(context, nombreBD, null, 1);
		open();
	}
	
	/**
	 * 
	 * @param pContext
	 * @return la instancia de LinksBBDD
	 */
	public static LinksBBDD getInstancia(Context pContext){
		// Built once. Later calls ignore pContext and return the first instance.
		if (instancia == null){
			instancia = new LinksBBDD(pContext);			
		}			
		return instancia;
	}
	
	/**
	 * Abre la BBDD
	 * @throws android.database.SQLException
	 */
	public void open() throws SQLException{          
		BD = bdHelper.getWritableDatabase();	
	}
	
	/**
	 * Cierra la BBDD
	 */
	public void close() {
		if(BD != null)
			BD.close();
	}
	
	
	/**
	 * Borra la tabla de la Base de Datos y la vuelve a crear
	 */	
	public void newDB(){
		// Drops every link and recreates an empty table.
		BD = bdHelper.getWritableDatabase();	
		BD.execSQL("DROP TABLE IF EXISTS " + tablaLinks);
		BD.execSQL(crearTablaLinks);
	}
	

	/**
	 * Insertar una nueva entrada de links
	 * @param link objeto de la clase LinksIn para insertar en BBDD
	 * @return devuelta por la funcion insert de SQLiteDatabase
	 */
	public long insertEntry(LinksIn link) {
		ContentValues newValue = new ContentValues();
		newValue.put(ID_LINK, link.getId());
		newValue.put(CITY_LINK, link.getCity());
		newValue.put(URL_LINK, link.getUrl() );
		newValue.put(PHONE_LINK, link.getPhone() );
		newValue.put(PREFIX_LINK, link.getPhonePrefix() );
		// Returns the new row id, or -1 on failure, such as an id_link that already exists.
		return BD.insert(tablaLinks, null, newValue);
	}

		
	/**
	 * Obtiene el listado completo de links
	 * @return ArrayList con todos los links
	 */	
	public ArrayList<LinksIn> getAllLinks(){
		ArrayList<LinksIn> listaIP = new ArrayList<LinksIn>();
		try{
			@SuppressWarnings("static-access")
			Cursor cursor= BD.query(tablaLinks, null, null, null, null, null, null);
			// An empty table or a failing query returns an empty list. A failure partway keeps the
			// rows already read.
			if  (cursor.moveToFirst()) {
				do {
					LinksIn instancia= new LinksIn();
					instancia.setId(cursor.getString(COLUMN_ID_LINK));
					instancia.setCity(cursor.getString(COLUMN_CITY_LINK));
					instancia.setUrl(cursor.getString(COLUMN_URL_LINK));
					instancia.setPhone(cursor.getString(COLUMN_PHONE_LINK));
					instancia.setPhonePrefix(cursor.getString(COLUMN_PREFIX_LINK));
					listaIP.add(instancia);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}catch(Exception e){
		}
		
		return listaIP;
	}

	/**
	 * Obtiene el listado de links cuya url no es un salto de linea
	 * @return ArrayList con esos links
	 */	
	public ArrayList<LinksIn> getAllLinksWithURL(){
		ArrayList<LinksIn> listaIP = new ArrayList<LinksIn>();
		try{
			@SuppressWarnings("static-access")
			Cursor cursor= BD.query(tablaLinks, null, URL_LINK + "<>\"\n\"", null, null, null, null);
			if  (cursor.moveToFirst()) {
				do {
					LinksIn instancia= new LinksIn();
					instancia.setId(cursor.getString(COLUMN_ID_LINK));
					instancia.setCity(cursor.getString(COLUMN_CITY_LINK));
					instancia.setUrl(cursor.getString(COLUMN_URL_LINK));
					instancia.setPhone(cursor.getString(COLUMN_PHONE_LINK));
					instancia.setPhonePrefix(cursor.getString(COLUMN_PREFIX_LINK));
					listaIP.add(instancia);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}catch(Exception e){
			// The error is printed and the links read so far are returned.
			System.err.println(e);
		}
		
		return listaIP;
	}

	/**
	 * Obtiene el link en función del identificador de "id".
	 * @param idLink Identificador del link a buscar
	 * @return el link encontrado o null
	 */	
	public LinksIn getLink(String idLink) {
		try {
			@SuppressWarnings("static-access")
			Cursor cursor = BD.query(this.tablaLinks, null, ID_LINK + "=?", new String[]{idLink}, null, null, null);
			if (cursor.moveToFirst()) {
				LinksIn instancia= new LinksIn();
				instancia.setId(cursor.getString(COLUMN_ID_LINK));
				instancia.setCity(cursor.getString(COLUMN_CITY_LINK));
				instancia.setUrl(cursor.getString(COLUMN_URL_LINK));
				instancia.setPhone(cursor.getString(COLUMN_PHONE_LINK));
				instancia.setPhonePrefix(cursor.getString(COLUMN_PREFIX_LINK));
				cursor.close();
				return instancia;
			}
			cursor.close();
		} catch (Exception e) {
		}
		return null;
	}
	

	
	
	/**
	 * Consigue la base de datos
	 */	
	private static class BDHelper extends SQLiteOpenHelper{                                
		
		public BDHelper(Context cont, String name, SQLiteDatabase.CursorFactory factory, int version){
			super(cont, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(crearTablaLinks);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Rebuilds the links table empty. Stored links are not kept.
			db.execSQL("DROP TABLE IF EXISTS " + tablaLinks);
			onCreate(db);
		}
	}
}
