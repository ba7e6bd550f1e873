/*
 * Stores app values in SharedPreferences. Strings written through putString pass through
 * des.Encode before storage and des.Decode on read, which is the path used for the first-start
 * flag and the session ID. The advertisement list is kept as plain Gson JSON under its own key.
 * Every write uses commit, so the value is on disk when the method returns.
 */
package com.mivonia.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mivonia.base.base.MyApplication;
import com.mivonia.base.bean.AdvertisementImage;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 数据保存类
 *
 */
public class DataSave {
	protected Gson gson = new Gson();
	protected DES des;
	protected SharedPreferences preferences;
	protected Context context;
	//使用指定名称的SharedPreferences保存
	public DataSave(Context context,String key) {
		preferences =  context.getSharedPreferences(key, Context.MODE_PRIVATE);
		this.context = context;
		des = new DES("msdmsd12");
	}

	public DataSave(Context context) {
		// The context's application must be a MyApplication, or this cast throws.
		this.preferences=((MyApplication) context.getApplicationContext()).getPreferences();
		this.context = context;
		des = new DES("msdmsd12");
	}

	/**
	 * 是否是首次启动
	 * 
	 * @return
	 */
	public boolean isFirstStart() {
		// The default "false" applies only when the key is missing; a null coming back from
		// decoding also yields false.
		String val = this.getString("isFirstStart", "false");
		return val != null ? Boolean.parseBoolean(val) : false;
	}

	/**
	 * 设置首次启动标识
	 * 
	 * @param isFirst
	 */
	public void setFirstStart(boolean isFirst) {
		this.putString("isFirstStart", String.valueOf(isFirst));
	}

	/**
	 * 保存启动广告页信息
	 */
	public void saveStartAdvertisementImage(List<AdvertisementImage> info) {
		// A null list deletes the entry, so getStartAdvertisementImage then returns null.
		if (info == null) {
			this.preferences.edit().remove("_StartAdvertisementImage").commit();
			return;
		}
		String json = this.gson.toJson(info);
		this.preferences.edit().putString("_StartAdvertisementImage", json).commit();
	}

	/**
	 * 获取启动广告页信息
	 */
	public List<AdvertisementImage> getStartAdvertisementImage() {
		String json = this.preferences.getString("_StartAdvertisementImage", null);
		if (json != null) {
			try {
				Type listType = new TypeToken<List<AdvertisementImage>>() {
				}.getType();
				return this.gson.fromJson(json, listType);
			} catch (JsonSyntaxException e) {
				// Unparseable JSON is deleted, so later reads return null without trying to parse
				// it.
				this.preferences.edit().remove("_StartAdvertisementImage").commit();
			}
		}
		return null;
	}

	protected void putString(String key, String value) {
		// Null removes the key, so getString afterwards returns its default.
		if (value == null) {
			this.preferences.edit().remove(key).commit();
		} else
			this.preferences.edit().putString(key, this.encode(value)).commit();
	}

	protected String getString(String key) {
		return this.getString(key, null);
	}

	protected String getString(String key, String defaultValue) {
		String encoded = this.preferences.getString(key, null);
		if (encoded != null)
			return this.decode(encoded);
		return defaultValue;
	}

	private String encode(String value) {
		return this.des.Encode(value);
	}

	private String decode(String value) {
		return this.des.Decode(value);
	}
	/**
	 * 保存当前会话ID
	 */
	public void saveLoginSessionID(String sessionID) {
		putString("_session_id", sessionID);
	}
	public String getLoginSessionID() {
		return getString("_session_id");
	}
}
