package com.belsanex.arcore.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.belsanex.arcore.ARCore;
import com.belsanex.arcore.Configuration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Provides some general purpose functionalities
 *
 */
public class Utils 
{
	/**
	 * Get a resource identifier from its name
	 * @param name
	 * @param type
	 * @return the identifier
	 */
	public static int getResourceIdentifier(String name, String type, Resources res)
	{
		// A null res falls back to the app context's resources. The package is always the app's
		// own. Returns 0 when not found.
		if (res == null)
			res = ARCore.getCore().getAppContext().getResources();
		return res.getIdentifier(name, type, ARCore.getCore().getAppPackageName());
	}
	
	/**
	 * Get a resource identifier from its name
	 * @param name
	 * @param type
	 * @return the identifier
	 */
	public static int getResourceIdentifier(String name, String type)
	{
		return getResourceIdentifier(name, type, null);
	}

	/**
	 * Get input stream from url
	 * @param url
	 * @return the input stream
	 */
	public static InputStream getInputFromURL(String url)
	{
		InputStream in = null;
		try
		{
			URL con = new URL(url);
			URLConnection connect = con.openConnection();
			// 10 s to connect, 30 s per read. Returns null on any failure. An open stream is left
			// for the caller to close.
			connect.setConnectTimeout(10000);
			connect.setReadTimeout(30000);
			in = connect.getInputStream();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return in;
	}

	/**
	 * Read a raw file and return InputStream
	 * @param name the file name
	 * @param encrypted is the file encrypted?
	 * @return InputStream
	 */
	public static InputStream getInputFromRawFile(String name, boolean encrypted, Context ctx)
	{
		InputStream is = null;
		try
		{
			is = ARCore.getCore().getAppContext().getResources().openRawResource(Utils.getResourceIdentifier(name, "raw"));
			// The resource is read a byte at a time, each byte cast to a char (0..255), then
			// decrypted and served from memory. Without encryption the raw stream is returned
			// open.
			if (encrypted)
			{
				StringBuilder sb = new StringBuilder();
				int ch;
				while((ch = is.read()) != -1)
				{
					sb.append((char)ch);
				}
				String encXML = Crypto.decrypt(sb.toString());

				return new ByteArrayInputStream(encXML.getBytes());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		finally
		{
			// Only the encrypted path closes the raw stream, because the plain path hands it to
			// the caller.
			if (encrypted && is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return is;
	}
	
	/**
	 * Get image represented by 'from' format resource
	 * @param from resource identifier
	 * @param ctx application context
	 * @return the drawable
	 */
	public static Drawable getImage(String from, Context ctx)
	{
		Drawable drawable = null;
		
		try
		{
			// Any string starting with "http", https included, is fetched. An empty string returns
			// null. Anything else is a drawable resource name. Every failure, including an unknown
			// name, gives null.
			if (from.startsWith("http"))
			{
				URL url = new URL(from);
				URLConnection con = url.openConnection();
				con.setConnectTimeout(10000);
				con.setReadTimeout(30000);
				InputStream in = con.getInputStream();
				drawable = Drawable.createFromStream(in, from);
				in.close();
			}
			else if (!from.equalsIgnoreCase(""))
			{
				Resources res = ctx.getResources();
				int id = Utils.getResourceIdentifier(from, "drawable", res);
				drawable = res.getDrawable(id); 
			}
		}
		catch (Exception ex)
		{
			// TODO: log message
		}
		return drawable;
	}
	
	/**
	 * Get image represented by 'from' format resource
	 * @param from resource identifier
	 * @return the drawable
	 */
	public static Drawable getImage(String from)
	{
		return getImage(from, ARCore.getCore().getAppContext());
	}
	
	/**
	 * Converts meters to miles
	 * @param value meters to convert
	 * @return the value in miles
	 */
	public static double metersToMiles(double value)
	{
		// Truncates to two decimals. For example, 2000 m / 1609.344 = 1.2427 becomes 1.24.
		return (int)((value / 1609.343994140625) * 100) / 100.0;
	}
	
	/**
	 * Converts miles to meters
	 * @param value miles to convert
	 * @return the value in meters
	 */
	public static int milesToMeters(double value)
	{
		// Truncates toward zero. For example, 1.5 mi = 2414.016 becomes 2414 m.
		return (int)(1609.343994140625 * value);
	}
	
	/**
	 * Returns distance in the format to be displayed in the UI
	 * @param dist the distance to convert in meters
	 * @return a string with metters or Km or miles
	 */
	public static String getDistanceToString(double dist)
	{
		// A negative distance yields an empty string.
		if (dist < 0)
			return "";
		// METERS is metric. Below 1000 the result is whole meters, e.g. 999.9 becomes "999m".
		// Otherwise it is km cut to one decimal, e.g. 1567 becomes "1.5Km". Any other unit gives
		// miles.
		if (ARCore.getCore().getConfiguration().getDistanceUnit() == Configuration.METERS)
			return ((dist < 1000)? (int)dist+"m" : (int)(dist/1000 * 10)/ 10.0 + "Km"); 
		else
		{
			return metersToMiles(dist)+"mi";
		}
	}
	
	/**
	 * Return distance between two points, using Android location utils
	 * @param originLat
	 * @param originLon
	 * @param destLat
	 * @param destLon
	 * @return the distance in meters
	 */
	public static double getDistanceBetween(double originLat, double originLon, double destLat, double destLon)
	{
		float[] result = new float[1];
		// A one-element array receives only the distance in meters.
		Location.distanceBetween(originLat, originLon, destLat, destLon, result);
		return result[0];
	}
	
	/**
	 * Get image from sdcard; 
	 * @param ctx Context
	 * @param path path with image
	 * @return the image
	 */
	public static Drawable getImageFromSdCard(Context ctx, String path)
	{
		Drawable image = null;
		try
		{
			// Looks under /sdcard/<app package>/. Returns null if the file is absent or
			// unreadable.
			File f = new File("/sdcard/"+ARCore.getCore().getAppPackageName()+"/"+path);
			if (f.exists())
			{
				FileInputStream in = new FileInputStream(f);
				image = Drawable.createFromStream(in, path);
			}
		}
		catch (Exception ex){}
		return image;
	}

	/**
	 * Donwload image and sotores it to sdcard
	 * @param ctx App context
	 * @param id id of the image to store
	 * @param path path in server
	 * @return the Drawable with the image
	 */
	public static Drawable downloadImage(Context ctx, String id, String path)
	{
		try
		{
			URL myFileUrl = new URL(path);
			HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// The stream is decoded before the copy loop below reads from it. The file then also
			// receives the decoded bitmap as JPEG at quality 90.
			Bitmap bmImg = BitmapFactory.decodeStream(is);
			// Content that is no image gives no drawable, and nothing is stored.
			if (bmImg == null) {
				is.close();
				return null;
			}

			try 
			{
				File sddir = new File("/sdcard/"+ARCore.getCore().getAppPackageName()+"/");			
				if(!sddir.exists())
					sddir.mkdirs();			

				FileOutputStream out = new FileOutputStream ("/sdcard/"+ARCore.getCore().getAppPackageName()+"/"+id);
				byte[] buffer = new byte[1024];
		        int len1 = 0;
		        while ((len1 = is.read(buffer)) > 0)
		        {
		        	out.write(buffer, 0, len1);
		        }
		        is.close();
		        bmImg.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();

			}
			catch (Exception e) 
			{
				e.printStackTrace();	
			}

			// The drawable is returned even when saving to the card failed.
			return new BitmapDrawable(ctx.getResources(), bmImg);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Copies a raw resource to sdcard
	 * @param ctx
	 * @param id
	 * @param name
	 */
	public static void moveToSdcard(Context ctx, int id, String name)
	{
		try 
		{
			File sddir = new File("/sdcard/"+ARCore.getCore().getAppPackageName()+"/");			
			if(sddir.exists() || sddir.mkdirs())
			{
				File file = new File("/sdcard/"+ARCore.getCore().getAppPackageName()+"/"+name);
				// An existing file is never overwritten, so the first copy stays.
				if (!file.exists())
				{
					InputStream fIn;  
					int size = 0;
					byte[] buffer;
					fIn = ctx.getResources().openRawResource(id);

					size = fIn.available();
					buffer = new byte[size];
					fIn.read(buffer);
					fIn.close();
					file.createNewFile();
					FileOutputStream out = new FileOutputStream(file);
					out.write(buffer);
					out.flush();
					out.close();
				}
			}
		} 
		catch (Exception e) 
		{
		}
	}
	
	/**
	 * Rotates a given Drawable
	 * @param image drawable to rotate
	 * @param orientation new orientation in degrees
	 * @return the rotated drawable
	 */
	public static Drawable rotateDrawable(Drawable image, float orientation)
	{
		BitmapDrawable result = null;
		try
		{
			// A drawable with no intrinsic size reports -1, createBitmap throws, and null is
			// returned.
			int w = image.getIntrinsicWidth();
	        int h = image.getIntrinsicHeight();
	        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	        image.setBounds(0, 0, w, h);
	        image.draw(canvas);

	        Matrix matrix = new Matrix(); 
	        matrix.postRotate(orientation); 
	        // The output grows to hold the rotated image. For example, 100x100 at 45° is about
	        // 142x142. The filter flag smooths the result.
	        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	        result = new BitmapDrawable(rotatedBitmap);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
        return result;
	}
	
	/**
	 * Scales a given Drawable
	 * @param image drawable to scale
	 * @param scale new scale
	 * @return the scaled drawable
	 */
	public static Drawable scaleDrawable(Drawable image, int scale)
	{
		// scale is the side length in pixels. The output is square, so non-square images are
		// stretched.
		Bitmap scaledBitmap = Bitmap.createBitmap(scale, scale, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
        image.setBounds(0, 0, scale, scale);
        image.draw(canvas);
        return new BitmapDrawable(scaledBitmap);
	}
}
