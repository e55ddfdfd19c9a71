/*
 * Manages the links_name table of the shared SQLite file abertis.db through a singleton that holds
 * one writable handle. newDB wipes and recreates the table before an import, insertEntry adds one
 * row per LinksNameIn, and the query methods rebuild LinksNameIn objects from the rows. Every read
 * maps columns by position, so it relies on the index constants matching the column order of the
 * create statement. Reads swallow exceptions, so callers get an empty or partial result instead of
 * an error.
 */
package com.belsanex.abertis.bcn.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class LinksNameBBDD {

	private static LinksNameBBDD instancia = null;
	
	private static final String nombreBD = "abertis.db";
	/**
	 * Positions follow the create statement's column order because queries pass null for the
	 * column list and so return every column in table order. Reordering either side would fill the
	 * wrong setters.
	 */
	private static final int COLUMN_ID_LINK_NAME = 0;
	private static final int COLUMN_LINK_LINK_NAME = 1;
	private static final int COLUMN_NAME_LINK_NAME = 2;
	private static final int COLUMN_LANGUAGE_LINK_NAME = 3;
	private static final int COLUMN_CATEGORY_LINK_NAME = 4;
	private static final int COLUMN_ADDRESS_LINK_NAME = 5;

	private static final String tablaLinksName = "links_name";
	private static final String ID_LINK_NAME = "id_link_name";
	private static final String LINK_LINK_NAME = "link_link_name";
	private static final String NAME_LINK_NAME = "name_link_name";
	private static final String LANGUAGE_LINK_NAME = "language_link_name";
	private static final String CATEGORY_LINK_NAME = "category_link_name";
	private static final String ADDRESS_LINK_NAME = "address_link_name";

	/**
	 * Every column is text, and because id_link_name is the primary key, a second row with the
	 * same id is rejected.
	 */
	private static final String crearTablaLinksName = 
			"create table if not exists " + tablaLinksName +
					"(" + ID_LINK_NAME + " text primary key," +
					LINK_LINK_NAME + " text," +
					NAME_LINK_NAME + " text," +
			 		LANGUAGE_LINK_NAME + " text,"+
					CATEGORY_LINK_NAME + " text,"+ 
					ADDRESS_LINK_NAME + " text"+ 
			");"; 

	private final Context context;
	private BDHelper bdHelper;
	private SQLiteDatabase BD;

	public LinksNameBBDD(Context pContext) {
		context = pContext;
		// abertis.db at version 1 is also opened by the other helpers in this package.
		// SQLiteOpenHelper calls onCreate only when the file is first created, so this table may
		// instead come from newDB.
		bdHelper = new BDHelper(context, nombreBD, null, 1); 
		open();
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever they pass.
	 */
	public static LinksNameBBDD getInstancia(Context pContext) {
		if (instancia == null) {
			instancia = new LinksNameBBDD(pContext);
		}
		return instancia;
	}

	public void open() throws SQLException {
		BD = bdHelper.getWritableDatabase();
	}

	public void close() {
		if (BD != null)
			BD.close();
	}

	public void newDB(){
		// Dropping and then recreating leaves an empty table with the current schema, whatever
		// rows or layout it had before.
		BD = bdHelper.getWritableDatabase();
		BD.execSQL("DROP TABLE IF EXISTS " + tablaLinksName);
		BD.execSQL(crearTablaLinksName);	
	}

	// INSERTAR VALORES
	public long insertEntry(LinksNameIn link) {
		ContentValues newValue = new ContentValues();
		
		newValue.put(ID_LINK_NAME, link.getId());
		newValue.put(LINK_LINK_NAME, link.getLink());
		newValue.put(NAME_LINK_NAME, link.getName());
		newValue.put(LANGUAGE_LINK_NAME, link.getLanguage());
		newValue.put(CATEGORY_LINK_NAME, link.getCategory());
		newValue.put(ADDRESS_LINK_NAME, link.getAddress());

		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
		// on a repeated id_link_name.
		return BD.insert(tablaLinksName, null, newValue);
	}


	// OBTENER TODOS LOS VALORES
	public ArrayList<LinksNameIn> getAllLinksName() {
		ArrayList<LinksNameIn> listaIP = new ArrayList<LinksNameIn>();
		try {
			// If the query or the loop throws, the list built so far is returned, so an error
			// gives an empty or partial list.
			Cursor c = BD.query(tablaLinksName, null, null, null, null, null, null);
			if (c.moveToFirst()) {
				do {
					LinksNameIn instancia = new LinksNameIn();
					instancia.setId(c.getString(COLUMN_ID_LINK_NAME));
					instancia.setLink(c.getString(COLUMN_LINK_LINK_NAME));
					instancia.setName(c.getString(COLUMN_NAME_LINK_NAME));
					instancia.setLanguage(c.getString(COLUMN_LANGUAGE_LINK_NAME));
					instancia.setCategory(c.getString(COLUMN_CATEGORY_LINK_NAME));
					instancia.setAddress(c.getString(COLUMN_ADDRESS_LINK_NAME));
					listaIP.add(instancia);
				} while (c.moveToNext());
				c.close();
			}
		} catch (Exception e) {
		}
		return listaIP;
	}
	
	// BUSCAR LISTA LINKNAME EN BBDD A PARTIR DE LA ID DE SUS LINKS
	public ArrayList<LinksNameIn> getAllLinksNameXLink(String idLink) {
		ArrayList<LinksNameIn> listaIP = new ArrayList<LinksNameIn>();
		try {
			// The id is bound as a selection argument and compared as text with link_link_name; if
			// nothing matches, the result is an empty list.
			Cursor c = BD.query(tablaLinksName, null, LINK_LINK_NAME + "=?", new String[] { idLink }, null, null, null);
			if (c.moveToFirst()) {
				do {
					LinksNameIn instancia = new LinksNameIn();
					instancia.setId(c.getString(COLUMN_ID_LINK_NAME));
					instancia.setLink(c.getString(COLUMN_LINK_LINK_NAME));
					instancia.setName(c.getString(COLUMN_NAME_LINK_NAME));
					instancia.setLanguage(c.getString(COLUMN_LANGUAGE_LINK_NAME));
					instancia.setCategory(c.getString(COLUMN_CATEGORY_LINK_NAME));
					instancia.setAddress(c.getString(COLUMN_ADDRESS_LINK_NAME));
					listaIP.add(instancia);
				} while (c.moveToNext());
				c.close();
			}
		} catch (Exception e) {
		}
		return listaIP;
	}
	
	// MAPA DE LINKNAME INDEXADO POR LA ID DE SU LINK
	public HashMap<String, LinksNameIn> getMapLinksNameXLink() {
		HashMap<String, LinksNameIn> listaIP = new  HashMap<String, LinksNameIn>();
		try {
			Cursor c = BD.query(tablaLinksName, null, null, null, null, null, null);
			if (c.moveToFirst()) {
				do {
					LinksNameIn instancia = new LinksNameIn();
					instancia.setId(c.getString(COLUMN_ID_LINK_NAME));
					instancia.setLink(c.getString(COLUMN_LINK_LINK_NAME));
					instancia.setName(c.getString(COLUMN_NAME_LINK_NAME));
					instancia.setLanguage(c.getString(COLUMN_LANGUAGE_LINK_NAME));
					instancia.setCategory(c.getString(COLUMN_CATEGORY_LINK_NAME));
					instancia.setAddress(c.getString(COLUMN_ADDRESS_LINK_NAME));
					// The map is keyed by link, so when several rows share a link, only the one
					// read last stays. For example, two rows with link 5 leave a single entry.
					listaIP.put(instancia.getLink(), instancia);
				} while (c.moveToNext());
				c.close();
			}
		} catch (Exception e) {
		}
		return listaIP;
	}
	
	// OBTENER LINKNAME DENTRO DE LA BBDD A PARTIR DEL ID 
	public LinksNameIn getLinkName(String idLink) {
		LinksNameIn instancia = null;
		try {
			String sql = ID_LINK_NAME + "=?";
			// The lookup matches the primary key, so at most one row comes back. No match returns
			// null, and so does any exception.
			Cursor c = BD.query(tablaLinksName, null, sql, new String[] { idLink }, null, null, null);
			if (c.moveToFirst()) {
				instancia = new LinksNameIn();
				instancia.setId(c.getString(COLUMN_ID_LINK_NAME));
				instancia.setLink(c.getString(COLUMN_LINK_LINK_NAME));
				instancia.setName(c.getString(COLUMN_NAME_LINK_NAME));
				instancia.setLanguage(c.getString(COLUMN_LANGUAGE_LINK_NAME));
				instancia.setCategory(c.getString(COLUMN_CATEGORY_LINK_NAME));
				instancia.setAddress(c.getString(COLUMN_ADDRESS_LINK_NAME));
			}
			c.close();
		} catch (Exception e) {
			return null;
		}
		return instancia;
	}

	private static class BDHelper extends SQLiteOpenHelper {
		public BDHelper(Context cont, String name, SQLiteDatabase.CursorFactory cf, int ver) {
			super(cont, name, cf, ver);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(crearTablaLinksName);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// con esto borro la tabla antigua y despues la vuelvo a crear.
			db.execSQL("DROP TABLE IF EXISTS " + tablaLinksName);
			onCreate(db);
		}
	}
}
