/*
 * Opens orders from the takeaway order list and checks the detail screen: its fields, reprinting
 * over a connected Bluetooth printer or through a cloud printer, the cancellation slip, and the
 * real-phone action. Tab 0 gives order 260001, tab 1 the cancelled 260003 and tab 2 order 260002.
 * The tab 0 order offers the real phone and the tab 2 order does not. Cloud jobs are read back
 * from PrintServiceStandIn as hex and decoded as GBK text.
 */
package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.Takeaway;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.standin.PrintServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailedActivityTest {

	/** Takeaway tab → 订单列表 → the tab → the first order on it. */
	private static OrderDetailedActivity openOrder(MainActivity main, int tab) throws Exception {
		// loaded waits for the list's data before a tab is chosen.
		OrderListActivity list = Takeaway.tap(main, R.id.orderList);
		Takeaway.loaded(list);
		((TabLayout) list.findViewById(R.id.tabLayout)).getTabAt(tab).select();
		// Choosing a tab reloads the rows; the idle lets row 0 be laid out, which
		// findViewHolderForAdapterPosition needs.
		Screens.idle(100);
		RecyclerView rows = list.findViewById(R.id.recyclerView);
		rows.findViewHolderForAdapterPosition(0).itemView.performClick();
		OrderDetailedActivity detail = Screens.next(list);
		Takeaway.loaded(detail);
		return detail;
	}

	@Test
	public void detailShowsTheOrderWithItsProductsAndFees() throws Exception {
		OrderDetailedActivity detail = openOrder(Takeaway.openTab(), 0);
		Screens.idle(100);
		List<String> texts = Screens.texts(detail);
		// Each string must be a whole shown text, not part of one.
		for (String shown : new String[]{"#1", "260001", "演示美团店", "张先生", "170****1234", "人民路 88 号 3 楼", "少放辣",
				"宫保鸡丁", "米饭", "￥ 3.00", "￥ 1.00", "￥ 36.50"}) {
			assertTrue(shown + " in " + texts, texts.contains(shown));
		}
		assertEquals("美团外卖订单明细", detail.getTitle().toString());
	}

	@Test
	public void reprintByBluetoothSendsTheServersTicketToThePrinter() throws Exception {
		MainActivity main = Takeaway.openTab();
		// Connects a printer before the detail opens, so the Bluetooth reprint has somewhere to
		// send.
		Takeaway.connectPrinter(main);
		OrderDetailedActivity detail = openOrder(main, 2);
		detail.findViewById(R.id.printerBluetooth).performClick();
		assertTrue(Takeaway.printedText("订单号: 260002"));
		assertTrue(Takeaway.printedText("牛肉面"));
	}

	@Test
	public void reprintByBluetoothOfAnOrderOpenedFromANotification() throws Exception {
		MainActivity main = Takeaway.openTab();
		Takeaway.connectPrinter(main);
		// what the push receivers and the message list do: only the orderId is known
		OrderDetailedActivity.startActivity(Screens.app(), "260001");
		Intent opened = shadowOf(Screens.app()).getNextStartedActivity();
		OrderDetailedActivity detail = Screens.start(opened);
		Takeaway.loaded(detail);
		detail.findViewById(R.id.printerBluetooth).performClick();
		// The latest toast is the failure message, showing why nothing printed.
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), Takeaway.printedText("订单号: 260001"));
	}

	@Test
	public void reprintByCloudQueuesTheTicketForTheBoundCloudPrinter() throws Exception {
		OrderDetailedActivity detail = openOrder(Takeaway.openTab(), 0);
		detail.findViewById(R.id.printerWifi).performClick();
		assertTrue(Takeaway.toast("请求成功,请留意打印机"));
		// Cloud printer 601 must have exactly one job queued.
		List<String> jobs = PrintServiceStandIn.printJobData(601);
		assertEquals(1, jobs.size());
		// Job data is hex text; hexToBytes turns it into bytes, which are decoded as GBK.
		String ticket = new String(hexToBytes(jobs.get(0)), Charset.forName("GBK"));
		assertTrue(ticket, ticket.contains("订单号: 260001"));
	}

	@Test
	public void aCancelledOrderPrintsItsCancellationSlip() throws Exception {
		MainActivity main = Takeaway.openTab();
		Takeaway.connectPrinter(main);
		OrderDetailedActivity detail = openOrder(main, 1);
		detail.findViewById(R.id.printerBluetooth).performClick();
		assertTrue(Takeaway.printedText("订单已取消"));
		assertTrue(Takeaway.printedText("订单号: 260003"));
		assertTrue(Takeaway.printedText("鱼香肉丝"));
	}

	@Test
	public void theRealPhoneOfAMeituanOrderIsShownAfterConfirming() throws Exception {
		OrderDetailedActivity detail = openOrder(Takeaway.openTab(), 0);
		// Idles 600 ms so the action bar items exist before they are searched.
		Screens.idle(600);
		View showPhone = actionButton(detail, "Show phone");
		assertTrue(showPhone != null);
		showPhone.performClick();
		((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView phone = detail.findViewById(R.id.phone);
		assertTrue(Screens.waitFor(() -> phone.getText().toString().equals("真实号码: 17000001234"), 10000));
	}

	@Test
	public void anElemeOrderOffersNoRealPhone() throws Exception {
		OrderDetailedActivity detail = openOrder(Takeaway.openTab(), 2);
		Screens.idle(600);
		assertEquals("饿了么外卖订单明细", detail.getTitle().toString());
		assertEquals(null, actionButton(detail, "Show phone"));
	}

	/** The visible view of the screen showing the text (an action bar button or title), or null. */
	private static View actionButton(OrderDetailedActivity screen, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		// findViewsWithText collects each view in the window whose text contains the given text,
		// ignoring case, hidden ones included; only a shown one is returned.
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view.isShown()) {
				return view;
			}
		}
		return null;
	}

	private static byte[] hexToBytes(String hex) {
		// Spaces between pairs are dropped, then each two hex digits make one byte, so "0A FF"
		// gives 10 and (byte) 255, which is -1; a lone trailing digit is skipped by the division.
		hex = hex.replace(" ", "");
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
