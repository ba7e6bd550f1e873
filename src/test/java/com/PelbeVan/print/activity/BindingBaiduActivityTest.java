/*
 * Drives the takeaway tab through binding a store by its ID in BindingBaiduActivity and unbinding
 * it again from BindingListActivity, checking the web page each step opens and the tab's badge.
 * The same button opens the bind form while no store is bound and the store list once one is.
 */
package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.Takeaway;
import com.PelbeVan.print.base.WebViewActivity;
import com.PelbeVan.print.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindingBaiduActivityTest {

	@Test
	public void anEbaiStoreIsBoundByItsIdAndUnbound() throws Exception {
		MainActivity main = Takeaway.openTab();
		BindingBaiduActivity bind = Takeaway.tap(main, R.id.baidu);
		((EditText) bind.findViewById(R.id.storeId)).setText("506");
		bind.findViewById(R.id.submit).performClick();
		// Submitting finishes the bind form only after the request answers, so the test polls for
		// up to 10000 ms before it reads the next activity.
		assertTrue(Screens.waitFor(bind::isFinishing, 10000));
		WebViewActivity page = Screens.next(bind);
		WebView web = page.findViewById(R.id.webView);
		String text = Takeaway.openPage(web);
		assertTrue(text, text.contains("饿百二店"));
		// Loading the result page through openPage leaves the web screen finishing on its own.
		assertTrue(page.isFinishing());

		// reshow brings the main screen back so its badges are refreshed; with one store bound,
		// the same button now opens BindingListActivity.
		Takeaway.reshow(main);
		assertEquals("1", Takeaway.badge(main, R.id.baidu));
		BindingListActivity list = Takeaway.tap(main, R.id.baidu);
		// The list fills after the tap, so the looper is idled 100 ms before the rows are read.
		Screens.idle(100);
		assertTrue(Screens.texts(list.findViewById(R.id.listView)).contains("门店ID: 506"));

		ListView rows = list.findViewById(R.id.listView);
		// The listener is called directly on row 0, the only store; that long press picks the
		// store, and the dialog's positive button confirms the unbind.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.waitFor(list::isFinishing, 10000));
		// Unbinding opens the base module's WebViewActivity, a different class from the one the
		// bind step opened.
		com.mivonia.base.activity.WebViewActivity unbound = Screens.next(list);
		assertTrue(Takeaway.openPage(unbound.findViewById(R.id.webView)).contains("门店 506 已解除绑定"));
		Takeaway.reshow(main);
		// With no store bound there is no badge text, so badge gives null.
		assertEquals(null, Takeaway.badge(main, R.id.baidu));
	}
}
