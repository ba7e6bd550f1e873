/*
 * Parses the bundled R.xml.config resource in a single pull-parser pass into plain fields, a list
 * of Server entries and a LanguageConfig, and exposes them through getters. Each server url and
 * standby address is decrypted with a DES built from debugKey when it is read, so debugKey must
 * come before them in the XML. Once the servers element closes, later start tags go only to the
 * startTag/endTag hooks that subclasses override. A chosen server URL is stored DES-encrypted in
 * the "debug" SharedPreferences, and getServerURL prefers that stored value over the first parsed
 * server.
 */
package com.mivonia.base.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.mivonia.base.R;
import com.mivonia.base.bean.LanguageConfig;
import com.mivonia.base.bean.Server;
import com.mivonia.base.bean.Standby;
import com.mivonia.base.util.DES;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * config.xml解析工具类
 */
public class Config {

    //APP标识
    private String appType;
    //客户
    private String customer;
    //地址解密key
    private String debugKey;
    /**
     * Read from the XML and returned by getOutType; nothing else in this class uses it.
     */
    private String outType;
    //版本号
    private String version;
    //设备类型
    private String devicesType;
    //登录地址
    private String loginAction;
    //指引地址
    private String guideAction;
    //延迟启动时间
    private int startTime;
    //版本检测方法
    private String versionCheckMethod;
    //设备验证
    private String equipmentValidation;
    //加密类型
    private String encodeType;
    //加密key
    private String encodeKey;
    //地址，可能有备用地址，默认指定第一个，默认值由config指定，赋予用户自定义能力时会被SharedPreferences的值覆盖
    private List<Server> servers;
    //多语言配置对象
    private LanguageConfig languageConfig;



    protected Context context;
    private SharedPreferences preferences;
    /**
     * Fixed-key cipher used only for the SharedPreferences values, separate from the debugKey
     * cipher that urlDecode uses for the XML addresses.
     */
    private DES des = new DES("MSD!@#o0");

    public Config(Context context) {
        this.context = context;
        // Private "debug" preferences file that holds the encrypted Server_Context entry.
        preferences = context.getSharedPreferences("debug", Context.MODE_PRIVATE);
    }

    /**
     * 初始化XML解析
     */
    public void initXML(){
        // Parsing must come before getServerURL, which reads servers.get(0). Any exception from
        // either step, such as non-numeric startTime text, is printed and swallowed, so fields
        // stay filled only up to the point of failure.
        try {
            parser();
            getServerURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始解析
     * @throws Exception
     */
    private void parser() throws Exception{
        // 从资源文件获得一个解析器
        XmlResourceParser xmlPullParser = context.getResources().getXml(R.xml.config);

        // 触发第一个事件
        int eventType = xmlPullParser.getEventType();

        // 填充数据的时候不同的元素节点。
        Server server = null;
        // Null until a languageConfig start tag sets it to false; an enable tag is applied only
        // while it is non-null.
        Boolean languageDefEnable = null;//多语言配置
        // Current languageList entry; language, tabField and remark are stored only while it is
        // non-null.
        LanguageConfig.LanguageList language = null;
        // Standby being filled for the current server; it is attached to that server when standby
        // closes.
        Standby standby = null;
        // servers结束后，其余节点交给startTag/endTag处理
        boolean findServer = false;

        // 一直解析到文档结尾（END_DOCUMENT）
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // Once servers has closed, a tag with a built-in name such as appType is no
                    // longer read here and reaches only the subclass hook.
                    if(findServer){
                        startTag(xmlPullParser.getName(), xmlPullParser);
                    }else if("appType".equals(xmlPullParser.getName())){          // 查看节点名称
                        appType = xmlPullParser.nextText();
                    }else if("customer".equals(xmlPullParser.getName())){
                        customer = xmlPullParser.nextText();
                    }else if("outType".equals(xmlPullParser.getName())){
                        outType = xmlPullParser.nextText();
                    }else if("version".equals(xmlPullParser.getName())){
                        version = xmlPullParser.nextText();
                    }else if("devicesType".equals(xmlPullParser.getName())){
                        devicesType = xmlPullParser.nextText();
                    }else if("startTime".equals(xmlPullParser.getName())){
                        // A non-numeric value throws NumberFormatException, which ends the whole
                        // parse in initXML.
                        startTime=Integer.parseInt(xmlPullParser.nextText());
                    }else if("versionCheckMethod".equals(xmlPullParser.getName())){
                        versionCheckMethod = xmlPullParser.nextText();
                    }else if("loginAction".equals(xmlPullParser.getName())){
                        loginAction = xmlPullParser.nextText();
                    }else if("guideAction".equals(xmlPullParser.getName())){
                        guideAction = xmlPullParser.nextText();
                    }else if("debugKey".equals(xmlPullParser.getName())){
                        debugKey = xmlPullParser.nextText();
                    }else if("equipmentValidation".equals(xmlPullParser.getName())){
                        equipmentValidation = xmlPullParser.nextText();
                    }else if("encodeType".equals(xmlPullParser.getName())){
                        encodeType = xmlPullParser.nextText();
                    }else if("encodeKey".equals(xmlPullParser.getName())){
                        encodeKey = xmlPullParser.nextText();
                    }else if("servers".equals(xmlPullParser.getName())){
                        // A new list replaces any earlier one; entries are added only when each
                        // server end tag arrives.
                        servers = new ArrayList<>();
                    }
                    //多语言配置
                    else if("languageConfig".equals(xmlPullParser.getName())){
                        languageConfig= new LanguageConfig();
                        languageDefEnable=new Boolean(false);
                    }
                    else if("enable".equals(xmlPullParser.getName())){
                        if(languageDefEnable!=null){
                            // The parsed value is kept both in this local flag and in
                            // languageConfig.
                            languageDefEnable=Boolean.parseBoolean(xmlPullParser.nextText());
                            languageConfig.setEnable(languageDefEnable);
                        }
                    }
                    else if("defField".equals(xmlPullParser.getName())){
                        languageConfig.setDefField(xmlPullParser.nextText());
                    }
                    else if("defUploadField".equals(xmlPullParser.getName())){
                        languageConfig.setDefUploadField(xmlPullParser.nextText());
                    }
                    else if("tabName".equals(xmlPullParser.getName())){
                        languageConfig.setTabName(xmlPullParser.nextText());
                    }
                    else if("selectSql".equals(xmlPullParser.getName())){
                        languageConfig.setSelectSql(xmlPullParser.nextText());
                    }
                    else if("languageList".equals(xmlPullParser.getName())){
                        // Starts a new entry; it is added to languageConfig when the languageList
                        // end tag arrives.
                        language=new LanguageConfig.LanguageList();
                    }
                    else if("language".equals(xmlPullParser.getName())){
                        if(language!=null){
                            language.setLanguage(xmlPullParser.nextText());
                        }
                    }
                    else if("tabField".equals(xmlPullParser.getName())){
                        if(language!=null){
                            language.setTabField(xmlPullParser.nextText());
                        }
                    }
                    else if("remark".equals(xmlPullParser.getName())){
                        if(language!=null){
                            language.setRemark(xmlPullParser.nextText());
                        }
                    }else if("server".equals(xmlPullParser.getName())){
                        server = new Server();
                    }else if("name".equals(xmlPullParser.getName())){
                        // A name outside a server element is ignored.
                        if(server != null){
                            server.setName(xmlPullParser.nextText());
                        }
                    }else if("url".equals(xmlPullParser.getName())){
                        // The url text is encrypted; urlDecode returns "" when decryption fails,
                        // so the parse goes on with an empty URL.
                        server.setUrl(urlDecode(xmlPullParser.nextText()));
                    }else if("standby".equals(xmlPullParser.getName())){
                        standby = new Standby();
                    }else if("address".equals(xmlPullParser.getName())){
                        // Each address tag adds one decrypted address to the current standby.
                        standby.addAddress(urlDecode(xmlPullParser.nextText()));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Unlike start tags, end tags go to the hook and then through the built-in
                    // checks below as well.
                    if(findServer){
                        endTag(xmlPullParser.getName());
                    }
                    if("enable".equals(xmlPullParser.getName())){
                        if(languageDefEnable!=null){
                            languageDefEnable=null;
                        }
                    }
                    else if("languageList".equals(xmlPullParser.getName())){
                        // Each closed languageList block adds exactly one entry, then clears the
                        // slot for the next block.
                        languageConfig.addLanguage(language);
                        language=null;
                    }
                    else if("server".equals(xmlPullParser.getName())){
                        // A server is added only when its element closes, so the list never holds
                        // a half-filled entry.
                        servers.add(server);
                        server=null;
                    }else if("standby".equals(xmlPullParser.getName())){
                        // Attaches the finished standby to the server element that encloses it.
                        server.setStandby(standby);
                        standby=null;
                    }else if("servers".equals(xmlPullParser.getName())){
                        findServer = true;
                    }
                    break;
            }
            // After nextText the parser already sits on that element's END_TAG, so this next()
            // steps past it. The END_TAG case therefore sees only elements whose text was not
            // read, such as container tags.
            eventType = xmlPullParser.next();
        }
    }

    //region getter
    public String getAppType() {
        return appType;
    }

    public String getCustomer() {
        return customer;
    }

    /**
     * Returns debugKey, the key that urlDecode uses to decrypt the XML addresses.
     */
    public String getKey() {
        return debugKey;
    }

    public String getLoginAction() {
        return loginAction;
    }

    public String getGuideAction() {
        return guideAction;
    }

    public String getOutType() {
        return outType;
    }

    public String getVersion() {
        return version;
    }

    public int getStartTime() {
        return startTime;
    }

    public String getEquipmentValidation() {
        return equipmentValidation;
    }

    public String getDevicesType() {
        return devicesType;
    }

    public String getEncodeType() {
        return encodeType;
    }

    public String getEncodeKey() {
        return encodeKey;
    }

    public String getVersionCheckMethod() { return versionCheckMethod; }

    public LanguageConfig getLanguageConfig() {
        return languageConfig;
    }

    //endregion


    //region key加密工具

    /**
     * 地址解密
     */
    private String urlDecode(String encoded){
        try {
            // A DES is built from whatever debugKey holds at the time of the call; if debugKey has
            // not been parsed yet, that is null.
            DES des = new DES(debugKey);
            return des.Decode(encoded);
        } catch (Exception e) {
            // On failure the error is logged and a long toast is shown, then "" is returned so
            // parsing continues.
            Log.e("config", "servers --> server --> url --> 解密失败 " + e.getMessage());
            MyToast.showToastLong(context,"URL 错误");
        }
        return "";
    }
    //endregion

    //region servers

    /**
     * 获取地址
     * @return 返回所以地址
     */
    public List<Server> getServers() {
        return servers;
    }

    /**
     * 保存地址
     */
    public void saveServerURL(String url){
        // The URL is encrypted with the fixed-key DES and written under Server_Context; it then
        // takes precedence in getServerURL.
        putString("Server_Context", url);
    }

    public String getSaveServerURL(){
        // Returns null when nothing has been saved, with no fallback to the parsed list.
        return getString("Server_Context",null);
    }
    /**
     * 获取保存的URL，没有则获取使用第一个URL
     */
    public String getServerURL(){
        // The saved value wins when present. For example, with no Server_Context entry and servers
        // [A, B], the result is A's url; after saveServerURL(B's url) it is B's url.
        return getString("Server_Context", servers.get(0).getUrl());
    }
    //endregion

    //region getter & setter

    /**
     * 加密设置
     * @param key 键
     * @param value 值
     */
    private void putString(String key, String value) {
        // commit writes synchronously, so a getString right after this call sees the new value.
        preferences.edit().putString(key, privateEncode(value)).commit();
    }

    private String getString(String key) {
        return getString(key, null);
    }

    private String getString(String key, String defaultValue) {
        // A stored value is decrypted before it is returned; the default value is returned as
        // given, without decryption.
        String encoded = preferences.getString(key, null);
        if (encoded != null) {
            return privateDecode(encoded);
        }
        return defaultValue;
    }

    private String privateEncode(String string) {
        return des.Encode(string);
    }

    private String privateDecode(String encoded) {
        return des.Decode(encoded);
    }
    //endregion

    /**
     * 供子类处理servers之后的节点
     */
    public void endTag(String name) { }
    /**
     * Called only for tags after the servers element. Because the parser is passed in, an override
     * can call nextText to read the element's text.
     */
    public void startTag(String name, XmlResourceParser parser) { }

    @Override
    public String toString() {
        // The text includes both keys as well as the context and preferences objects.
        return "Config{" +
                "appType='" + appType + '\'' +
                ", customer='" + customer + '\'' +
                ", debugKey='" + debugKey + '\'' +
                ", outType='" + outType + '\'' +
                ", version='" + version + '\'' +
                ", devicesType='" + devicesType + '\'' +
                ", loginAction='" + loginAction + '\'' +
                ", guideAction='" + guideAction + '\'' +
                ", startTime=" + startTime +
                ", versionCheckMethod='" + versionCheckMethod + '\'' +
                ", equipmentValidation='" + equipmentValidation + '\'' +
                ", encodeType='" + encodeType + '\'' +
                ", encodeKey='" + encodeKey + '\'' +
                ", servers=" + servers +
                ", languageConfig=" + languageConfig +
                ", context=" + context +
                ", preferences=" + preferences +
                ", des=" + des +
                '}';
    }
}
