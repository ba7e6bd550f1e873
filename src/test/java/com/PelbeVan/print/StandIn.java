package com.PelbeVan.print;

import com.PelbeVan.print.util.MyDataSave;
import com.PelbeVan.standin.PrintServiceStandIn;

/**
 * Starts the stand-in print service on this machine, with fresh state, and points the app's server settings at it.
 */
public final class StandIn {
	private StandIn() {
	}

	public static void start() throws Exception {
		PrintServiceStandIn.stop();
		PrintServiceStandIn.start();
		MyDataSave settings = new MyDataSave(Screens.app());
		settings.saveBaseUrlHost("127.0.0.1:" + PrintServiceStandIn.httpsPort());
		settings.saveNewServerURL("http://127.0.0.1:" + PrintServiceStandIn.httpPort() + "/service");
	}
}
