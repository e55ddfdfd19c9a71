/*
 * Base class for XML source parsers: holds the Android context and the source name or URL, leaves
 * parse() to subclasses, and offers attribute readers that never fail on bad input, turning
 * missing or malformed values into a default.
 */
package com.belsanex.arcore.source;

import android.content.Context;

import org.xml.sax.Attributes;

public  abstract class Parser {
	
	//Vars
	protected String from = ""; //File name or Url string
	protected Context context = null;
	
	public Parser(Context ctx) {
		super();
		this.context = ctx;
	}
	
	public Parser(Context ctx, String f) {
		super();
		this.context = ctx;
		this.from = f;
	}
	
	public void setFrom(String from) {
		this.from = from;
	}
	
	public abstract void parse();
	
	/**
	 * Never returns null: a missing attribute gives "", so callers can call equals on the result
	 * directly.
	 */
	public String getStringAttribute(Attributes atts, String title) {
		String data, res;
		data = atts.getValue(title);
		if (data==null)
			res = "";
		else
			res = data;
		return res;
	}
	
	/**
	 * Missing or unparsable values give predef, e.g. "12a" returns predef and "12" returns 12.
	 */
	public int getIntAttribute(Attributes atts, String title, int predef) {
		String data;
		int res;
		data = atts.getValue(title);
		if (data==null)
			res = predef;
		else
		{
			try{
				res = Integer.parseInt(data);
			}catch(Exception e){
				res = predef;
			}
		}
		return res;
	}
	
	public double getDoubleAttribute(Attributes atts, String title, double predef) {
		String data;
		double res;
		data = atts.getValue(title);
		if (data==null)
			res = predef;
		else
		{
			try{
				res = Double.parseDouble(data);
			}catch(Exception e){
				e.printStackTrace();
				res = predef;
			}
		}
		return res;
	}
	
	public float getFloatAttribute(Attributes atts, String title, float predef) {
		String data;
		float res;
		data = atts.getValue(title);
		if (data==null)
			res = predef;
		else
		{
			try{
				res = Float.parseFloat(data);
			}catch(Exception e){
				e.printStackTrace();
				res = predef;
			}
		}
		return res;
	}
	
	/**
	 * Boolean.parseBoolean does not throw; any text other than "true" in any case gives false, so
	 * predef is used only when the attribute is absent.
	 */
	public boolean getBoolAttribute(Attributes atts, String title, boolean predef) {
		String data;
		boolean res;
		data = atts.getValue(title);
		if (data==null)
			res = predef;
		else
		{
			try{
				res = Boolean.parseBoolean(data);
			}catch(Exception e){
				res = predef;
			}
		}
		return res;
	}
	
	/**
	 * A value starting with "http" (which includes "https") is returned as is; any other value
	 * loses everything from its last dot. For example "pins/red.png" gives "pins/red", "icon"
	 * stays unchanged, and "a.b/c" gives "a".
	 */
	protected String getImageUrl(String url)
	{
		String result = url;
		if (!url.startsWith("http"))
		{
			int index = url.lastIndexOf(".");
			if (index>-1)
				result = url.substring(0, index);
		}
		return result;
	}
}
