/*
 * Converts between JSON text and Java objects through one shared Gson instance, created on first
 * use by getInstance; obj2json and json2pojo map a single value, and json2beans maps each element
 * of a JSON array to the given class.
 */
package com.PelbeVan.print.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class JsonUtil {
	private static Gson gson = null;
	/**
	 * Lazily creates the shared Gson on the first call and returns that same instance on every
	 * later call.
	 */
	public static Gson getInstance() {
		if(gson == null) {
			gson = new Gson();
			synchronized(Object.class) {
				if(gson != null) {
					return gson;
				}
				return null;
			}
		}
		return gson;
	}
	
	private JsonUtil() {}
	
	/**
	 * 将对象转成json字符串
	 * 
	 * @param t
	 * @return
	 */
	public static String obj2json(Object t) {
		if(getInstance() != null) {
			return getInstance().toJson(t);
		}
		return null;
	}
	
	/**
	 * 根据json字符串生成对象
	 * 
	 * @param gsonString
	 * @param cls
	 * @return
	 */
	public static <T> T json2pojo(String gsonString, Class<T> cls) {
		if(getInstance() != null) {
			return getInstance().fromJson(gsonString, cls);
		}
		return null;
	}
	
	/**
	 * 将gsonString转换成list集合
	 * @param gsonString
	 * @param cls
	 * @return
	 */
	public static <T> ArrayList<T> json2beans(String gsonString, Class<T> cls) {
		ArrayList<T> list = new ArrayList<T>();
		// Throws IllegalStateException if the parsed text is not a JSON array.
		JsonArray jsonArray = new JsonParser().parse(gsonString).getAsJsonArray();
		for (JsonElement jsonElement : jsonArray) {
			list.add(getInstance().fromJson(jsonElement, cls));
		}
		return list;
	}
	
}
