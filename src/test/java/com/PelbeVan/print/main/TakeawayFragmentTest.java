package com.PelbeVan.print.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.Takeaway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TakeawayFragmentTest {

	@Test
	public void tabShowsBoundPlatformsTodaysTurnoverAndCloudPrinters() throws Exception {
		MainActivity main = Takeaway.openTab();
		// seed: user 1001 has one Meituan and one Eleme store, none on Ebai; today 36.50 + 48.00 (the cancelled order
		// does not count) in 2 orders; one cloud printer
		assertTrue(Screens.waitFor(() -> "2".equals(((TextView) Takeaway.tab(main).findViewById(R.id.dds)).getText().toString()), 10000));
		assertEquals("￥ 84.50", ((TextView) Takeaway.tab(main).findViewById(R.id.yye)).getText().toString());
		List<String> texts = Screens.texts(Takeaway.tab(main));
		assertTrue(texts.toString(), texts.contains("前台云打印机"));
		assertTrue(texts.contains("已绑定"));
		assertTrue(texts.contains("11:22:33:44:55:66:00:00"));
		assertEquals("1", Takeaway.badge(main, R.id.meituan));
		assertEquals("1", Takeaway.badge(main, R.id.elema));
		assertEquals(null, Takeaway.badge(main, R.id.baidu));
	}

	@Test
	public void unbindingACloudPrinterAsksFirstAndTheServerThenListsNone() throws Exception {
		MainActivity main = Takeaway.openTab();
		ListView printers = Takeaway.tab(main).findViewById(R.id.listView);
		printers.getAdapter().getView(0, null, printers).findViewById(R.id.unBinding).performClick();
		AlertDialog ask = (AlertDialog) Screens.dialog();
		assertTrue(ask.isShowing());
		// while the question is open, a reload of the tab arrives and lists the printer anew
		Takeaway.reshow(main);
		ListAdapter shown = printers.getAdapter();
		assertEquals(1, shown.getCount());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertTrue(Takeaway.toast("打印机已经解除绑定"));
		// the printer goes from the list at once (its id, 601, was compared as an Integer object with ==)
		assertEquals(0, shown.getCount());
		// the reload: the server has no printer left for the user
		assertTrue(Screens.waitFor(() -> printers.getAdapter() != shown, 10000));
		assertEquals(0, printers.getAdapter().getCount());
	}
}
