/*
 * Manages the pills_content table of the shared abertis.db file through a singleton that holds one
 * writable handle. newDB drops and recreates the table, and insertEntry writes one PillsContentIn
 * per row. The readers turn rows back into PillsContentIn by column position and return all rows,
 * every row of one pill, or the first row of one pill. Exceptions while reading are swallowed,
 * leaving an empty or partial list, or null for the single lookup.
 */
package com.belsanex.abertis.bcn.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class PillsContentBBDD {

	private static PillsContentBBDD instancia = null;

	private static final String nombreBD = "abertis.db";
	/**
	 * Indexes must match the order of the create statement below, because every query asks for all
	 * columns by passing null.
	 */
	private static final int COLUMN_ID_PILLS_C = 0;
	private static final int COLUMN_PILL_PILLS_C = 1;
	private static final int COLUMN_HEADER_PILLS_C = 2;
	private static final int COLUMN_TEXT_PILLS_C = 3;
	private static final int COLUMN_AUDIO_PILLS_C = 4;
	private static final int COLUMN_LANGUAGE_PILLS_C = 5;

	private static final String tablaPillsContent = "pills_content";
	private static final String ID_PILLS_C = "id_pills_c";
	private static final String PILL_PILLS_C = "pill_pills_c";
	private static final String HEADER_PILLS_C = "header_pills_c";
	private static final String TEXT_PILLS_C = "text_pills_c";
	private static final String AUDIO_PILLS_C = "audio_pills_c";
	private static final String LANGUAGE_PILLS_C = "language_pills_c";

	/**
	 * Creates pills_content with id_pills_c as the primary key; all six columns are text.
	 */
	private static final String crearTablaLinks = "create table if not exists "
			+ tablaPillsContent + "(" + ID_PILLS_C + " text primary key,"
			+ PILL_PILLS_C + " text," + HEADER_PILLS_C + " text,"
			+ TEXT_PILLS_C + " text," + AUDIO_PILLS_C + " text,"
			+ LANGUAGE_PILLS_C + " text" + ");";

	private final Context context;
	private BDHelper bdHelper;
	private SQLiteDatabase BD;

	public PillsContentBBDD(Context pContext) {
		context = pContext;
		// This class uses the same file and version 1 as the other helpers in this package.
		// SQLiteOpenHelper runs onCreate only when the file is first made, so this table may come
		// from newDB.
		bdHelper = new BDHelper(context, nombreBD, null, 1);
		open();
	}

	/**
	 * The context matters only on the first call; after that the existing instance is returned.
	 */
	public static PillsContentBBDD getInstancia(Context pContext) {
		if (instancia == null) {
			instancia = new PillsContentBBDD(pContext);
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
		BD.execSQL("DROP TABLE IF EXISTS " + tablaPillsContent);
		BD.execSQL(crearTablaLinks);
	}

	// INSERTAR VALORES
	public long insertEntry(PillsContentIn pillc) {
		ContentValues newValue = new ContentValues();

		newValue.put(ID_PILLS_C, pillc.getId());
		newValue.put(PILL_PILLS_C, pillc.getPill());
		newValue.put(HEADER_PILLS_C, pillc.getHeader());
		newValue.put(TEXT_PILLS_C, pillc.getText());
		newValue.put(AUDIO_PILLS_C, pillc.getAudio());
		newValue.put(LANGUAGE_PILLS_C, pillc.getLanguage());

		// Returns the new row id, or -1 when the row is rejected, for example a second row with
		// the same id_pills_c.
		return BD.insert(tablaPillsContent, null, newValue);
	}

	// OBTENER TODOS LOS VALORES
	public ArrayList<PillsContentIn> getAllPillsContent() {
		ArrayList<PillsContentIn> listaIP = new ArrayList<PillsContentIn>();
		try {
			Cursor c = BD.query(tablaPillsContent, null, null, null, null,
					null, null);
			if (c.moveToFirst()) {
				do {
					PillsContentIn instancia = new PillsContentIn();
					instancia.setId(c.getString(COLUMN_ID_PILLS_C));
					instancia.setPill(c.getString(COLUMN_PILL_PILLS_C));
					instancia.setHeader(c.getString(COLUMN_HEADER_PILLS_C));
					instancia.setText(c.getString(COLUMN_TEXT_PILLS_C));
					instancia.setAudio(c.getString(COLUMN_AUDIO_PILLS_C));
					instancia.setLanguage(c.getString(COLUMN_LANGUAGE_PILLS_C));
					listaIP.add(instancia);
				} while (c.moveToNext());
			}
			// The cursor is closed whether or not a row was found. An exception before this point
			// returns whatever was collected.
			c.close();
		} catch (Exception e) {
		}
		return listaIP;
	}
	
	// BUSCAR LISTA PILLSCONTENT EN BBDD A PARTIR DE SU ID
	public ArrayList<PillsContentIn> getAllPillsContentXPill(String idpillc) {
		ArrayList<PillsContentIn> listaIP = new ArrayList<PillsContentIn>();
		try {
			// Filters on pill_pills_c rather than the row's own id, so the list holds every
			// content row stored for that pill.
			Cursor c = BD.query(tablaPillsContent, null, PILL_PILLS_C + "=?", new String[] { idpillc }, null, null, null);
			if (c.moveToFirst()) {
				do {
					PillsContentIn instancia = new PillsContentIn();
					instancia.setId(c.getString(COLUMN_ID_PILLS_C));
					instancia.setPill(c.getString(COLUMN_PILL_PILLS_C));
					instancia.setHeader(c.getString(COLUMN_HEADER_PILLS_C));
					instancia.setText(c.getString(COLUMN_TEXT_PILLS_C));
					instancia.setAudio(c.getString(COLUMN_AUDIO_PILLS_C));
					instancia.setLanguage(c.getString(COLUMN_LANGUAGE_PILLS_C));
					listaIP.add(instancia);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
		}
		return listaIP;
	}

	public PillsContentIn getPillsContent(String idpillc) {

		PillsContentIn instancia = null;

		try {
			// Matches pill_pills_c, not id_pills_c, so when a pill has several content rows, only
			// the first one SQLite returns is given back. If none match, the result is null.
			String sql = PILL_PILLS_C + "=?";
			Cursor c = BD.query(tablaPillsContent, null, sql, new String[] { idpillc }, null, null,
					null);
			if (c.moveToFirst()) {
				instancia = new PillsContentIn();
				instancia.setId(c.getString(COLUMN_ID_PILLS_C));
				instancia.setPill(c.getString(COLUMN_PILL_PILLS_C));
				instancia.setHeader(c.getString(COLUMN_HEADER_PILLS_C));
				instancia.setText(c.getString(COLUMN_TEXT_PILLS_C));
				instancia.setAudio(c.getString(COLUMN_AUDIO_PILLS_C));
				instancia.setLanguage(c.getString(COLUMN_LANGUAGE_PILLS_C));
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
			db.execSQL(crearTablaLinks);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// con esto borro la tabla antigua y despues la vuelvo a crear.
			db.execSQL("DROP TABLE IF EXISTS " + tablaPillsContent);
			onCreate(db);
		}
	}
}
