/*
 * Exposes a JSONObject through ParameterHolder. Lookups of missing or mistyped keys throw, so
 * callers check containsParam first.
 */
package com.renralia.joshige.tenka.en.util;

import org.json.JSONObject;

/*
 * JSONObjectを利用したParameterHolder
 */
public class JSONObjectWrapper implements ParameterHolder{
	
	private JSONObject json;
	
	/**
	 * Throws if the string is not a valid JSON object.
	 */
	public JSONObjectWrapper(String str) throws Exception{
		json = new JSONObject(str);
	}
	
	public JSONObjectWrapper(JSONObject jobj) {
		json = jobj;
	}

	public String getString(String key) throws Exception {
		// Returned values are trimmed of surrounding whitespace.
		return (json.getString(key).trim());
	}
	
	public int getInt(String key) throws Exception {
		return (json.getInt(key));
	}
	
	public JSONObject getObject(String key) throws Exception {
		return (json.getJSONObject(key));
	}
	
	public boolean containsParam(String key) {
		if (json.has(key)){
			return true;
		}
		return false;
	}
	
	
}
