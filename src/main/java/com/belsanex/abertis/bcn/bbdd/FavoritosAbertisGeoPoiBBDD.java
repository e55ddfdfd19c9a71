package com.belsanex.abertis.bcn.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belsanex.abertis.bcn.ra.AbertisGeoPoi;
import com.belsanex.arcore.model.GeoPoi;

import java.util.LinkedList;

/**
 * Stores favourite POIs in the "favoritos" table of the shared "abertis.db" file. There is one row
 * per POI, keyed by id_poi, and every value is kept as text.
 */
public class FavoritosAbertisGeoPoiBBDD {
	private static FavoritosAbertisGeoPoiBBDD instancia = null;
	private BDHelper bdHelper;
	private SQLiteDatabase BD;
	
	private final Context context;
	/**
	 * ImagesBBDD and LinksBBDD open the same file name, each through its own helper.
	 */
	private static final String nombreBD = "abertis.db";
	private static final String tablaFavoritos = "favoritos";
//	query para la creacion de la tabla. todas las columnas de tipo text.
	private static final String crearTablaFavoritos = "create table if not exists favoritos" 
			+ "(id_poi text primary key," 
			+ "title_poi text," 
			+ "subtitle_poi text," 
			+ "latitud_poi text," 
			+ "longitud_poi text,"
			+ "text_poi text,"
			+ "web_poi text,"
			+ "email_poi text,"
			+ "phone_poi text,"
			+ "category_poi text,"
			+ "sub_category_poi text);";

	/**
	 * These indexes follow the column order of crearTablaFavoritos. Queries pass a null
	 * projection, which returns every column in table order, so changing the CREATE statement
	 * means updating these.
	 */
	private static final int COLUMN_ID_POI= 0;
	private static final int COLUMN_TITLE_POI = 1;
	private static final int COLUMN_SUBTITLE_POI = 2;
	private static final int COLUMN_LATITUD_POI = 3;
	private static final int COLUMN_LONGITUD_POI = 4;
	private static final int COLUMN_TEXT_POI = 5;
	private static final int COLUMN_WEB_POI = 6;
	private static final int COLUMN_EMAIL_POI = 7;
	private static final int COLUMN_PHONE_POI = 8;
	private static final int COLUMN_CATEGORY_POI = 9;
	private static final int COLUMN_SUB_CATEGORY_POI = 10;
	
	
	private static final String ID_POI = "id_poi";
	private static final String TITLE_POI = "title_poi";
	private static final String SUBTITLE_POI = "subtitle_poi";
	private static final String LATITUD_POI = "latitud_poi";
	private static final String LONGITUD_POI = "longitud_poi";
	private static final String TEXT_POI = "text_poi";
	private static final String WEB_POI = "web_poi";
	private static final String EMAIL_POI = "email_poi";
	private static final String PHONE_POI = "phone_poi";
	private static final String CATEGORY_POI = "category_poi";
	private static final String SUB_CATEGORY_POI = "sub_category_poi";
	
	public FavoritosAbertisGeoPoiBBDD(Context pContext) {          
		this.context = pContext;
		// Database version 1. Raising it runs onUpgrade, which drops every stored favourite.
		bdHelper = new BDHelper(context, nombreBD, null, 1);
		open();
	}
	
	/**
	 * 
	 * @param pContext
	 * @return la instancia de FavoritosAbertisGeoPoiBBDD
	 */
	public static FavoritosAbertisGeoPoiBBDD getInstancia(Context pContext){
		// Built once. Later calls ignore pContext and return the first instance.
		if (instancia == null){
			instancia = new FavoritosAbertisGeoPoiBBDD(pContext);			
		}			
		return instancia;
	}
	
	/**
	 * Abre la BBDD
	 * @throws android.database.SQLException
	 */
	public void open() throws SQLException{          
		BD = bdHelper.getWritableDatabase();	
		// Another table's helper may have created abertis.db at version 1 already, and then this
		// helper's onCreate never runs.
		BD.execSQL(crearTablaFavoritos);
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
		// Gets the handle again so this also works after close(). All stored favourites are lost.
		BD = bdHelper.getWritableDatabase();	
		BD.execSQL("DROP TABLE IF EXISTS " + tablaFavoritos);
		BD.execSQL(crearTablaFavoritos);
	}
	

		
	/**
	 * Insertar una nueva entrada de favoritos
	 * @param poi objeto de la clase AbertisGeoPoi para insertar en BBDD
	 * @return true si la insercion ha ido bien
	 */
	public boolean insertEntry(AbertisGeoPoi poi) {
		ContentValues newValue = new ContentValues();
		newValue.put(ID_POI, poi.getId());
		newValue.put(TITLE_POI, poi.getTitle());
		newValue.put(SUBTITLE_POI, poi.getSubtitle());
		// Latitude and longitude are stored as text. getAllPois and getPoi turn them back into
		// numbers with Double.valueOf.
		newValue.put(LATITUD_POI, poi.getLatitude());
		newValue.put(LONGITUD_POI, poi.getLongitude());
		newValue.put(TEXT_POI, poi.getText());
		newValue.put(WEB_POI, poi.getWeb());
		newValue.put(EMAIL_POI, poi.getEmail());
		newValue.put(PHONE_POI, poi.getPhone());
		newValue.put(CATEGORY_POI, poi.getCategoria());
		newValue.put(SUB_CATEGORY_POI, poi.getSubCategoria());
		// insert returns -1 on failure, for example when id_poi already exists. Adding the same
		// POI twice returns false and leaves the first row unchanged.
		return BD.insert(tablaFavoritos, null, newValue)!=-1;
	}
	
	
	/**
	 * Borra una entrada de favoritos
	 * @param poi objeto de la clase AbertisGeoPoi para borrar
	 * @return true si se ha borrado alguna fila
	 */
	public boolean deleteEntry(AbertisGeoPoi poi) {
		// Matches on the id only; all other fields of poi are ignored.
		return BD.delete(tablaFavoritos, ID_POI + "=?", new String[]{String.valueOf(poi.getId())}) > 0;
	}
	
	/**
	 * True when at least one row has this POI's id. Any exception during the query gives false.
	 */
	public boolean isFavorite(AbertisGeoPoi poi){
		boolean result = false;
		try{
			@SuppressWarnings("static-access")
			Cursor cursor= BD.query(tablaFavoritos, null, ID_POI + "=?", new String[]{String.valueOf(poi.getId())}, null, null, null);
			result = cursor.moveToFirst();
			cursor.close();
		}catch(Exception e){
		}
		return result;
	}

	/**
	 * Obtiene el listado completo de favoritos
	 * @return LinkedList con todos los Pois favoritos
	 */	
	public LinkedList<GeoPoi> getAllPois(){
		LinkedList<GeoPoi> listaIP = new LinkedList<GeoPoi>();
		try{
			@SuppressWarnings("static-access")
			Cursor cursor= BD.query(tablaFavoritos, null, null, null, null, null, null);
			// An empty table, or a failing query, returns an empty list. A row that fails
			// conversion ends the loop, and rows already added are kept.
			if  (cursor.moveToFirst()) {
				do {
					AbertisGeoPoi instancia= new AbertisGeoPoi();
					instancia.setId(cursor.getString(COLUMN_ID_POI));
					instancia.setTitle(cursor.getString(COLUMN_TITLE_POI));
					instancia.setSubtitle(cursor.getString(COLUMN_SUBTITLE_POI));
					instancia.setLatitude(Double.valueOf(cursor.getString(COLUMN_LATITUD_POI)));
					instancia.setLongitude(Double.valueOf(cursor.getString(COLUMN_LONGITUD_POI)));
					instancia.setText(cursor.getString(COLUMN_TEXT_POI));
					instancia.setWeb(cursor.getString(COLUMN_WEB_POI));
					instancia.setEmail(cursor.getString(COLUMN_EMAIL_POI));
					instancia.setPhone(cursor.getString(COLUMN_PHONE_POI));
					// The category text must parse as an integer. Otherwise Integer.valueOf throws
					// and reading stops here.
					instancia.setCategoria(Integer.valueOf(cursor.getString(COLUMN_CATEGORY_POI)));
					instancia.setSubCategoria(cursor.getString(COLUMN_SUB_CATEGORY_POI));
					listaIP.add(instancia);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}catch(Exception e){
		}
		
		return listaIP;
	}

	/**
	 * Obtiene el Poi en función del identificador de "id".
	 * @param idPoi Identificador del Poi a buscar
	 * @return el Poi encontrado o null
	 */	
	public AbertisGeoPoi getPoi(String idPoi) {
		try {
			@SuppressWarnings("static-access")
			Cursor cursor = BD.query(this.tablaFavoritos, null, ID_POI + "=?", new String[]{idPoi}, null, null, null);
			if (cursor.moveToFirst()) {
				AbertisGeoPoi instancia= new AbertisGeoPoi();
				instancia.setId(cursor.getString(COLUMN_ID_POI));
				instancia.setTitle(cursor.getString(COLUMN_TITLE_POI));
				instancia.setSubtitle(cursor.getString(COLUMN_SUBTITLE_POI));
				instancia.setLatitude(Double.valueOf(cursor.getString(COLUMN_LATITUD_POI)));
				instancia.setLongitude(Double.valueOf(cursor.getString(COLUMN_LONGITUD_POI)));
				instancia.setText(cursor.getString(COLUMN_TEXT_POI));
				instancia.setWeb(cursor.getString(COLUMN_WEB_POI));
				instancia.setEmail(cursor.getString(COLUMN_EMAIL_POI));
				instancia.setPhone(cursor.getString(COLUMN_PHONE_POI));
				instancia.setCategoria(Integer.valueOf(cursor.getString(COLUMN_CATEGORY_POI)));
				instancia.setSubCategoria(cursor.getString(COLUMN_SUB_CATEGORY_POI));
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
			db.execSQL(crearTablaFavoritos);
		}

		/**
		 * Rebuilds the favourites table empty. Existing favourites are not carried over.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + tablaFavoritos);
			onCreate(db);
		}
	}
}
