package com.renralia.joshige.tenka.en.util;

import org.json.JSONObject;

/**
 * パラメータアクセス用クラス
 * 
 */
public interface ParameterHolder {
	
	/**
	 * キーの存在確認
	 * @param key
	 * @return キーが存在すればtrue
	 */
	public boolean containsParam( String key );
	
	/**
	 * 指定したキーの文字列パラメータを取得する
	 * @param key
	 * @return value
	 * @throws Exception
	 */
	public String getString( String key ) throws Exception;
	
	/**
	 * 指定したキーの数値パラメータを取得する
	 * @param key
	 * @return value
	 * @throws Exception
	 */
	public int getInt( String key ) throws Exception;
	
	/**
	 * 指定したキーの JSONObject パラメータを取得する
	 * @param key
	 * @return value
	 * @throws Exception
	 */
	public JSONObject getObject( String key ) throws Exception;
	
}
