/*
 * Lazily builds one shared default Gson under a class lock and reuses it for JSON parsing and
 * serialization.
 */
package com.rennevan.applib.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {
	private static Gson gson;

	public static Gson getGson(){
		if (gson == null) {
			synchronized (GsonHelper.class) {
				if (gson == null) {
					gson = new GsonBuilder().create();
				}
			}
		}
		
		return gson;
	}
	
}
