/*
 * Checks two parts of the remote layer: the file download link BaseCommDao builds, and how
 * HttpClientUtil.post decodes an answer without a Content-Type header. The link must be the server
 * URL followed by a query holding data, method and sign. Sign is MD5Util.code32 of the data
 * parameter joined with the config key, in UTF-8. The post test runs a JDK HttpServer and expects
 * the UTF-8 body back unchanged.
 */
package com.mivonia.base.remoteDao;

import android.net.Uri;

import com.PelbeVan.print.Screens;
import com.mivonia.base.base.MyApplication;
import com.mivonia.base.bean.FileOperation;
import com.mivonia.base.util.HttpClientUtil;
import com.mivonia.base.util.encryption.MD5Util;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseCommDaoTest {

	@Test
	public void aDownloadLinkWithoutSessionOrCipherIsSignedOverTheDataItCarries() {
		MyApplication application = (MyApplication) Screens.app();
		FileOperation file = new FileOperation();
		file.setLocalFilePath("/files/logo.png");
		// a DAO of the library's caller
		BaseCommDao dao = new BaseCommDao(application) {
			@Override
			public String resultDesc(String return_code) {
				return null;
			}
		};
		String link = dao.getFileDownloadURL(file);

		assertTrue(link, link.startsWith(application.getConfig().getServerURL() + "?"));
		// The link must not contain the word "null", so an absent session id or cipher value is
		// never written out as text.
		assertFalse(link, link.contains("null"));
		Uri uri = Uri.parse(link);
		String data = uri.getQueryParameter("data");
		assertTrue(data, data.contains("logo.png"));
		assertEquals("download.file", uri.getQueryParameter("method"));
		// The signature is recomputed from the link's own data parameter, so the sign has to cover
		// exactly the data the link carries.
		assertEquals(MD5Util.code32(data + application.getConfig().getKey(), "UTF-8"), uri.getQueryParameter("sign"));
	}

	@Test
	public void anAnswerThatNamesNoCharsetIsReadInTheCharsetAskedFor() throws Exception {
		byte[] body = "{\"success\": true, \"desc\": \"打印完成\"}".getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, which is read back through
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// a server whose answer has no Content-Type
		server.createContext("/service", exchange -> {
			// Only the status and exact length are sent, with no Content-Type, so the server gives
			// the client no charset.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String answer = HttpClientUtil.post("http://127.0.0.1:" + server.getAddress().getPort() + "/service",
					new ArrayList<NameValuePair>());
			// The Chinese text comes back equal only if the client decoded the bytes as UTF-8.
			assertEquals(new String(body, StandardCharsets.UTF_8), answer);
		} finally {
			// stop(0) in finally frees the port even when the assertion fails.
			server.stop(0);
		}
	}
}
