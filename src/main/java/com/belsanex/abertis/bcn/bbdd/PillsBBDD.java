/*
 * Manages the pills table of the shared abertis.db file through a singleton that holds one
 * writable handle. newDB empties the table by dropping and recreating it, and insertEntry writes
 * one PillsIn per row. The getters rebuild PillsIn objects by column position and return all rows,
 * the rows of one POI, or a single pill by id. Read errors are swallowed, giving an empty or
 * partial list, or null for a single pill.
 */
package com.belsanex.abertis.bcn.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class PillsBBDD {

	private static PillsBBDD instancia = null;

	private static final String nombreBD = "abertis.db";
	/**
	 * These indexes must follow the column order of crearTablaPills, because queries select all
	 * columns with a null list.
	 */
	private static final int COLUMN_ID_PILLS = 0;
	private static final int COLUMN_POI_PILLS = 1;
	private static final int COLUMN_NAME_PILLS = 2;
	private static final int COLUMN_ORDER_PILLS = 3;

	private static final String tablaPills = "pills";
	private static final String ID_PILLS = "id_pills";
	private static final String POI_PILLS = "poi_pills";
	private static final String NAME_PILLS = "name_pills";
	private static final String ORDER_PILLS = "order_pills";

	/**
	 * All four columns are text, and id_pills is the primary key, so a repeated id cannot be
	 * inserted a second time.
	 */
	private static final String crearTablaPills = "create table if not exists "
			+ tablaPills
			+ "("
			+ ID_PILLS
			+ " text primary key,"
			+ POI_PILLS
			+ " text,"
			+ NAME_PILLS
			+ " text,"
			+ ORDER_PILLS
			+ " text);";

	private final Context context;
	private BDHelper bdHelper;
	private SQLiteDatabase BD;

	public PillsBBDD(Context pContext) {
		context = pContext;
		// This class shares abertis.db at version 1 with the other helpers here. onCreate runs
		// only when the file is first created, so the pills table may come from newDB instead.
		bdHelper = new BDHelper(context, nombreBD, null, 1);
		open();
	}

	/**
	 * Only the first call's context is used; every later call gets the same instance.
	 */
	public static PillsBBDD getInstancia(Context pContext) {
		if (instancia == null) {
			instancia = new PillsBBDD(pContext);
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

	public void newDB() {
		BD = bdHelper.getWritableDatabase();
		BD.execSQL("DROP TABLE IF EXISTS " + tablaPills);
		BD.execSQL(crearTablaPills);
	}

	// INSERTAR VALORES

	public long insertEntry(PillsIn pill) {
		ContentValues newValue = new ContentValues();

		newValue.put(ID_PILLS, pill.getId());
		newValue.put(POI_PILLS, pill.getPoi());
		newValue.put(NAME_PILLS, pill.getName());
		newValue.put(ORDER_PILLS, pill.getOrder());

		// Returns the new row id, or -1 if SQLite rejects the row, for example because of a
		// duplicate id_pills.
		return BD.insert(tablaPills, null, newValue);
	}

	// OBTENER TODOS LOS VALORES

	public ArrayList<PillsIn> getAllPills() {
		ArrayList<PillsIn> listaIP = new ArrayList<PillsIn>();
		try {
			Cursor c = BD.query(tablaPills, null, null, null, null, null, null);
			if (c.moveToFirst()) {
				do {

					PillsIn instancia = new PillsIn();
					instancia.setId(c.getString(COLUMN_ID_PILLS));
					instancia.setPoi(c.getString(COLUMN_POI_PILLS));
					instancia.setName(c.getString(COLUMN_NAME_PILLS));
					instancia.setOrder(c.getString(COLUMN_ORDER_PILLS));
					listaIP.add(instancia);
				} while (c.moveToNext());
				c.close();
			}

		} catch (Exception e) {
		}
		return listaIP;
	}
	
	// BUSCAR LISTA PILLS EN BBDD A PARTIR DE LA ID DE SU POI
	public ArrayList<PillsIn> getAllPillsXPoi(String idPoi) {
		ArrayList<PillsIn> listaIP = new ArrayList<PillsIn>();
		try {
			// No ORDER BY is passed, so the pills of a POI come back in SQLite's order rather than
			// sorted by order_pills.
			Cursor c = BD.query(tablaPills, null, POI_PILLS + "=?", new String[] { idPoi }, null, null, null);
			if (c.moveToFirst()) {
				do {

					PillsIn instancia = new PillsIn();
					instancia.setId(c.getString(COLUMN_ID_PILLS));
					instancia.setPoi(c.getString(COLUMN_POI_PILLS));
					instancia.setName(c.getString(COLUMN_NAME_PILLS));
					instancia.setOrder(c.getString(COLUMN_ORDER_PILLS));
					listaIP.add(instancia);
				} while (c.moveToNext());
				c.close();
			}

		} catch (Exception e) {
		}
		return listaIP;
	}

	public PillsIn getPill(String idPill) {
		PillsIn instancia = null;

		try {
			String sql = ID_PILLS + "=?";
			// Looks up the primary key; either no matching row or any exception gives null.
			Cursor c = BD.query(tablaPills, null, sql, new String[] { idPill }, null, null, null);
			if (c.moveToFirst()) {
				instancia = new PillsIn();
				instancia.setId(c.getString(COLUMN_ID_PILLS));
				instancia.setPoi(c.getString(COLUMN_POI_PILLS));
				instancia.setName(c.getString(COLUMN_NAME_PILLS));
				instancia.setOrder(c.getString(COLUMN_ORDER_PILLS));
				c.close();
			}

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
			db.execSQL(crearTablaPills);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// con esto borro la tabla antigua y despues la vuelvo a crear.
			db.execSQL("DROP TABLE IF EXISTS " + tablaPills);
			onCreate(db);
		}
	}
}
