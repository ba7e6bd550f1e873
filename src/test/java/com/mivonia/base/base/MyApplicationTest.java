/*
 * Checks the application object Robolectric creates from the manifest. Its DataSave must store the
 * login session id in shared preferences as something other than the plain text, yet still read it
 * back. Its Config must report the servers and actions of res/xml/config.xml. A URL saved with
 * saveServerURL must win over the XML, even for a Config parsed again. Each test looks up the
 * application itself instead of keeping it in a field.
 */
package com.mivonia.base.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

import android.content.SharedPreferences;

import com.mivonia.base.bean.Server;
import com.mivonia.base.util.DataSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * MyApplication as the manifest creates it (com.PelbeVan.print.base.Application): DataSave and
 * Config built from res/xml/config.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void dataSaveKeepsTheSessionIdEncrypted() {
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        DataSave dataSave = application.getDataSave();
        assertNotNull(dataSave);

        application.saveLoginSessionID("session-4711");

        // Reading back through the same application shows the round trip. The next line shows that
        // the value lives in preferences, not only in memory.
        assertEquals("session-4711", application.getLoginSessionID());
        // a new DataSave over the same preferences reads it back
        assertEquals("session-4711", new DataSave(application).getLoginSessionID());
        // stored DES-encoded, not as plain text
        SharedPreferences preferences = application.getPreferences();
        // "_session_id" is the key the value is stored under. The null default makes a missing key
        // fail assertNotNull.
        String stored = preferences.getString("_session_id", null);
        assertNotNull(stored);
        // This only shows the stored form differs from the plain value; it does not check the
        // cipher text itself.
        assertNotEquals("session-4711", stored);
    }

    @Test
    public void configGivesTheServerUrlOfConfigXml() {
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        Config config = application.getConfig();

        List<Server> servers = config.getServers();
        // config.xml lists two servers. The first, "local", is also what getServerURL returns when
        // nothing has been saved.
        assertEquals(2, servers.size());
        assertEquals("local", servers.get(0).getName());
        assertEquals("http://127.0.0.1:18080/service", servers.get(0).getUrl());
        assertEquals("http://127.0.0.1:18080/service", config.getServerURL());
        assertEquals("com.PelbeVan.print.LOGIN", config.getLoginAction());
        assertEquals("findMaxVersion", config.getVersionCheckMethod());
    }

    @Test
    public void savedServerUrlOverridesConfigXml() {
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        Config config = application.getConfig();

        // Port 18081 differs from the 18080 in config.xml, so the override is visible.
        config.saveServerURL("http://127.0.0.1:18081/service");

        assertEquals("http://127.0.0.1:18081/service", config.getServerURL());
        // a Config read again from config.xml keeps the saved choice
        Config again = new Config(application);
        // The new Config parses config.xml again with initXML and still reports 18081, so the
        // saved choice is kept outside the XML.
        again.initXML();
        assertEquals("http://127.0.0.1:18081/service", again.getServerURL());
    }
}
