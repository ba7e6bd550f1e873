package com.PelbeVan.print;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.PelbeVan.print.activity.LoginActivity;
import com.PelbeVan.print.util.MyDataSave;
import com.PelbeVan.standin.PrintServiceStandIn;

/**
 * Starts the stand-in print service on this machine, with fresh state, and points the app's server settings at it.
 */
public final class StandIn {
	private static final String STOP = "standin.stop";

	private StandIn() {
	}

	public static void start() throws Exception {
		// Tests of another graphics mode run in another Robolectric sandbox, with their own copy of the stand-in:
		// the running one, whichever sandbox started it, is stopped through a JVM-wide hook before this one starts.
		Object running = System.getProperties().get(STOP);
		if (running instanceof Runnable) {
			((Runnable) running).run();
		}
		PrintServiceStandIn.start();
		System.getProperties().put(STOP, (Runnable) PrintServiceStandIn::stop);
		MyDataSave settings = new MyDataSave(Screens.app());
		settings.saveBaseUrlHost("127.0.0.1:" + PrintServiceStandIn.httpsPort());
		settings.saveNewServerURL("http://127.0.0.1:" + PrintServiceStandIn.httpPort() + "/service");
		((com.mivonia.base.base.MyApplication) Screens.app()).getConfig()
				.saveServerURL("http://127.0.0.1:" + PrintServiceStandIn.httpPort() + "/service");
	}

	/** A seed user of the stand-in (13800138000 / 123456 is user 1001). */
	public static final String PHONE = "13800138000";
	public static final String PASSWORD = "123456";

	/** Logs in on the login screen as a user does and returns the screen it opens (the main screen). */
	public static <T extends Activity> T login(String phone, String password) throws Exception {
		LoginActivity login = Screens.start(new Intent(Screens.app(), LoginActivity.class));
		((EditText) login.findViewById(R.id.phone)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		if (!Screens.waitFor(login::isFinishing, 10000)) {
			throw new AssertionError("login did not finish");
		}
		return Screens.next(login);
	}
}
