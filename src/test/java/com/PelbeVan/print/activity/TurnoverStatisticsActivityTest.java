/*
 * Tests the turnover screen opened from the takeaway tab's yyeLayout. It checks today's totals,
 * one row per day, a row tap opening that day's orders, and the swipe menu saving a day into the
 * RunningAccount ledger. open waits for the screen's data through Takeaway.loaded before any
 * check. day builds dates relative to now, so the tests hold on any run date.
 */
package com.PelbeVan.print.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.Takeaway;
import com.PelbeVan.print.bean.RunningAccount;
import com.PelbeVan.print.db.dao.RunningAccountDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TurnoverStatisticsActivityTest {

	private static TurnoverStatisticsActivity open() throws Exception {
		// Tapping yyeLayout on the takeaway tab starts this screen; Takeaway.loaded then waits for
		// its data.
		TurnoverStatisticsActivity turnover = Takeaway.tap(Takeaway.openTab(), R.id.yyeLayout);
		Takeaway.loaded(turnover);
		Screens.idle(100);
		return turnover;
	}

	/**
	 * Calendar.add rolls over month and year ends, e.g. 1 day ago on 1 March gives the last day of
	 * February. Locale.ROOT keeps the format's digits independent of the device locale.
	 */
	private static String day(int daysAgo) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(day.getTime());
	}

	@Test
	public void turnoverShowsTodayAndEachDay() throws Exception {
		TurnoverStatisticsActivity turnover = open();
		// The seeded takeaway data gives 84.50 across 2 orders today.
		assertEquals("￥ 84.50", ((TextView) turnover.findViewById(R.id.yye)).getText().toString());
		assertEquals("2", ((TextView) turnover.findViewById(R.id.dds)).getText().toString());
		List<String> rows = Screens.texts(turnover.findViewById(R.id.listView));
		// Each value is searched in the text of the whole list, so row layout and order do not
		// matter; rows for today, yesterday and two days back must all appear.
		for (String shown : new String[]{day(0), "84.50", day(1), "52.00", day(2), "25.00"}) {
			assertTrue(shown + " in " + rows, rows.toString().contains(shown));
		}
	}

	@Test
	public void aDaysRowOpensThatDaysOrders() throws Exception {
		TurnoverStatisticsActivity turnover = open();
		ListView days = turnover.findViewById(R.id.listView);
		// Position 1 is yesterday's row, the same day whose 52.00 the ledger test saves.
		days.performItemClick(days.getChildAt(1), 1, days.getItemIdAtPosition(1));
		OrderListActivity orders = Screens.next(turnover);
		Takeaway.loaded(orders);
		Screens.idle(100);
		assertTrue(Screens.texts(orders.findViewById(R.id.recyclerView)).contains("和平街 20 号"));
	}

	@Test
	public void swipingADayAndTappingItsButtonSavesItIntoTheLedger() throws Exception {
		TurnoverStatisticsActivity turnover = open();
		ListView days = turnover.findViewById(R.id.listView);
		ViewGroup row = (ViewGroup) days.getChildAt(1);
		swipeLeft(days, row);
		// the row's menu: the content is child 0, the buttons are in child 1
		View save = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
		save.performClick();
		assertTrue(Takeaway.toast("已同步到日历钱包"));
		// The ledger row is found by user 1001 and the day's midnight timestamp, "yyyy-MM-dd
		// 00:00:00".
		RunningAccount saved = new RunningAccountDao(Screens.app()).find(1001, day(1) + " 00:00:00");
		assertEquals(52.00, saved.getIncome(), 0.001);
	}

	/**
	 * Fakes a leftward drag through the row's vertical middle: down at 80% of the width, ten moves
	 * 40 px apart at 10 ms steps, then up 400 px left of the start at 120 ms. On a 1000 px wide
	 * list it runs from x=800 to x=400.
	 */
	private static void swipeLeft(ListView list, View row) {
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() * 0.8f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x - 40 * i, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
		// Lets the row's menu finish opening before its button is clicked.
		Screens.idle(500);
	}
}
