/*
 * Persists app settings and cached data as strings, through the inherited putString and getString
 * plus a second preferences file named imageData. Objects and lists are stored as JSON via the
 * inherited gson and parsed back on read, while booleans and integers are stored as text and
 * parsed back against a default. Each getter reads the same key its setter writes, so a key must
 * not change on one side only. The imageData file holds image, source material, text history,
 * Wi-Fi and alias data, and its writes use commit, which blocks until the value is written.
 */
package com.PelbeVan.print.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.PelbeVan.print.Urls;
import com.PelbeVan.print.bean.AdvertisementVO;
import com.PelbeVan.print.bean.Devices;
import com.PelbeVan.print.bean.MyImages;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.PureText;
import com.PelbeVan.print.bean.SourceMaterial;
import com.PelbeVan.print.bean.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivonia.base.util.DataSave;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyDataSave extends DataSave{
	private Context context;
	/**
	 * Separate from the base class store; keys written through this field are read back only
	 * through this field, not through getString.
	 */
	private SharedPreferences shared;
	
	public MyDataSave(Context context) {
		super(context);
		this.context = context;
		this.shared = context.getSharedPreferences("imageData", Context.MODE_PRIVATE);
	}
	
	
	
	
//########################## 蓝牙配对设备信息 ##################################################################################	
	/**
	 * 保存蓝牙配对的设备信息
	 * @param mac
	 */
	public void saveBluetoothDevice(String mac){
		putString("this_Bluetooth_device", mac);
	}
	/**
	 * 获取蓝牙配对的设备信息
	 * @return
	 */
	public String getBluetoothDevice(){
		return getString("this_Bluetooth_device");
	}
	
//################################ 保存用户信息 ####################################################################################	
	/**
	 * 保存用户信息
	 * @param info
	 */
	public void saveUserInfo(User info){
		// A null user is written as the empty string; Gson returns null when parsing an empty
		// string, so getUserInfo then gives null.
		if(info == null) {
			putString("user_info", "");
		} else {
			putString("user_info", gson.toJson(info));
		}
	}
	/**
	 * 保存是否转完提示
	 * @param cp
	 */
	public void saveConnectionPrompt(boolean cp){
		putString("ConnectionPrompt", cp + "");
	}
	/**
	 * 获取转完提示
	 * @return
	 */
	public boolean getConnectionPrompt(){
		// parseBoolean yields true only for the text true, in any letter case, so the false
		// default and any other stored text read as false.
		return Boolean.parseBoolean(getString("ConnectionPrompt", "false"));
	}

	/**
	 * 获取用户信息
	 * @return
	 */
	public User getUserInfo(){
		// Returns null only when getString yields null; any stored text, including the empty
		// string, goes through Gson.
		String infoStr = getString("user_info");
		if(infoStr != null){
			return gson.fromJson(infoStr, User.class);
		}
		return null;
	}
	/**
	 * 存储当前登录用户
	 * @param user
	 */
	public void setLoginUser(User user){
		if(user == null) {
			// Clearing here passes null, unlike saveUserInfo, which writes an empty string for the
			// same case.
			putString("login_user_info", null);
		} else {
			putString("login_user_info", gson.toJson(user));
		}
	}
	/**
	 * 获取当前登录用户
	 * @return
	 */
	public User getLoginUser(){
		String userJson = getString("login_user_info");
		if(userJson != null){
			return gson.fromJson(userJson, User.class);
		}
		return null;
	}
	/**
	 * 保存Logo路径
	 * @param path
	 */
	public void saveLogoPath(String path){
		putString("logo_path", path);
	}
	/**
	 * 获取用户设置的Logo
	 * @return
	 */
	public String getLogoPath(){
		return getString("logo_path");
	}

//################################## 保存图圈类容 #######################################################################################	
	/**
	 * 获取图圈的图片数据
	 * @return
	 */
	public List<MyImages> getCircleData(){
		// Returns null when nothing has been saved; an empty list saved earlier comes back as an
		// empty list.
		String jsonStr = shared.getString("Circle_image_Data", null);
		if(jsonStr != null){
			// The anonymous TypeToken subclass keeps the generic type, so Gson builds MyImages
			// elements instead of generic maps.
			return gson.fromJson(jsonStr, new TypeToken<List<MyImages>>() {}.getType());
		}
		return null;
	}
	/**
	 * 保存图片信息
	 * @param circleImages
	 */
	public void saveCircleData(List<MyImages> circleImages){
		String jsonStr = gson.toJson(circleImages);
		// commit writes synchronously on the calling thread; its success flag is not checked.
		shared.edit().putString("Circle_image_Data", jsonStr).commit();
	}
	
//###################################### 云端图片类容 ###################################################################################
	/**
	 * 获取云端图片素材
	 * @return
	 */
	public List<SourceMaterial> getCloudSourceMaterial(){
		String jsonStr = shared.getString("Cloud_Source_Material", null);
		if(jsonStr != null){
			return gson.fromJson(jsonStr, new TypeToken<List<SourceMaterial>>() {}.getType());
		}
		return null;
	}
	/**
	 * 保存云端图片素材
	 * @param imgCloud
	 */
	public void saveCloudSourceMaterial(List<SourceMaterial> imgCloud){
		String jsonStr = gson.toJson(imgCloud);
		shared.edit().putString("Cloud_Source_Material", jsonStr).commit();
	}
	
//##################################### 保存打印机信息 ##################################################################################
	/**
	 * 保存连接打印机链表
	 * @param printerList
	 */
	public void savePrinterLinkedList(List<PrintEntity> printerList){
		// A null or empty list is written as null instead of as [].
		if(printerList != null && printerList.size() > 0){
			// Only fields marked with @Expose are written, while getPrinterLinkedList parses with
			// the inherited gson, so fields without @Expose come back with their default values.
			GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
			Gson googleJson = builder.create();
			putString("Printer_Linked_List", googleJson.toJson(printerList));
		}else{
			putString("Printer_Linked_List", null);
		}
	}
	/**
	 * 获取连接打印机链表
	 * @return
	 */
	public List<PrintEntity> getPrinterLinkedList(){
		String jsonStr = getString("Printer_Linked_List");
		if(jsonStr != null){
			return gson.fromJson(jsonStr, new TypeToken<List<PrintEntity>>() {}.getType());
		}
		return null;
	}
	/**
	 * 保存历史打印机
	 * @param pehList
	 */
	public void savePrinterHistory(LinkedList<PrintEntity> pehList){
		// Same rule as the linked list: only @Expose fields are kept, and a null or empty history
		// is written as null.
		if(pehList != null && pehList.size() > 0){
			GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
			Gson googleJson = builder.create();
			putString("Printer_History_List", googleJson.toJson(pehList));
		}else{
			putString("Printer_History_List", null);
		}
	}
	/**
	 * 获取历史连接打印机
	 * @return
	 */
	public LinkedList<PrintEntity> getPrinterHistory(){
		String jsonStr = getString("Printer_History_List");
		if(jsonStr != null){
			// Parsed as a LinkedList so callers get the entries in the order in which the history
			// was saved.
			return gson.fromJson(jsonStr, new TypeToken<LinkedList<PrintEntity>>() {}.getType());
		}
		return null;
	}
	
//##################################### 文字打印广告信息 ##################################################################################
	/**
	 * 保存广告信息
	 * @param advertisementVO
	 */
	public void saveAdvertisement(AdvertisementVO advertisementVO){
		if(advertisementVO == null) {
			putString("Advertisement_VO", null);
		} else {
			putString("Advertisement_VO", gson.toJson(advertisementVO));
		}
	}
	/**
	 * 获取广告信息
	 * @return
	 */
	public AdvertisementVO getAdvertisement(){
		String jsonStr = getString("Advertisement_VO");
		if(jsonStr != null){
			return gson.fromJson(jsonStr, AdvertisementVO.class);
		}
		return null;
	}

//##################################### 文字打印历史记录 ###################################################################################
	/**
	 * 保存文字打印记录
	 * @param texts
	 */
	public void saveTextPrintHistory(LinkedList<PureText> texts){
		if(texts == null) {
			// Null removes the key, so getTextPrintHistory returns null; an empty list is kept as
			// [] and reads back as an empty list.
			shared.edit().remove("TextPrintHistory").commit();
		} else {
			shared.edit().putString("TextPrintHistory", gson.toJson(texts)).commit();
		}
	}
	/**
	 * 获取历史文字打印记录
	 * @return
	 */
	public LinkedList<PureText> getTextPrintHistory(){
		String jsonStr = shared.getString("TextPrintHistory", null);
		if(jsonStr != null){
			return gson.fromJson(jsonStr, new TypeToken<LinkedList<PureText>>() {}.getType());
		}
		return null;
	}
	/**
	 * 保存发送长度过长的提示
	 * @param b
	 */
	public void saveTextLengthTipsStatus(boolean b){
		 putString("_text_length_tips", String.valueOf(b));
	}
	/**
	 * 获取保存发送长度过长的提示状态
	 * @return
	 */
	public boolean getTextLengthTipsStatus(){
		// Defaults to false when nothing has been saved.
		return Boolean.parseBoolean(getString("_text_length_tips", "false"));
	}

////##################################### 打印日期 ###################################################################################
	/**
	 * 保存是否打印日期
	 * @param printDate
	 */
	public void savePrinterDate(boolean printDate){
		putString("_printer_date", String.valueOf(printDate));
	}
	/**
	 * 获取是否打印日期
	 * @return
	 */
	public boolean getPrinterDate(){
		return Boolean.parseBoolean(getString("_printer_date", "false"));
	}
//##################################### 存储小票打印机 ###################################################################################
	/**
	 * 存储小票打印机的下标
	 * @param i
	 */
	public void saveSmallTicketIndex(int i){
		putString("SmallTicketIndex", String.valueOf(i));
	}
	/**
	 * 获取小票打印机的下标
	 * @return
	 */
	public int getSmallTicketIndex(){
		// parseInt throws NumberFormatException if the stored text is not a whole number; 0 is
		// passed as the default text.
		return Integer.parseInt(getString("SmallTicketIndex", "0"));
	}
	/**
	 * 存储小票打印机打印份数
	 * @param i
	 */
	public void saveSmallTickePrinterCount(int i){
		putString("smallTickePrinterCount", String.valueOf(i));
	}
	/**
	 * 获取小票打印机打印份数，默认1
	 * @return
	 */
	public int getSmallTickePrinterCount(){
		// The default copy count is 1, passed as text and parsed the same way as the index.
		return Integer.parseInt(getString("smallTickePrinterCount", "1"));
	}
	
//##################################### 存储通知别名 ###################################################################################	
	/**
	 * 存储别名
	 * @param alias 别名
	 */
	public void saveJpushAlias(String alias){
		putString("Jpush_Alias", alias);
	}
	/**
	 * 获取别名
	 * @return
	 */
	public String getJpushAlias(){
		// The empty string is the default alias text.
		return getString("Jpush_Alias", "");
	}

//##################################### 存储意见反馈问题 ###################################################################################	
	public void saveQuestionID(String questionID){
		putString("_question_id", questionID);
	}
	public String getQuestionID(){
		return getString("_question_id");
	}
	
//##################################### 数据存储初始化 ###################################################################################	
	/**
	 * 初始化消除数据
	 */
	public void appInitResetData() {
		// Resets five flags to their first-run values: connection prompt, text length tips, order
		// printing and root all false, and new settings tips true. Other stored data, such as
		// users, printers and Wi-Fi entries, is left as it is.
		saveConnectionPrompt(false);  
		saveTextLengthTipsStatus(false);
		saveOrderPrinterSupport(false);
		saveNewSettingsTips(true);
		saveRootSuper(false);
	}
//##################################### 激活未绑定提示状态 #####################################	
	/**
	 * 获取激活未绑定是否显示
	 * @return
	 */
	public String getActivationNotBinding() {
		return getString("ActivationNotBinding");
	}
	/**
	 * 保存激活未绑定是否显示
	 * @param str
	 */
	public void saveActivationNotBinding(String str) {
		putString("ActivationNotBinding", str);
	}

//##################################### 自定义服务器地址 ###############################################################################
	/**
	 * 存储自定义服务器地址
	 * @param str
	 */
	public void saveNewServerURL(String str){
		// Stored under its own key, separate from the _Base_URL key used by saveBaseUrlHost.
		putString("new_server_URL", str);
	}
	/**
	 * 获取自定义服务器地址
	 * @param str 默认地址
	 */
	public String getNewServerURL(String str){
		// The argument is passed as the default for an unsaved address.
		return getString("new_server_URL", str);
	}
	
//##################################### 配网保存账号密码 ###############################################################################
	/**
	 * 保存账号密码
	 * @param wifi
	 * @param password
	 */
	public void saveWifiAndPassword(String wifi, String password) {
		// Read, change, write: the stored map starts as the empty object {}, the entry for this
		// network name is added or replaced, and the whole map is written back. Two saves for the
		// same name keep only the later password.
		String mapStr = shared.getString("WifiAndPassowrd", "{}");
		Map<String, String> map = gson.fromJson(mapStr, new TypeToken<Map<String, String>>(){}.getType());
		map.put(wifi, password);
		shared.edit().putString("WifiAndPassowrd", gson.toJson(map)).commit();
	}
	/**
	 * 获取账号密码
	 * @param wifi
	 * @return
	 */
	public String getWifiPassword(String wifi) {
		String mapStr = shared.getString("WifiAndPassowrd", "{}");
		Map<String, String> map = gson.fromJson(mapStr, new TypeToken<Map<String, String>>(){}.getType());
		// Returns null for a network name that was never saved.
		return map.get(wifi);
	}
	/**
	 * 返回存储wifi和密码的集合
	 */
	public Map<String, String> getWifiMap() {
		String mapStr = shared.getString("WifiAndPassowrd", "{}");
		// Each call parses a fresh map, so changing the returned map does not change what is
		// stored.
		return gson.fromJson(mapStr, new TypeToken<Map<String, String>>(){}.getType());
	}
	
	
//##################################### 保存是否支持蓝牙 ###############################################################################
	/**
	 * 保存设备蓝牙状态
	 * @param b
	 * 蓝牙状态，支持true
	 */
	public void saveBluetoothIsSupport(boolean b){
		putString("BluetoothIsSupport", b + "");
	}
	public boolean getBluetoothIsSupport(){
		return Boolean.parseBoolean(getString("BluetoothIsSupport", "false"));
	}
	/**
	 * 保存root状态
	 * @param b
	 * 可进行root权限操作：true 不需要的：false
	 */
	public void saveRootSuper(boolean b){
		// The root flag has its own key, so it is independent of the Bluetooth support flag saved
		// above.
		putString("BluetoothIsSupport_root", b + "");
	}
	public boolean getRootSuper(){
		return Boolean.parseBoolean(getString("BluetoothIsSupport_root", "false"));
	}
//##################################### 保存是否支持接单打印 ###############################################################################
	/**
	 * 保存是否支持接单打印
	 * @param b
	 * 是否支持接单打印，支持true
	 */
	public void saveOrderPrinterSupport(boolean b){
		putString("OrderPrinterSupport", b + "");
	}
	/**
	 * 获取是否支持接单打印
	 * @return
	 */
	public boolean getOrderPrinterSupport(){
		return Boolean.parseBoolean(getString("OrderPrinterSupport", "false"));
	}
//##################################### 打印机别名 ###############################################################################	
	/**
	 * 保存打印机别名
	 * @param macAddress
	 * @param alias
	 */
	public void savePrinterAlias(String macAddress, String alias){
		// Gson builds a mutable map, so the new alias can be added and the whole map, including
		// earlier aliases, written back; an existing alias for the same address is replaced.
		Map<String, String> map = getPrinterAliasList();
		map.put(macAddress, alias);
		shared.edit().putString("PrinterAlias", gson.toJson(map)).commit();
	}
	/**
	 * 获取打印机别名map
	 * @return
	 */
	public Map<String, String> getPrinterAliasList(){
		String mapStr = shared.getString("PrinterAlias", "{}");
		return gson.fromJson(mapStr, new TypeToken<Map<String, String>>(){}.getType());
	}
	/**
	 * 获取对应蓝牙的别名
	 * @param mac
	 * @return
	 */
	public String getPrinterAlias(String mac){
		Map<String, String> map = getPrinterAliasList();
		// Null when no alias was saved for this address.
		return map.get(mac);
	}
//##################################### 消息弹窗提示 ###############################################################################	
	/**
	 * 保存是否显示消息弹窗
	 * @param show
	 */
	public void saveNewSettingsTips(boolean show){
		putString("NewSettingsTips", String.valueOf(show));
	}
	/**
	 * 是否显示消息弹窗
	 * @return
	 */	
	public boolean getNewSettingsTips(){
		// Unlike the other flags, this one defaults to true, the same value appInitResetData
		// writes.
		return Boolean.parseBoolean(getString("NewSettingsTips", "true"));
	}
	
//##################################### 播报开关 ###############################################################################	
	/**
	 * 保存设备信息
	 */
	public void saveDevices(Devices devices){
		// Stored under the key _PlayOrderHint; the whole Devices object is replaced on each save.
		putString("_PlayOrderHint", gson.toJson(devices));
	}
	/**
	 * 获取设备信息
	 */
	public Devices getDevices(){
		// With nothing stored, the {} default parses to a Devices object with no fields set, so
		// this does not return null in that case.
		String str = getString("_PlayOrderHint", "{}");
		return gson.fromJson(str, Devices.class);
	}
//##################################### 自定义服务器地址 ###############################################################################
	/**
	 * 获取服务器地址
	 */
	public String getBaseUrlHost(){
		// Falls back to Urls.baseUrl_2_1_17 when no host has been saved.
		return getString("_Base_URL", Urls.baseUrl_2_1_17);
	}
	public void saveBaseUrlHost(String str) {
		putString("_Base_URL", str);
		// After persisting, the host is pushed to Urls so the running app uses it without waiting
		// for getBaseUrlHost to be read again.
		Urls.setBaseUrlHost(str);
	}
}
