/*
 * Stores point-of-interest content records in one SQLite table and maps each record object to a
 * row of 22 text columns and back. A single shared instance comes from getInstancia. It opens a
 * writable connection when it is built and keeps it in BD, and every insert and query uses that
 * connection. newDB drops and recreates the table so that a full reload starts empty. insertEntry
 * then adds rows one at a time, and the three query methods read rows back into new objects by
 * column position. Insert and query errors are swallowed and show only as -1, an empty list or
 * null.
 */
package com.belsanex.abertis.bcn.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class PoisContentBBDD {
    /*
	 * ********************************************************************************* 
	 *
	 * 		CONSTANTES BD
	 */  
    private static final String nombreBD="abertis.db";
    /*
     * *********************************************************************************
     *
     * 		Tabla BD PoisContent
     */ 
    
    private static final String tablaPoisContent="pois_content";
    /*
     * *********************************************************************************
     *
     * 				Tabla PoisContent
     */ 
    private static final String 	ID_POIS_CONTENT		= "id_pois_content";
    private static final String 	POI_POIS_CONTENT	= "poi_pois_content";
    private static final String 	NAME_POIS_CONTENT	= "name_pois_content";
    private static final String 	NEIGBORHOOD_POIS_CONTENT	= "neig_pois_content";
    private static final String 	SUB_CATEGORY_POIS_CONTENT	= "subcat_pois_content";
    private static final String 	STARS_POIS_CONTENT	= "stars_pois_content";
    private static final String 	STREETS_POIS_CONTENT		= "streets_pois_content";
    private static final String 	HOUSE_NUMBER_POIS_CONTENT		= "num_pois_content";
    private static final String 	CP_POIS_CONTENT		= "cp_pois_content";
    private static final String 	PREFIX_POIS_CONTENT		= "prefix_pois_content";
    private static final String 	PHONE_POIS_CONTENT	= "phone_pois_content";
    private static final String 	EMAIL_POIS_CONTENT		= "email_pois_content";
    private static final String 	WEB_POIS_CONTENT		= "web_pois_content";
    private static final String 	TIMETABLE_POIS_CONTENT	= "time_pois_content";
    private static final String 	HOW_TO_GET_POIS_CONTENT	= "howtoget_pois_content";
    private static final String 	SUBWAY_POIS_CONTENT	= "subway_pois_content";
    private static final String 	BUS_POIS_CONTENT	= "bus_pois_content";
    private static final String 	TRAM_POIS_CONTENT	= "tram_pois_content";
    private static final String 	PRICE_POIS_CONTENT	= "price_pois_content";
    private static final String 	HEADER_POIS_CONTENT	= "header_pois_content";
    private static final String 	DESCRIPTION_POIS_CONTENT		= "desc_pois_content";
    private static final String 	LANGUAGE_POIS_CONTENT		= "language_pois_content";
    
    /**
     * Declares every column as text, with id_pois_content as the primary key, so a second insert
     * with an id already stored is rejected. The column order written here fixes the positions
     * that the COLUMN_ constants below rely on.
     */
    private static final String crearTablaPoisContent="create table if not exists "+tablaPoisContent+"("+ID_POIS_CONTENT+" text primary key,"+POI_POIS_CONTENT+" text,"+NAME_POIS_CONTENT+" text,"+NEIGBORHOOD_POIS_CONTENT+" text,"+SUB_CATEGORY_POIS_CONTENT+" text,"+STARS_POIS_CONTENT+" text,"+STREETS_POIS_CONTENT+" text,"+HOUSE_NUMBER_POIS_CONTENT+" text,"+CP_POIS_CONTENT+" text,"+PREFIX_POIS_CONTENT+" text,"+PHONE_POIS_CONTENT+" text,"+EMAIL_POIS_CONTENT+" text,"+WEB_POIS_CONTENT+" text,"+TIMETABLE_POIS_CONTENT+" text,"+HOW_TO_GET_POIS_CONTENT+" text,"+SUBWAY_POIS_CONTENT+" text,"+BUS_POIS_CONTENT+" text,"+TRAM_POIS_CONTENT+" text,"+PRICE_POIS_CONTENT+" text,"+HEADER_POIS_CONTENT+" text,"+DESCRIPTION_POIS_CONTENT+" text,"+LANGUAGE_POIS_CONTENT+" text);";
    
    /**
     * Position of each column in a row read with all columns selected. These must follow the same
     * order as the create statement. The readers fetch values only by these numbers, so a
     * reordering would silently put values into the wrong fields.
     */
    private static final int 	COLUMN_ID_POIS_CONTENT	= 0;
    private static final int 	COLUMN_POI_POIS_CONTENT	= 1;
    private static final int 	COLUMN_NAME_POIS_CONTENT	= 2;
    private static final int 	COLUMN_NEIGBORHOOD_POIS_CONTENT	= 3;
    private static final int 	COLUMN_SUB_CATEGORY_POIS_CONTENT	= 4;
    private static final int 	COLUMN_STARS_POIS_CONTENT	= 5;
    private static final int 	COLUMN_STREETS_POIS_CONTENT		= 6;
    private static final int 	COLUMN_HOUSE_NUMBER_POIS_CONTENT		= 7;
    private static final int 	COLUMN_CP_POIS_CONTENT		= 8;
    private static final int 	COLUMN_PREFIX_POIS_CONTENT		= 9;
    private static final int 	COLUMN_PHONE_POIS_CONTENT	= 10;
    private static final int 	COLUMN_EMAIL_POIS_CONTENT		= 11;
    private static final int 	COLUMN_WEB_POIS_CONTENT		= 12;
    private static final int 	COLUMN_TIMETABLE_POIS_CONTENT	= 13;
    private static final int 	COLUMN_HOT_TO_GET_POIS_CONTENT	= 14;
    private static final int 	COLUMN_SUBWAY_POIS_CONTENT	= 15;
    private static final int 	COLUMN_BUS_POIS_CONTENT	= 16;
    private static final int 	COLUMN_TRAM_POIS_CONTENT	= 17;
    private static final int 	COLUMN_PRICE_POIS_CONTENT	= 18;
    private static final int 	COLUMN_HEADER_POIS_CONTENT	= 19;
    private static final int 	COLUMN_DESCRIPTION_POIS_CONTENT		= 20;
    private static final int 	COLUMN_LANGUAGE_POIS_CONTENT		= 21;
    
    /**
     * *********************************************************************************
     *
     * 		FUNCIONES BD
     */
    private final Context context;
    /**
     * Runs the create statement the first time the database file is opened. On a version change it
     * drops the table and builds it again, which loses every stored row until they are inserted
     * again.
     */
    private static class BDHelper extends SQLiteOpenHelper{
    	public BDHelper(Context cont, String name, SQLiteDatabase.CursorFactory factory,int version){
    		super(cont, name, factory, version);
    	}
    	
		@Override
		 public void onCreate(SQLiteDatabase db) {
		     db.execSQL(crearTablaPoisContent);
		   }
    	
    	@Override
		   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    		  // The drop must come first because the create statement uses "if not exists" and
    		  // would otherwise keep the old table layout.
    		  db.execSQL("DROP TABLE IF EXISTS "+tablaPoisContent);
    		  onCreate(db);
		   }
    	
    }
    /**
     * Owns the database file; created once per object in the constructor.
     */
    private BDHelper bdHelper;
    /**
     * Held statically, so it outlives any one caller and keeps the context it was first built
     * with.
     */
    private static PoisContentBBDD instancia;
    
    /**
     * Builds the object only on the first call and returns the same one afterwards, so all callers
     * share one connection. The context passed on later calls is ignored.
     */
    public static PoisContentBBDD getInstancia(Context pContext){
    	if (instancia==null)
    		instancia=new PoisContentBBDD(pContext);
    	return instancia;
    }
    
    //public constructor
    public PoisContentBBDD(Context pContext) {
        context = pContext;     
        // The version number 1 given here decides when onUpgrade runs. Raising it drops the
        // content table on the next open.
        bdHelper=new BDHelper(context, nombreBD, null,1);
        // Opening in the constructor makes a new object ready for insertEntry and the queries
        // without a separate call. It can throw SQLException if the file cannot be opened.
        open();
    }
  //public void open throws sqlerror
 	public void open() throws SQLException {
 		// The first call creates the database file and triggers the helper's onCreate, so the
 		// table exists before any insert or query.
 		BD = bdHelper.getWritableDatabase();
 					
 	}
   // public void close
 	public void close() {
 		// The shared instance keeps this closed handle afterwards, so open() has to be called
 		// again before later inserts or queries can succeed.
 		if (BD!=null)
 			BD.close();
 	}
   //members
 	private SQLiteDatabase BD;
 
     /**
      * Erases all content rows. Fetching the writable database again, dropping the table and
      * running the create statement leaves an empty table with the current layout. The XML content
      * loader calls this before it parses, so each load replaces the whole set.
      */
     public void newDB(){
     	BD = bdHelper.getWritableDatabase();
     	BD.execSQL("DROP TABLE IF EXISTS "+tablaPoisContent);
     	BD.execSQL(crearTablaPoisContent);
     }
     /**
      * Copies each of the 22 fields into a ContentValues keyed by column name and inserts it.
      * Returns the new row id, or -1 when SQLite rejects the row, for example because its id is
      * already present. It also returns -1 when any step throws, because the exception is caught
      * and dropped.
      */
     public long insertEntry(PoisContentIn poiC){
     	long id=-1;
     	try{
     		ContentValues newValue= new ContentValues();
     		newValue.put(ID_POIS_CONTENT,poiC.getId());
     		newValue.put(POI_POIS_CONTENT,poiC.getPoi());
     		newValue.put(NAME_POIS_CONTENT,poiC.getName());
     		newValue.put(NEIGBORHOOD_POIS_CONTENT,poiC.getNeigborhood());
     		newValue.put(SUB_CATEGORY_POIS_CONTENT,poiC.getSubcategory());
     		newValue.put(STARS_POIS_CONTENT,poiC.getStars());
     		newValue.put(STREETS_POIS_CONTENT,poiC.getStreets());
     		newValue.put(HOUSE_NUMBER_POIS_CONTENT,poiC.getHouseNumber());
     		newValue.put(CP_POIS_CONTENT,poiC.getCp());
     		newValue.put(PREFIX_POIS_CONTENT,poiC.getPrefix());
     		newValue.put(PHONE_POIS_CONTENT,poiC.getPhone());
     		newValue.put(EMAIL_POIS_CONTENT,poiC.getEmail());
     		newValue.put(WEB_POIS_CONTENT,poiC.getWeb());
     		newValue.put(TIMETABLE_POIS_CONTENT,poiC.getTimeTable());
     		newValue.put(HOW_TO_GET_POIS_CONTENT,poiC.getHowToGet());
     		newValue.put(SUBWAY_POIS_CONTENT,poiC.getSubway());
     		newValue.put(BUS_POIS_CONTENT,poiC.getBus());
     		newValue.put(TRAM_POIS_CONTENT,poiC.getTram());
     		newValue.put(PRICE_POIS_CONTENT,poiC.getPrice());
     		newValue.put(HEADER_POIS_CONTENT,poiC.getHeader());
     		newValue.put(DESCRIPTION_POIS_CONTENT,poiC.getDescription());
     		newValue.put(LANGUAGE_POIS_CONTENT,poiC.getLanguage());
     		id=BD.insert(tablaPoisContent,null,newValue);
     	}
     	catch(Exception e){
     		
     	}
     	return id;
     }

     /**
      * Reads every row in whatever order SQLite returns, since no ordering is given, and builds a
      * new object per row from the column positions. An empty table or an error before the first
      * row gives an empty list. An error part-way through gives the rows read before it.
      */
     public ArrayList<PoisContentIn> getAllPoisContent(){
     	ArrayList<PoisContentIn> listaIP=new ArrayList<PoisContentIn>();
     	try {
     		Cursor cursor= BD.query(tablaPoisContent,null, null, null, null, null, null);
     		// moveToFirst is false for an empty result, which skips the do-while entirely. Without
     		// this check, the first getString would fail on a cursor with no rows.
     		if (cursor.moveToFirst()){
     			do{
     				PoisContentIn instancia = new PoisContentIn();
     				instancia.setId(cursor.getString(COLUMN_ID_POIS_CONTENT));
     				instancia.setPoi(cursor.getString(COLUMN_POI_POIS_CONTENT));
     				instancia.setName(cursor.getString(COLUMN_NAME_POIS_CONTENT));
     				instancia.setNeigborhood(cursor.getString(COLUMN_NEIGBORHOOD_POIS_CONTENT));
     				instancia.setSubcategory(cursor.getString(COLUMN_SUB_CATEGORY_POIS_CONTENT));
     				instancia.setStars(cursor.getString(COLUMN_STARS_POIS_CONTENT));
     				instancia.setStreets(cursor.getString(COLUMN_STREETS_POIS_CONTENT));
     				instancia.setHouseNumber(cursor.getString(COLUMN_HOUSE_NUMBER_POIS_CONTENT));
     				instancia.setCp(cursor.getString(COLUMN_CP_POIS_CONTENT));
     				instancia.setPrefix(cursor.getString(COLUMN_PREFIX_POIS_CONTENT));
     				instancia.setPhone(cursor.getString(COLUMN_PHONE_POIS_CONTENT));
     				instancia.setEmail(cursor.getString(COLUMN_EMAIL_POIS_CONTENT));
     				instancia.setWeb(cursor.getString(COLUMN_WEB_POIS_CONTENT));
     				instancia.setTimeTable(cursor.getString(COLUMN_TIMETABLE_POIS_CONTENT));
     				instancia.setHowToGet(cursor.getString(COLUMN_HOT_TO_GET_POIS_CONTENT));
     				instancia.setSubway(cursor.getString(COLUMN_SUBWAY_POIS_CONTENT));
     				instancia.setBus(cursor.getString(COLUMN_BUS_POIS_CONTENT));
     				instancia.setTram(cursor.getString(COLUMN_TRAM_POIS_CONTENT));
     				instancia.setPrice(cursor.getString(COLUMN_PRICE_POIS_CONTENT));
     				instancia.setHeader(cursor.getString(COLUMN_HEADER_POIS_CONTENT));
     				instancia.setDescription(cursor.getString(COLUMN_DESCRIPTION_POIS_CONTENT));
     				instancia.setLanguage(cursor.getString(COLUMN_LANGUAGE_POIS_CONTENT));
     				listaIP.add(instancia);
     			}while (cursor.moveToNext());
     		}
     		// getString hands back separate String values, so the filled objects stay usable after
     		// the cursor is closed.
     		cursor.close();
     	} catch (Exception e) { 
     		}
     	return listaIP;
     }
     
     /**
      * Looks up content by the poi column, not by the row id, with the value bound as a parameter.
      * The match is exact and case-sensitive under SQLite's default text comparison. Only the
      * first matching row is returned. If two rows share one poi value, whichever SQLite yields
      * first wins, since there is no ordering. Returns null when nothing matches or the query
      * fails.
      */
     public PoisContentIn getPoiContentXPoi(String idpoi){
    	 try {
      	  Cursor cursor= BD.query(tablaPoisContent,null, POI_POIS_CONTENT+"=?", new String[]{idpoi}, null, null, null);
      	  if (cursor.moveToFirst()){
      		  PoisContentIn instancia = new PoisContentIn();
          	  instancia.setId(cursor.getString(COLUMN_ID_POIS_CONTENT));
				instancia.setPoi(cursor.getString(COLUMN_POI_POIS_CONTENT));
				instancia.setName(cursor.getString(COLUMN_NAME_POIS_CONTENT));
				instancia.setNeigborhood(cursor.getString(COLUMN_NEIGBORHOOD_POIS_CONTENT));
				instancia.setSubcategory(cursor.getString(COLUMN_SUB_CATEGORY_POIS_CONTENT));
				instancia.setStars(cursor.getString(COLUMN_STARS_POIS_CONTENT));
				instancia.setStreets(cursor.getString(COLUMN_STREETS_POIS_CONTENT));
				instancia.setHouseNumber(cursor.getString(COLUMN_HOUSE_NUMBER_POIS_CONTENT));
				instancia.setCp(cursor.getString(COLUMN_CP_POIS_CONTENT));
				instancia.setPrefix(cursor.getString(COLUMN_PREFIX_POIS_CONTENT));
				instancia.setPhone(cursor.getString(COLUMN_PHONE_POIS_CONTENT));
				instancia.setEmail(cursor.getString(COLUMN_EMAIL_POIS_CONTENT));
				instancia.setWeb(cursor.getString(COLUMN_WEB_POIS_CONTENT));
				instancia.setTimeTable(cursor.getString(COLUMN_TIMETABLE_POIS_CONTENT));
				instancia.setHowToGet(cursor.getString(COLUMN_HOT_TO_GET_POIS_CONTENT));
				instancia.setSubway(cursor.getString(COLUMN_SUBWAY_POIS_CONTENT));
				instancia.setBus(cursor.getString(COLUMN_BUS_POIS_CONTENT));
				instancia.setTram(cursor.getString(COLUMN_TRAM_POIS_CONTENT));
				instancia.setPrice(cursor.getString(COLUMN_PRICE_POIS_CONTENT));
				instancia.setHeader(cursor.getString(COLUMN_HEADER_POIS_CONTENT));
				instancia.setDescription(cursor.getString(COLUMN_DESCRIPTION_POIS_CONTENT));
				instancia.setLanguage(cursor.getString(COLUMN_LANGUAGE_POIS_CONTENT));
				// The cursor is closed here as well, because returning inside this branch skips
				// the close that follows it.
				cursor.close();
				return instancia;
           
      	  }
      	  cursor.close();
        } catch (Exception e) { 
        	 }
    	 return null;
     }
     
     /**
      * Uses the same row mapping as getAllPoisContent, limited to rows whose subcategory column
      * exactly equals subCat. No match or a failed query gives an empty list.
      */
     public ArrayList<PoisContentIn> getPoisContentXSubcategory(String subCat){
      	ArrayList<PoisContentIn> listaIP=new ArrayList<PoisContentIn>();
      	try {
      		Cursor cursor= BD.query(tablaPoisContent,null, SUB_CATEGORY_POIS_CONTENT+"=?", new String[]{subCat}, null, null, null);
      		if (cursor.moveToFirst()){
      			do{
      				PoisContentIn instancia = new PoisContentIn();
      				instancia.setId(cursor.getString(COLUMN_ID_POIS_CONTENT));
      				instancia.setPoi(cursor.getString(COLUMN_POI_POIS_CONTENT));
      				instancia.setName(cursor.getString(COLUMN_NAME_POIS_CONTENT));
      				instancia.setNeigborhood(cursor.getString(COLUMN_NEIGBORHOOD_POIS_CONTENT));
      				instancia.setSubcategory(cursor.getString(COLUMN_SUB_CATEGORY_POIS_CONTENT));
      				instancia.setStars(cursor.getString(COLUMN_STARS_POIS_CONTENT));
      				instancia.setStreets(cursor.getString(COLUMN_STREETS_POIS_CONTENT));
      				instancia.setHouseNumber(cursor.getString(COLUMN_HOUSE_NUMBER_POIS_CONTENT));
      				instancia.setCp(cursor.getString(COLUMN_CP_POIS_CONTENT));
      				instancia.setPrefix(cursor.getString(COLUMN_PREFIX_POIS_CONTENT));
      				instancia.setPhone(cursor.getString(COLUMN_PHONE_POIS_CONTENT));
      				instancia.setEmail(cursor.getString(COLUMN_EMAIL_POIS_CONTENT));
      				instancia.setWeb(cursor.getString(COLUMN_WEB_POIS_CONTENT));
      				instancia.setTimeTable(cursor.getString(COLUMN_TIMETABLE_POIS_CONTENT));
      				instancia.setHowToGet(cursor.getString(COLUMN_HOT_TO_GET_POIS_CONTENT));
      				instancia.setSubway(cursor.getString(COLUMN_SUBWAY_POIS_CONTENT));
      				instancia.setBus(cursor.getString(COLUMN_BUS_POIS_CONTENT));
      				instancia.setTram(cursor.getString(COLUMN_TRAM_POIS_CONTENT));
      				instancia.setPrice(cursor.getString(COLUMN_PRICE_POIS_CONTENT));
      				instancia.setHeader(cursor.getString(COLUMN_HEADER_POIS_CONTENT));
      				instancia.setDescription(cursor.getString(COLUMN_DESCRIPTION_POIS_CONTENT));
      				instancia.setLanguage(cursor.getString(COLUMN_LANGUAGE_POIS_CONTENT));  
      				listaIP.add(instancia);
      			}while (cursor.moveToNext());
      		}
      		cursor.close();
      	} catch (Exception e) { 
      		}
      	return listaIP;
      }
}
