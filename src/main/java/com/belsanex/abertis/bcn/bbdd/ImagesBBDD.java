package com.belsanex.abertis.bcn.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Image rows in the shared "abertis.db" file. Each row points to a POI through poi_image.
 */
public class ImagesBBDD {
	private static ImagesBBDD instancia = null;
	private BDHelper bdHelper;
	private SQLiteDatabase BD;
	
	private final Context context;
	private static final String nombreBD = "abertis.db";
	private static final String tablaimages = "images";
//	query para la creacion de la tabla. todas las columnas de tipo text.
	private static final String crearTablaImages = "create table if not exists images" 
			+ "(id_image text primary key," 
			+ "poi_image text," 
			+ "image_image text);";

	/**
	 * These indexes follow the column order of crearTablaImages, which a null projection returns.
	 */
	private static final int COLUMN_ID_IMAGE= 0;
	private static final int COLUMN_POI_IMAGE = 1;
	private static final int COLUMN_IMAGE_IMAGE = 2;
	
	private static final String ID_IMAGE = "id_image";
	private static final String POI_IMAGE = "poi_image";
	private static final String IMAGE_IMAGE = "image_image";
	
	public ImagesBBDD(Context pContext) {          
		this.context = pContext;
		// Database version 1. Raising it runs onUpgrade, which drops all images.
		bdHelper = new BDHelper(context, nombreBD, null, 1);
		open();
	}
	
	/**
	 * 
	 * @param pContext
	 * @return la instancia de ImagesBBDD
	 */
	public static ImagesBBDD getInstancia(Context pContext){
		// Built once. Later calls ignore pContext and return the first instance.
		if (instancia == null){
			instancia = new ImagesBBDD(pContext);			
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
		// Drops every image and recreates an empty table. ImagesInXMLParser calls this before each
		// import.
		BD = bdHelper.getWritableDatabase();	
		BD.execSQL("DROP TABLE IF EXISTS " + tablaimages);
		BD.execSQL(crearTablaImages);
	}
	

	/**
	 * Insertar una nueva entrada de imagenes
	 * @param image objeto de la clase ImagesIn para insertar en BBDD
	 * @return devuelta por la funcion insert de SQLiteDatabase
	 */
	public long insertEntry(ImagesIn image) {
		ContentValues newValue = new ContentValues();
		newValue.put(ID_IMAGE, image.getId() );
		newValue.put(POI_IMAGE, image.getPoi() );
		newValue.put(IMAGE_IMAGE, image.getImage());
		// Returns the new row id, or -1 on failure, such as an id_image that already exists.
		return BD.insert(tablaimages, null, newValue);
	}

		
	/**
	 * Obtiene el listado completo de imagenes
	 * @return ArrayList con todas las imagenes
	 */	
	public ArrayList<ImagesIn> getAllImages(){
		ArrayList<ImagesIn> listaIP = new ArrayList<ImagesIn>();
		try{
			@SuppressWarnings("static-access")
			Cursor cursor= BD.query(tablaimages, null, null, null, null, null, null);
			// An empty table or a failing query returns an empty list. A failure partway keeps the
			// rows already read.
			if  (cursor.moveToFirst()) {
				do {
					ImagesIn instancia= new ImagesIn();
					instancia.setId(cursor.getString(COLUMN_ID_IMAGE));
					instancia.setPoi(cursor.getString(COLUMN_POI_IMAGE));
					instancia.setImage(cursor.getString(COLUMN_IMAGE_IMAGE));
					listaIP.add(instancia);
				} while (cursor.moveToNext());
				cursor.close();
			}
		}catch(Exception e){
		}
		
		return listaIP;
	}

	/**
	 * Obtiene las imagenes de un Poi.
	 * @param idpoi Identificador del Poi
	 * @return ArrayList con las imagenes encontradas
	 */	
	public ArrayList<ImagesIn> getImagesXPoi(String idpoi) {
		ArrayList<ImagesIn> listaIP = new ArrayList<ImagesIn>();
		try {
			@SuppressWarnings("static-access")
			Cursor cursor = BD.query(this.tablaimages, null, POI_IMAGE + "=?", new String[]{idpoi}, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					ImagesIn instancia= new ImagesIn();
					instancia.setId(cursor.getString(COLUMN_ID_IMAGE));
					instancia.setPoi(cursor.getString(COLUMN_POI_IMAGE));
					instancia.setImage(cursor.getString(COLUMN_IMAGE_IMAGE));
					listaIP.add(instancia);
				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception e) {
		}
		return listaIP;
	}
	
	/**
	 * Obtiene la imagen en función del identificador de "id".
	 * @param idImage Identificador de la imagen a buscar
	 * @return la imagen encontrada o null
	 */	
	public ImagesIn getImage(String idImage) {
		try {
			@SuppressWarnings("static-access")
			Cursor cursor = BD.query(this.tablaimages, null, ID_IMAGE + "=?", new String[]{idImage}, null, null, null);
			if (cursor.moveToFirst()) {
				ImagesIn instancia= new ImagesIn();
				instancia.setId(cursor.getString(COLUMN_ID_IMAGE));
				instancia.setPoi(cursor.getString(COLUMN_POI_IMAGE));
				instancia.setImage(cursor.getString(COLUMN_IMAGE_IMAGE));
				cursor.close();
				return instancia;
			}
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
			db.execSQL(crearTablaImages);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Rebuilds the images table empty. Stored images are not kept.
			db.execSQL("DROP TABLE IF EXISTS " + tablaimages);
			onCreate(db);
		}
	}
}
