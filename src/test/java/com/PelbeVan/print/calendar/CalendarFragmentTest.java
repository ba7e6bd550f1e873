/*
 * Tests the wallet tab (menu9), which shows income and expenditure from RunningAccount rows for a
 * chosen day, week or month. ledger writes rows straight through RunningAccountDao, and the screen
 * must read them back on each selection. tab switches the TabLayout between day (0), week (1) and
 * month (2). pick selects an item of a horizontal RecyclerView: month1 holds years, month2 months,
 * day1 months and day2 days. Dates come from the run date, so branches cover a run on the 1st or
 * in January.
 */
package com.PelbeVan.print.calendar;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.Tabs;
import com.PelbeVan.print.bean.RunningAccount;
import com.PelbeVan.print.db.dao.RunningAccountDao;
import com.PelbeVan.print.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

	/**
	 * Formats only the date part, so the time of day a Calendar carries does not matter.
	 */
	private static String day(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(calendar.getTime());
	}

	/** A ledger day of user 1001, as the turnover screen saves it. */
	private static void ledger(Calendar calendar, double income, double expenditure) {
		// Each row belongs to user 1001 and is stored with a midnight timestamp.
		RunningAccount account = new RunningAccount(1001, income, expenditure);
		account.setDate(day(calendar) + " 00:00:00");
		new RunningAccountDao(Screens.app()).insert(account);
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * The TabLayout's first child is its strip of tab views; clicking the child at a position
	 * switches the tab.
	 */
	private static void tab(MainActivity main, int position) {
		TabLayout tabs = main.findViewById(R.id.tabLayout);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
		Screens.idle(300);
	}

	/** Taps the item of the horizontal list (scrolled into view first). */
	private static void pick(MainActivity main, int listId, int position) {
		// Scrolls first, then measures at 1080 px wide and at most 300 px tall and lays out, so
		// findViewHolderForAdapterPosition finds a holder for that position instead of null.
		RecyclerView list = main.findViewById(listId);
		list.scrollToPosition(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		Screens.idle(100);
	}

	@Test
	public void theWalletShowsTheLedgerOfTheDayWeekAndMonthChosen() throws Exception {
		Calendar today = Calendar.getInstance();
		Calendar lastMonthFirst = Calendar.getInstance();
		// The day is set to 1 before going back a month, e.g. 31 March becomes 1 March and then 1
		// February.
		lastMonthFirst.set(Calendar.DAY_OF_MONTH, 1);
		lastMonthFirst.add(Calendar.MONTH, -1);
		Calendar lastMonthEnd = (Calendar) lastMonthFirst.clone();
		// getActualMaximum gives that month's length, e.g. 28 for a February outside a leap year.
		lastMonthEnd.set(Calendar.DAY_OF_MONTH, lastMonthEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
		Calendar thisMonthFirst = Calendar.getInstance();
		thisMonthFirst.set(Calendar.DAY_OF_MONTH, 1);
		// Today's row stands alone for the day view; last month's two rows add up to 30.00 and
		// 3.00.
		ledger(today, 84.50, 12.00);
		ledger(lastMonthFirst, 10.00, 1.00);
		ledger(lastMonthEnd, 20.00, 2.00);

		MainActivity main = Tabs.open(R.id.menu9);
		// the day tab opens on today, with a day list as long as this month
		assertEquals("收入: 84.50", text(main, R.id.income));
		assertEquals("支出: 12.00", text(main, R.id.expenditure));
		assertTrue(Screens.texts(main.findViewById(R.id.listView)).get(0).startsWith(day(today)));
		// The day list has one item per day of the current month, e.g. 30 in April.
		assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH),
				((RecyclerView) main.findViewById(R.id.day2)).getAdapter().getItemCount());

		// month tab: last month is its first to its last day; the 1st of this month is not in it
		if (thisMonthFirst.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH)) {
			ledger(thisMonthFirst, 40.00, 4.00);
		}
		tab(main, 2);
		// In January, last month falls in the previous year, which sits at position 4 of month1
		// (position 0 is five years back, as used below), so the year is picked first.
		if (lastMonthFirst.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
			pick(main, R.id.month1, 4);
		}
		// month2's positions follow Calendar.MONTH, which counts from zero, e.g. March is 2.
		pick(main, R.id.month2, lastMonthFirst.get(Calendar.MONTH));
		// 10.00 + 20.00 and 1.00 + 2.00; neither today's row nor this month's 1st is counted.
		assertEquals("收入: 30.00", text(main, R.id.income));
		assertEquals("支出: 3.00", text(main, R.id.expenditure));
		List<String> rows = Screens.texts(main.findViewById(R.id.listView));
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith(day(lastMonthFirst)));
		assertTrue(rows.get(1), rows.get(1).startsWith(day(lastMonthEnd)));

		// week tab: this week of this month, with today in it
		tab(main, 1);
		rows = Screens.texts(main.findViewById(R.id.listView));
		assertTrue(rows.toString(), rows.toString().contains(day(today)));
		// Last month's 1st is at least 28 days before today, so it can never be in this week.
		assertFalse(rows.toString(), rows.toString().contains(day(lastMonthFirst)));

		// day tab, five years back: 31 January, then April keeps the last day it has (30 April, not 1 May)
		int year = today.get(Calendar.YEAR) - 5;
		Calendar april30 = Calendar.getInstance();
		// set changes only year, month and day; the time of day is kept.
		april30.set(year, Calendar.APRIL, 30);
		Calendar may1 = Calendar.getInstance();
		may1.set(year, Calendar.MAY, 1);
		ledger(april30, 7.00, 0.50);
		ledger(may1, 9.00, 0.90);
		// Picks five years back on the month tab, then January 31 on the day tab, then April.
		// April has no 31st, so the day must become 30 April (income 7.00), not 1 May (9.00).
		tab(main, 2);
		pick(main, R.id.month1, 0);
		tab(main, 0);
		pick(main, R.id.day1, 0);
		pick(main, R.id.day2, 30);
		pick(main, R.id.day1, 3);
		// April has 30 days.
		assertEquals(30, ((RecyclerView) main.findViewById(R.id.day2)).getAdapter().getItemCount());
		assertEquals("收入: 7.00", text(main, R.id.income));
		rows = Screens.texts(main.findViewById(R.id.listView));
		assertTrue(rows.toString(), rows.size() == 1 && rows.get(0).startsWith(day(april30)));
	}

	@Test
	public void aTapOnADayWhileTheListIsRedrawnChangesNothing() throws Exception {
		MainActivity main = Tabs.open(R.id.menu9);
		RecyclerView days = main.findViewById(R.id.day2);
		days.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
		days.layout(0, 0, days.getMeasuredWidth(), days.getMeasuredHeight());
		// The holder's view is taken while the list is laid out, before the data change.
		View first = days.findViewHolderForAdapterPosition(0).itemView;
		String income = text(main, R.id.income);
		// the data changed and the list has not laid out again: its rows have no position yet
		days.getAdapter().notifyDataSetChanged();
		first.performClick();
		Screens.idle(100);
		// An unchanged income shows that the click on a row without a position was ignored.
		assertEquals(income, text(main, R.id.income));
	}
}
