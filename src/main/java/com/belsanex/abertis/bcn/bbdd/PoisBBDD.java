/*
 * Keeps points of interest in a SQLite table named pois inside abertis.db and hands them back as
 * PoisIn objects or as AbertisGeoPoi entries. One shared instance comes from getInstancia. Its BD
 * handle is opened in the constructor and reassigned by newDB and existBBDD, so the methods share
 * that connection. Rows are read back by column position, so the COLUMN_ constants must follow the
 * column order in the create statement. All fields, coordinates included, are stored as text.
 */
package com.belsanex.abertis.bcn.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belsanex.abertis.bcn.ra.AbertisGeoPoi;

import java.util.ArrayList;

public class PoisBBDD 
{
	//TABLE POIS

	private static final String ID_POI = "id_poi";
	private static final String CITY_POI = "city_poi"; 
	private static final String LATITUD_POI = "latitud_poi";
	private static final String LONGITUD_POI = "longitud_poi";
	private static final String ORDER_POI = "order_poi";
	private static final String NAME_POI = "name_poi";
	

	/**
	 * Column order here fixes the COLUMN_ indexes below, and id_poi as primary key makes a second
	 * row with the same id fail.
	 */
	private static final String crearTablaLinks = "create table if not exists pois(id_poi text primary key,city_poi text,latitud_poi text,longitud_poi text,order_poi text,name_poi text);";
	private static final String nombreBD = "abertis.db";
	private static final int COLUMN_ID_POI = 0;
	private static final int COLUMN_CITY_POI = 1;
	private static final int COLUMN_LATITUD_POI = 2;
	private static final int COLUMN_LONGITUD_POI = 3;
	private static final int COLUMN_ORDER_POI = 4;
	private static final int COLUMN_NAME_POI = 5;
	private static final String tablaPois = "pois";
	private static final String exist = "SELECT name FROM sqlite_master WHERE name='"+tablaPois+"'"; 

	private BDHelper bdHelper;
	private SQLiteDatabase BD ;

	private final Context context;

	private static PoisBBDD instancia = null;

	/**
	 * Creates the instance on the first call and keeps the Context given then; contexts passed
	 * later are ignored.
	 */
	public static PoisBBDD getInstancia( Context pContext )
	{
		if( instancia == null )
		{
			instancia = new PoisBBDD( pContext );
		}
		
		return instancia;
	}
	
	public PoisBBDD( Context pContext )
	{
		context = pContext;
		
		// Version 1: raising this number makes onUpgrade drop and recreate pois, losing its rows.
		bdHelper = new BDHelper(context, nombreBD, null, 1);
		open();
	}

	/**
	 * Walks every row of sqlite_master and compares column 2, tbl_name, with pois; an empty
	 * catalogue returns false at once.
	 */
	public boolean existBBDD() 
	{
		boolean exist = false;
		BD = bdHelper.getWritableDatabase();
		Cursor c = BD.query("sqlite_master", null, null, null, null, null, null);
		if (c.moveToFirst()) 
		{
			do 
			{
				if(c.getString(2).equals(tablaPois))
				{
					exist = true;
					break;
				}		
			} 
			while (c.moveToNext());
		}
		else 
		{
			return false;
		}
		c.close();
		return exist;

	}
	
	public void open() throws SQLException 
	{
		BD = bdHelper.getWritableDatabase();
	}
	
	public void close() 
	{
		if(BD!=null)
			BD.close();
	}
	
	/**
	 * Leaves an empty pois table whatever it held before.
	 */
	public void newDB()
	{
		BD = bdHelper.getWritableDatabase();
		BD.execSQL("DROP TABLE IF EXISTS pois");
		BD.execSQL(crearTablaLinks);
	}
	
	public long insertEntry( PoisIn poi) 
	{
		ContentValues newValue = new ContentValues();
		newValue.put( ID_POI, poi.getId() );
		// City and order are always stored as empty strings here.
		newValue.put( CITY_POI, "" );
		newValue.put( LATITUD_POI, poi.getLatitud() );
		newValue.put( LONGITUD_POI, poi.getLongitud() );
		newValue.put( ORDER_POI, "" );
		newValue.put( NAME_POI, poi.getName() );
		

		// Returns the new row id, or -1 when SQLite rejects the row, such as one with an id_poi
		// already present.
		return BD.insert( tablaPois, null, newValue );
	}
	
	public ArrayList<PoisIn> getAllPois()
	{
		ArrayList<PoisIn> listaIP = new ArrayList<PoisIn>();
		
		try 
		{
			// A null column list returns every column in table order, which the COLUMN_ indexes
			// rely on.
			Cursor c = BD.query(tablaPois, null, null, null, null, null, null);
			if (c.moveToFirst()) 
			{
				do
				{
					PoisIn instancia = new PoisIn();
					
					instancia.setId( c.getString( COLUMN_ID_POI ) );
					instancia.setLatitud( c.getString( COLUMN_LATITUD_POI ) );
					instancia.setLongitud( c.getString( COLUMN_LONGITUD_POI ) );
					instancia.setName( c.getString( COLUMN_NAME_POI ));
					listaIP.add( instancia );
				}while (c.moveToNext());
			}
			c.close();
		}
		catch( Exception pException ) 
		{
			
		}
		// Any error ends the read, and the rows gathered so far are returned, possibly none.
		return listaIP;
	}
	
	public PoisIn getPoi( String id) 
	{
		PoisIn instancia = null;
		
		try 
		{
			Log.e("POI",id);
			// The id is bound as a parameter, and only the first matching row is read, the only
			// one the primary key allows.
			Cursor c = BD.query(tablaPois, null, ID_POI+"=?", new String[]{ id }, null, null, null);
			if (c.moveToFirst()) 
			{
				instancia = new PoisIn();
				
				instancia.setId( c.getString( COLUMN_ID_POI ) );
				instancia.setLatitud( c.getString( COLUMN_LATITUD_POI ) );
				instancia.setLongitud( c.getString( COLUMN_LONGITUD_POI ) );
				instancia.setName( c.getString( COLUMN_NAME_POI ));
				
				c.close();
			}
			else
			{
				Log.e("POI","NOT_FOUND");
			}
		}
		catch( Exception pException ) 
		{
			pException.printStackTrace();
		}
		// Null when no row matches or the query throws.
		return instancia;
	}
	
	public AbertisGeoPoi getAbertisGeoPoi( PoisContentIn pc )
	{
		AbertisGeoPoi instancia = null;
		try 
		{
			// Finds the row whose id equals the content's poi value and joins its coordinates and
			// name with the address and contact data from pc.
			Cursor c = BD.query(tablaPois, null, ID_POI+"=?", new String[]{ pc.getPoi() }, null, null, null);
			if (c.moveToFirst()) 
			{
				instancia = new AbertisGeoPoi();
			
				instancia.setId( c.getString( COLUMN_ID_POI ) );
				// Coordinates are parsed from text here; a value that is not a number throws, the
				// exception is printed, and the object is returned with only its id set.
				instancia.setLatitude( Double.valueOf(c.getString( COLUMN_LATITUD_POI )) );
				instancia.setLongitude( Double.valueOf(c.getString( COLUMN_LONGITUD_POI )) );
				instancia.setTitle( c.getString( COLUMN_NAME_POI ));

				String aux = pc.getStreets();
								
				// Subtitle joins streets, house number and postal code, so "Gran Via", "12" and
				// "08010" give "Gran Via 12, 08010"; a null number or code is left out with its
				// separator.
				if(pc.getHouseNumber()!=null)
				{
					aux+=" "+pc.getHouseNumber();
				}
				if(pc.getCp()!=null)
				{
					aux+=", "+pc.getCp();
				}
				instancia.setSubtitle( aux );
				instancia.setText( pc.getDescription() );
				
				instancia.setWeb( pc.getWeb() );
				instancia.setEmail( pc.getEmail() );
				instancia.setPhone( pc.getPhone() );
				instancia.setSubCategoria(pc.getSubcategory() );
				
				c.close();
			}
			else
			{
				Log.e("NOT  FOUND",pc.getPoi());
			}
		}
		catch( Exception pException ) 
		{
			pException.printStackTrace();
		}
		
		return instancia;
	}

	private static class BDHelper extends SQLiteOpenHelper
	{
		public BDHelper(Context cont, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(cont, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Runs only when abertis.db is first created.
			db.execSQL(crearTablaLinks);
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion )
		{
			db.execSQL("DROP TABLE IF EXISTS pois");
			onCreate(db);
		}
	}
}
