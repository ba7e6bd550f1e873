/*
 * Exercises BindingListActivity, reached from the takeaway tab. It covers three cases: adding a
 * store through the authorization web page, unbinding one by long press and confirmation, and
 * pressing the unbind button with no store chosen. The list starts with store 501; adding binds
 * 503, and after 503 is unbound the badge counts one store.
 */
package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.Takeaway;
import com.PelbeVan.print.base.WebViewActivity;
import com.PelbeVan.print.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindingListActivityTest {

	/**
	 * Idles the looper so the list has laid out its rows, then returns their texts; each call
	 * reads what is shown now, so callers can poll it.
	 */
	private static List<String> stores(BindingListActivity list) {
		Screens.idle(100);
		return Screens.texts(list.findViewById(R.id.listView));
	}

	@Test
	public void aMeituanStoreIsAddedThroughTheAuthorizationPageListedAndUnbound() throws Exception {
		MainActivity main = Takeaway.openTab();
		BindingListActivity list = Takeaway.tap(main, R.id.meituan);
		assertEquals("[门店ID: 501, 绑定时间: 2026-01-05 10:00:00]", stores(list).toString());

		// add: the authorization page binds the next free Meituan store and calls app.onSuccess()
		list.findViewById(R.id.addBinding).performClick();
		// The add button starts the authorization page for a result; the test starts that intent
		// itself and hands a result back afterwards.
		Intent asked = shadowOf(list).getNextStartedActivityForResult().intent;
		WebViewActivity page = Screens.start(asked);
		WebView web = page.findViewById(R.id.webView);
		// Waits until the web view has loaded a URL, since openPage works on what was loaded.
		assertTrue(Screens.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
		Takeaway.openPage(web);
		assertTrue(page.isFinishing());
		// The result comes back cancelled with no data, and the list is still expected to show
		// 503, so the refresh does not hinge on the result code.
		shadowOf(list).receiveResult(asked, android.app.Activity.RESULT_CANCELED, null);
		assertTrue(Screens.waitFor(() -> stores(list).contains("门店ID: 503"), 10000));
		// The new store joins the list next to 501 instead of replacing it.
		assertTrue(stores(list).contains("门店ID: 501"));

		// unbind 503: long-press, confirm, the platform's unbind page opens
		ListView rows = list.findViewById(R.id.listView);
		// Row 1 is store 503, after 501 in row 0.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1);
		((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming finishes the list and opens the unbind page.
		assertTrue(Screens.waitFor(list::isFinishing, 10000));
		com.mivonia.base.activity.WebViewActivity unbound = Screens.next(list);
		String text = Takeaway.openPage(unbound.findViewById(R.id.webView));
		assertTrue(text, text.contains("门店 503 已解除绑定"));

		Takeaway.reshow(main);
		// Only 501 stays bound, so the badge reads "1".
		assertEquals("1", Takeaway.badge(main, R.id.meituan));
	}

	@Test
	public void theUnbindButtonWithoutAChosenStoreAsksForOne() throws Exception {
		BindingListActivity list = Takeaway.tap(Takeaway.openTab(), R.id.meituan);
		// Keeps the dialog shown before the click, so the identity check below proves no new
		// dialog appeared.
		android.app.Dialog before = Screens.dialog();
		list.findViewById(R.id.unBinding).performClick();
		assertTrue(Takeaway.toast("请长按要解绑的门店"));
		// no unbind to confirm
		assertTrue(Screens.dialog() == before);
		assertFalse(list.isFinishing());
	}
}
