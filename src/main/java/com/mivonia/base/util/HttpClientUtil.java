/*
 * Static helpers that send HTTP POST requests with Apache HttpClient and return the response body
 * decoded in the given charset. The Map form builds a multipart body through
 * CustomMultipartEntity, so a ProgressListener hears upload progress, and it shuts its client down
 * afterwards. The list forms send URL-encoded name/value pairs, and the two-argument one fixes the
 * charset to UTF-8. Each call creates its own client with the connect and socket timeouts defined
 * here.
 */
package com.mivonia.base.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Http通讯器
 */
public class HttpClientUtil {
	/** 请求超时 */
	public static final int CONNECTION_TIME_OUT = 15 * 1000;
	/** Socket连接超时 */
	public static final int SO_TIMEOUT = 30 * 1000;

    /**
     * Called by CustomMultipartEntity while the body is written: cumulative with the byte total,
     * then progress with the new whole percent, each time the percent rises.
     */
    public interface ProgressListener {

        void progress(int percent);//上传进度
        void cumulative(long transferred);//累计发送数据

    }
	/**
	 * <p>
	 * 执行Post（文件上传）
	 * </p>
	 * 
	 * @param params
	 *            传递的参数
	 */
	public static String post(String url, Map<String, Object> params,
			String charset,ProgressListener listener) throws Exception {
		// 设置超时的时间
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				CONNECTION_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(url);
		CustomMultipartEntity multipartEntity = new CustomMultipartEntity();
		multipartEntity.setProgressListener(listener);
		// A null or empty map sends a multipart body with no parts.
		if (params != null && !params.isEmpty()) {
			for (Entry<String, Object> entry : params.entrySet()) {
				Object valueObj = entry.getValue();
				// Null values are skipped, so that key is left out rather than sent empty.
				if (valueObj == null) {
					continue;
				} else if (valueObj instanceof File) {
					File value = (File) valueObj;
					// Checked before sending, so a missing file fails the whole call before any
					// connection is made.
					if (!value.exists()) {
						// 上传的文件不存在
						throw new FileNotFoundException("File Not Found");
					}
					FileBody fileBody = new FileBody(value);
					multipartEntity.addPart(entry.getKey(), fileBody);
				} else if (valueObj instanceof List) {
					// Each element of a List value is cast to File and added as its own part under
					// the same key.
					@SuppressWarnings("unchecked")
					List<File> files = (List<File>) valueObj;
					for (int i = 0; i < files.size(); i++) {
						FileBody fileBody = new FileBody(files.get(i));
						multipartEntity.addPart(entry.getKey(), fileBody);
					}
				} else if (valueObj instanceof String) {
					StringBody strBody = new StringBody(entry.getValue()
							.toString(), Charset.forName(charset));
					multipartEntity.addPart(entry.getKey(), strBody);
				}
			}
		}
		httpPost.setEntity(multipartEntity);
		try {
			HttpResponse httpResp = httpClient.execute(httpPost);
			return EntityUtils.toString(httpResp.getEntity(), charset);
		} catch (Exception e) {
			throw e;
		} finally {
			// Releases the client's connections whether the request returned or threw.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * <p>
	 * 执行post
	 * </p>
	 * 
	 * @param nameValuePairs
	 *            传递的参数
	 */
	public static String post(String url, List<NameValuePair> nameValuePairs,
			String charset) throws Exception {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				CONNECTION_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(url);
		String strResp = null;
		try {
			// Form-encodes the pairs in the given charset; for example, a value "a b" is sent as
			// a+b.
			UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(
					nameValuePairs, charset);
			httpPost.setEntity(uefEntity);
			HttpResponse httpResp = httpClient.execute(httpPost);
			strResp = EntityUtils.toString(httpResp.getEntity(), charset);
		} catch (Exception e) {
			throw e;
		}
		return strResp;
	}
	/**
	 * <p>
	 * 執行化post 默認用UTF-8
	 * </p>
	 * 
	 * @param nameValuePairs
	 *            传递的参数
	 */
	public static String post(String url, List<NameValuePair> nameValuePairs)
			throws Exception {
		return HttpClientUtil.post(url, nameValuePairs, "UTF-8");
	}
}
