/*
 * Drives the order list screen reached from the takeaway tab and checks the per-status tab counts
 * and the rows its RecyclerView shows. Every test opens the list through openList, which waits for
 * the first load before anything is read. pickDay then changes the day through the menu's date
 * picker and waits again, so tab texts and rows are read only after that day's data has arrived.
 * The expected counts and addresses are the seeded orders of the logged-in account on today,
 * yesterday, two days ago and thirty days ago.
 */
package com.PelbeVan.print.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.Takeaway;
import com.PelbeVan.print.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

	private static OrderListActivity openList() throws Exception {
		MainActivity main = Takeaway.openTab();
		OrderListActivity list = Takeaway.tap(main, R.id.orderList);
		Takeaway.loaded(list);
		return list;
	}

	private static String tabs(OrderListActivity list) {
		TabLayout tabs = list.findViewById(R.id.tabLayout);
		// Joins the first three tab titles with spaces, so one assertEquals checks every count at
		// once, for example "进行中(1) 已取消/退单(1) 已完成(1)". A layout with fewer than three tabs makes
		// getTabAt return null here.
		return tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText();
	}

	private static List<String> rows(OrderListActivity list) {
		// Idles for a short while first, so a tab switch has re-bound the adapter before the
		// visible texts are collected.
		Screens.idle(100);
		return Screens.texts(list.findViewById(R.id.recyclerView));
	}

	private static void pickDay(OrderListActivity list, int daysAgo) throws Exception {
		shadowOf(list).clickMenuItem(R.id.action_day);
		DatePickerDialog picker = (DatePickerDialog) Screens.dialog();
		// The date is taken from the current clock, so daysAgo 1 is yesterday whenever the test
		// runs. Calendar.add rolls the month and year over, so 30 days before the 5th of a month
		// lands in the month before.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the reload that the positive button starts; without it tabs() could still read
		// the previous day's counts.
		Takeaway.loaded(list);
	}

	@Test
	public void todaysOrdersAreCountedAndListedByTab() throws Exception {
		OrderListActivity list = openList();
		// opened from the takeaway tab on 已完成; user 1001's orders of today: one of each status
		assertEquals("进行中(1) 已取消/退单(1) 已完成(1)", tabs(list));
		List<String> done = rows(list);
		assertTrue(done.toString(), done.contains("解放路 12 号") && done.contains("已完成"));
		// An adapter count of 1 shows the 已完成 tab lists only its own order, not all three of the
		// day.
		assertEquals(1, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

		((TabLayout) list.findViewById(R.id.tabLayout)).getTabAt(0).select();
		List<String> going = rows(list);
		assertTrue(going.toString(), going.contains("人民路 88 号 3 楼") && going.contains("￥ 36.50"));
		assertFalse(going.contains("解放路 12 号"));
	}

	@Test
	public void aPickedDayShowsItsOrdersAndStatus7IsListedWhereItIsCounted() throws Exception {
		OrderListActivity list = openList();
		pickDay(list, 1);
		assertEquals("进行中(0) 已取消/退单(0) 已完成(1)", tabs(list));
		assertTrue(rows(list).contains("和平街 20 号"));

		// two days ago: one order in status 7 (pre-order confirmed), counted on 进行中 and listed there too
		pickDay(list, 2);
		assertEquals("进行中(1) 已取消/退单(0) 已完成(0)", tabs(list));
		((TabLayout) list.findViewById(R.id.tabLayout)).getTabAt(0).select();
		// rows is called twice, once for the failure message and once for the check, and each call
		// idles again.
		assertTrue(rows(list).toString(), rows(list).contains("新华路 7 号"));
	}

	@Test
	public void aDayWithoutOrdersShowsEmpty() throws Exception {
		OrderListActivity list = openList();
		pickDay(list, 30);
		assertEquals("进行中(0) 已取消/退单(0) 已完成(0)", tabs(list));
		assertEquals(0, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
		assertTrue(rows(list).isEmpty());
	}
}
