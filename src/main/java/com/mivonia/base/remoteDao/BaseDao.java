/*
 * Base for all server access. Every call wraps its parameters in a RequestJson and may encrypt the
 * JSON with the configured type and key. It signs the payload with MD5 over the text plus the
 * configured key, then sends it with the method name, format, version, device type, encode flag
 * and login session id. The reply is parsed into ResultDesc, its data is decrypted when the reply
 * names an encoding, and its desc is replaced when the subclass's resultDesc gives text.
 * Exceptions raised while posting or parsing come back as a ResultDesc holding the exception and a
 * localized message.
 */
package com.mivonia.base.remoteDao;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivonia.base.R;
import com.mivonia.base.base.BaseActivity;
import com.mivonia.base.base.Config;
import com.mivonia.base.base.Log;
import com.mivonia.base.base.MyApplication;
import com.mivonia.base.bean.RequestJson;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.util.AESCode;
import com.mivonia.base.util.DES;
import com.mivonia.base.util.HttpClientUtil;
import com.mivonia.base.util.encryption.MD5Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过URL访问服务器,基础DAO
 */
public abstract class BaseDao {
    protected Context context;
    protected MyApplication application;
    protected Config config;
    protected String serv_url;
    protected String versionCode;
    /**
     * One Gson shared by all DAOs, used for request bodies and replies.
     */
    protected static Gson gson = new Gson();

    /**
     * The server URL is copied from Config once here, so later Config changes do not reach this
     * DAO; only setURL changes it. The application context must be a MyApplication or the cast
     * throws.
     */
    public BaseDao(Context context) {
        this.context = context;
        application = ((MyApplication) context.getApplicationContext());
        config = application.getConfig();
        this.serv_url = config.getServerURL();
        this.versionCode = String.valueOf(application.getSystemVersionCode());
    }

    /**
     * 取得JSONObject中指定字段的字符串值，出错时返回空字符串
     *
     * @param jsonobject 返回json
     * @param column     字段
     * @return 字段值
     */
    public String getJson(JSONObject jsonobject, String column) {
        // Defaults to an empty string. A missing column, a null object or any other exception is
        // swallowed and leaves that default.
        String result = "";
        try {
            result = jsonobject.getString(column);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 判断捕获到的错误返回提示类型
     *
     * @param e e
     * @return 错误提示
     */
    public String exceptionDesc(Exception e) {
        //捕获到的错误返回提示类型
        if (e instanceof HttpException) {
            return context.getString(R.string.networkFailure);
        } else if (e instanceof SocketTimeoutException) {
            // Order matters: SocketTimeoutException, ConnectTimeoutException and
            // UnknownHostException are all IOExceptions, so they must be tested before the
            // IOException branch to get their own messages.
            return context.getString(R.string.responseTimeout);
        } else if (e instanceof ConnectTimeoutException) {
            return context.getString(R.string.requestTimeout);
        } else if (e instanceof UnknownHostException) {
            return context.getString(R.string.unableToServer);
        } else if (e instanceof IOException) {
            return context.getString(R.string.networkError);
        } else if (e instanceof JSONException) {
            return context.getString(R.string.jsonError);
        } else if (e instanceof JsonSyntaxException) {
            return context.getString(R.string.jsonError);
        } else {
            // Any other exception, such as a NullPointerException, falls back to the generic
            // connection message.
            return context.getString(R.string.canNotGetConnected);
        }
    }

    /**
     * 根据方法名访问服务器上的数据
     *
     * @param method 方法名
     * @param object 传入json 字符串
     * @return 返回结果
     */
    public ResultDesc getRemoteData(String method, Object object) {
        // Posts to the current serv_url with no extra parameters.
        return getRemoteData(this.serv_url, method, object);
    }

    //根据地址和方法名访问服务器上的数据
    public ResultDesc getRemoteData(String httpurl, String submethod, Object object) {
        return getRemoteData(httpurl, submethod, object, null);
    }

    /**
     * 根据方法名访问服务器上的数据
     *
     * @param method  方法名
     * @param object  传入json 字符串
     * @param headers 附加的请求参数
     * @return 返回结果
     */
    public ResultDesc getRemoteData(String method, Object object, Map<String, String> headers) {
        return getRemoteData(serv_url, method, object, headers);
    }

    /**
     * 根据方法名访问服务器上的数据
     *
     * @param httpurl    请求的地址
     * @param submethod 方法名,格式为类名.方法名  例如app.login表示对app类的login方法进行调用
     * @param parameters 参数，类型(String|ArrayList<SqlParameter>|ParameterSql|RequestJson)
     * @param headers    附加的请求参数，封装键值对的map
     * @return 返回结果
     */
    public ResultDesc getRemoteData(String httpurl, String submethod, Object parameters, Map<String, String> headers) {
        // A RequestJson is sent as given. Anything else is serialized to a JSON string and stored
        // as its parameter, so the request nests that string inside its own JSON; for example, the
        // String abc becomes the parameter text "abc" with its quotes.
        RequestJson requestJSON;
        if (parameters instanceof RequestJson) {
            requestJSON = (RequestJson) parameters;
        } else {
            requestJSON = new RequestJson();
            requestJSON.setParameter(gson.toJson(parameters));
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String parStr = gson.toJson(requestJSON);

        String encodeType = config.getEncodeType();
        String encodeKey = config.getEncodeKey();
        // Encryption runs only when both the configured type and key pass BaseActivity.isNotEmpty.
        // The default SimpleEncryptionListener is created the first time it is needed, unless
        // setEncryptionListener supplied one.
        if (BaseActivity.isNotEmpty(encodeType, encodeKey)) {
           if (encryptionListener == null) {
                encryptionListener = new SimpleEncryptionListener();
           }
            String s = encryptionListener.onEncodeData(encodeType, encodeKey, parStr);
            // If the listener returns null, the plain JSON is sent and the encode field carries
            // null instead of the type.
            if (s != null) {
                parStr = s;
            } else {
                //加密失败
                encodeType = null;
            }
        }

        params.add(new BasicNameValuePair("data", parStr));
        // The signature is taken over the text actually sent, after any encryption.
        params.add(new BasicNameValuePair("sign", encryptionData(parStr)));
        params.add(new BasicNameValuePair("method", submethod));
        params.add(new BasicNameValuePair("format", config.getOutType()));
        params.add(new BasicNameValuePair("v", config.getVersion()));
        params.add(new BasicNameValuePair("devices", config.getDevicesType()));
        params.add(new BasicNameValuePair("encode", encodeType));
        //同步sessionid
        params.add(new BasicNameValuePair("sessionid", application.getLoginSessionID()));
        // Extra pairs are appended after the standard ones. The list allows repeated names, so an
        // extra named data adds a second data pair rather than replacing the first.
        if (headers != null && headers.size() > 0) {
            Set<Map.Entry<String, String>> set = headers.entrySet();
            for (Map.Entry<String, String> entry : set) {
                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        ResultDesc result;
        try {
            //通过HttpClientUtil来访问url
            String resStr = HttpClientUtil.post(httpurl, params);
            //将String转成Data
            result = gson.fromJson(resStr, ResultDesc.class);
            result.setResultJson(resStr);
            // Data is decrypted only for a successful reply that names an encoding, using the
            // reply's type with the configured key. If no listener was ever created the data stays
            // as received, and a failed decryption by SimpleEncryptionListener sets data to null.
            if (result.isSuccess() && result.getData() != null && result.getEncode() != null) {
                if (encryptionListener != null) {
                    String s = encryptionListener.onDecodeData(result.getEncode(), encodeKey, result.getData().toString());
                    result.setData(s);
                }
            }
            // Non-empty text from the subclass's resultDesc replaces the server's desc; null or
            // empty keeps it.
            String desc = resultDesc(result.getCode());
            if (desc != null && desc.length() > 0) {
                result.setDesc(desc);
            }
        } catch (Exception e) {
            // Callers get the exception itself in data and a localized message from exceptionDesc
            // in desc.
            result = new ResultDesc();
            result.setData(e);
            result.setDesc(exceptionDesc(e));
        }
        return result;
    }

    /**
     * 根据方法名访问服务器上的数据,上传文件等
     *
     * @param method     方法名
     * @param object     传入json 字符串
     * @param formValues 提交的标准表单形式的数据（字符串、文件）
     * @param listener   进度条
     * @return 返回结果
     */
    public ResultDesc getRemoteData(String method, Object object, Map<String, Object> formValues, HttpClientUtil.ProgressListener listener) {
        return getRemoteData(serv_url, method, object, formValues, listener);
    }

    /**
     * Same flow as the list-based post, but the standard fields are put into the caller's
     * formValues. That map must not be null and is changed in place, so caller entries named data,
     * sign or any other standard key are overwritten. It is posted as UTF-8 with the progress
     * listener.
     */
    public ResultDesc getRemoteData(String httpurl, String method, Object object, Map<String, Object> formValues, HttpClientUtil.ProgressListener listener) {
        RequestJson requestJSON;
        if (object instanceof RequestJson) {
            requestJSON = (RequestJson) object;
        } else {
            requestJSON = new RequestJson();
            requestJSON.setParameter(gson.toJson(object));
        }
        ResultDesc result;
        String parStr = gson.toJson(requestJSON);

        String encodeType = config.getEncodeType();
        String encodeKey = config.getEncodeKey();
        if (BaseActivity.isNotEmpty(encodeType, encodeKey)) {
            if (encryptionListener == null) {
                encryptionListener = new SimpleEncryptionListener();
            }
            String s = encryptionListener.onEncodeData(encodeType, encodeKey, parStr);
            if (s != null) {
                parStr = s;
            }else {
                encodeType = null;
            }
        }

        formValues.put("data", parStr);
        formValues.put("sign", encryptionData(parStr));
        formValues.put("method", method);
        formValues.put("format", config.getOutType());
        formValues.put("v", config.getVersion());
        formValues.put("devices", config.getDevicesType());
        formValues.put("encode", encodeType);
        //同步sessionid
        formValues.put("sessionid", application.getLoginSessionID());

        try {
            String resStr = HttpClientUtil.post(httpurl, formValues, "UTF-8", listener);
            //将String转成Data
            result = gson.fromJson(resStr, ResultDesc.class);
            result.setResultJson(resStr);
            if (result.isSuccess() && result.getData() != null && result.getEncode() != null) {
                if (encryptionListener != null) {
                    String s = encryptionListener.onDecodeData(result.getEncode(), encodeKey, result.getData().toString());
                    result.setData(s);
                }
            }
            String desc = resultDesc(result.getCode());
            if (desc != null && desc.length() > 0) {
                result.setDesc(desc);
            }
        } catch (Exception e) {
            result = new ResultDesc();
            result.setData(e);
            result.setDesc(exceptionDesc(e));
        }
        return result;
    }

    /**
     * 获取服务器上数据的URL字符串（用于在系统浏览器上打开）
     *
     * @param httpurl    请求的地址
     * @param method     方法名,格式为类名.方法名  例如app.login表示对app类的login方法进行调用
     * @param parameters 参数，类型(String|ArrayList<SqlParameter>|ParameterSql|RequestJson)
     * @param headers    附加的请求参数，封装键值对的map
     * @return String
     */
    public String getRequestURL(String httpurl, String method, Object parameters, Map<String, Object> headers) {
        // Builds a GET URL carrying the same fields and signature as a POST. A headers map passed
        // in by the caller is filled in place.
        RequestJson requestJSON;
        if (parameters instanceof RequestJson) {
            requestJSON = (RequestJson) parameters;
        } else {
            requestJSON = new RequestJson();
            requestJSON.setParameter(gson.toJson(parameters));
        }
        String parStr = gson.toJson(requestJSON);

        String encodeType = config.getEncodeType();
        String encodeKey = config.getEncodeKey();

        if (BaseActivity.isNotEmpty(encodeType, encodeKey)) {
            if (encryptionListener == null) {
                encryptionListener = new SimpleEncryptionListener();
            }
            String s = encryptionListener.onEncodeData(encodeType, encodeKey, parStr);
            if (s != null) {
                parStr = s;
            } else {
                encodeType = null;
            }
        }

        if (headers == null) {
            headers = new HashMap<>();
        }

        // 与POST一样对原始数据签名
        headers.put("sign", encryptionData(parStr));
        try {
            // Only data is URL-encoded, and only after signing, so the signature matches the
            // unencoded text; the other values are appended as they are. UTF-8 is always available
            // in Java, so the catch keeps raw text only in theory.
            parStr = URLEncoder.encode(parStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        headers.put("data", parStr);
        headers.put("method", method);
        headers.put("format", config.getOutType());
        headers.put("v", config.getVersion());
        headers.put("devices", config.getDevicesType());
        headers.put("encode", encodeType);
        //同步sessionid
        headers.put("sessionid", application.getLoginSessionID());
        StringBuffer result = new StringBuffer();
        result.append(httpurl).append("?");
        // Null values, such as encode when nothing was encrypted, are left out. Pairs follow the
        // map's iteration order, which is unspecified for the default HashMap, and a trailing & is
        // left after the last pair.
        if (headers != null && !headers.isEmpty()) {
            Set<Map.Entry<String, Object>> set = headers.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                Object value = entry.getValue();
                if (value == null) {
                    continue;
                }
                result.append(entry.getKey()).append("=").append(value.toString()).append("&");
            }
        }
        return result.toString();
    }

    //请求参数签名
    protected String encryptionData(String str) {
        // The configured key is appended to the payload before hashing, so the same payload under
        // a different key gives a different sign.
        String data = str + config.getKey();
        return MD5Util.code32(data, "UTF-8");
    }

    /**
     * 根据代码返回定义好的字符串,如果是全局的代码系列，自行在baseDAO里面定义，否则就是具体的子类定义
     *
     * @param code msg 内容
     * @return 返回描述
     */
    public abstract String resultDesc(String code);

    /**
     * 取得当前取数据的地址
     *
     * @return String
     */
    public String getURL() {
        return serv_url;
    }

    /**
     * 设置当前取数据的地址
     *
     * @param serv_url 改变当前取数据的地址
     */
    public void setURL(String serv_url) {
        // Changes the target of every later call that does not pass its own URL.
        this.serv_url = serv_url;
    }

    /**
     * 请求的内容进行加密解密的接口，返回的数据也进行解密
     */
    public interface EncryptionListener {
        /**
         * 对post项进行加密
         * @param type 加密类型 AES或DES
         * @param key 密钥
         * @param str 原文
         * @return 加密后的字符串
         */
        String onEncodeData(String type, String key, String str);

        /**
         * 对返回数据进行解密
         * @param type 加密类型 AES或DES
         * @param key 密钥
         * @param str 密文
         * @return 解密后的字符串
         */
        String onDecodeData(String type, String key, String str);
    }

    /**
     * Null until the first encryption or a call to setEncryptionListener; once set, it also
     * decrypts replies.
     */
    private EncryptionListener encryptionListener;

    public void setEncryptionListener(EncryptionListener encryptionListener) {
        this.encryptionListener = encryptionListener;
    }

    /**
     * Supports AES and DES by name, ignoring case. An unknown type, a null type or key, or any
     * exception returns null, which callers treat as encryption not applied or as null data.
     */
    public class SimpleEncryptionListener implements EncryptionListener {
        @Override
        public String onEncodeData(String type, String key, String str) {
            String s = null;
            if (type != null && key != null) {
                try {
                    if ("AES".equalsIgnoreCase(type)) {
                        s = AESCode.encode(str, key);
                    } else if ("DES".equalsIgnoreCase(type)) {
                        s = new DES(key).Encode(str);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("encode", "加密错误: " + e.getMessage());
                }
            }
            return s;
        }

        @Override
        public String onDecodeData(String type, String key, String str) {
            String s = null;
            if (type != null && key != null) {
                try {
                    if ("AES".equalsIgnoreCase(type)) {
                        s = AESCode.decode(str, key);
                    } else if ("DES".equalsIgnoreCase(type)) {
                        s = new DES(key).Decode(str);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("encode", "解密错误: " + e.getMessage());
                }
            }
            return s;
        }
    }
}
