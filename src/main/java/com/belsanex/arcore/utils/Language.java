package com.belsanex.arcore.utils;

import android.content.Context;
import android.content.res.Resources;

import com.belsanex.arcore.ARCore;

/**
 * Language utils
 *
 */
public class Language 
{
	/**
	 * Get the string in the provided language
	 * @param id
	 * @param language
	 * @return the string found
	 */
	public static String getString(String id, String language)
	{
		return getString(id, language, ARCore.getCore().getAppContext());
	}
	
	/**
	 * Get the string in default language
	 * @param id
	 * @return the String
	 */
	public static String getString(String id)
	{
		return getString(id, ARCore.getCore().getConfiguration().getLanguage());
	}
	
	/**
	 * Get the string in default language 
	 * @param id
	 * @param ctx context 
	 * @return the string found
	 */
	public static String getString(String id, Context ctx)
	{
		return getString(id, ARCore.getCore().getConfiguration().getLanguage(), ctx);
	}
	
	/**
	 * Get the string in provided language 
	 * @param id
	 * @param language
	 * @param ctx application context
	 * @return the string found
	 */
	public static String getString(String id, String language, Context ctx)
	{
		try
		{
			Resources res = ctx.getResources();
			// The language is appended with no separator, in the same form as the "_en" fallback
			// below. For example, id "title" with "_es" looks up "title_es".
			int rid = res.getIdentifier(id+language, "string", ARCore.getCore().getAppPackageName());
			if (rid != 0)
				return res.getString(rid);
			// Falls back to the English string. Returns an empty string if neither exists or on
			// any error.
			rid = res.getIdentifier(id+"_en", "string", ARCore.getCore().getAppPackageName());
			return ((rid != 0)? res.getString(rid) : "");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return "";
		}
	}
}
