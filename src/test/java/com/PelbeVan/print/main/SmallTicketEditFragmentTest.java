/*
 * Tests swipe-to-delete on the ticket tab against both the server and the phone's SmallTicketDBDao
 * store. setUp saves three tickets on the server, two for user 1001 and one for 1002, so the
 * logged-in user's list must hold exactly two. localNames reads what the phone stored for 1001.
 * position finds a row by ticket name, so the swipes do not depend on row order. One test deletes
 * while the server answers, the other after PrintServiceStandIn is stopped.
 */
package com.PelbeVan.print.main;

import android.view.View;
import android.widget.ListView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.bean.SmallTicketDB;
import com.PelbeVan.print.db.dao.SmallTicketDBDao;
import com.PelbeVan.standin.PrintServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.PelbeVan.print.TicketSteps.answered;
import static com.PelbeVan.print.TicketSteps.serverSaveTicket;
import static com.PelbeVan.print.TicketSteps.serverTickets;
import static com.PelbeVan.print.TicketSteps.swipeMenu;
import static com.PelbeVan.print.TicketSteps.tab;
import static com.PelbeVan.print.TicketSteps.ticketJson;
import static com.PelbeVan.print.TicketSteps.ticketTab;
import static com.PelbeVan.print.TicketSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmallTicketEditFragmentTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		serverSaveTicket(1001, "早餐", ticketJson("早餐", "早餐店", "合计: 4.00", new String[]{"豆浆", "2.00", "2", "4.00"}));
		serverSaveTicket(1001, "午餐", ticketJson("午餐", "快餐店", "合计: 15.00", new String[]{"盒饭", "15.00", "1", "15.00"}));
		// This ticket belongs to user 1002 and must never appear; the count of 2 checked later
		// shows that only 1001's tickets were synced.
		serverSaveTicket(1002, "别家的", ticketJson("别家的", "别家", "合计: 1.00", new String[]{"糖", "1.00", "1", "1.00"}));
	}

	private static List<String> localNames() {
		List<String> names = new ArrayList<>();
		for (SmallTicketDB ticket : new SmallTicketDBDao(Screens.app()).get(1001)) {
			names.add(ticket.getName());
		}
		return names;
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((SmallTicketDB) list.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		// Failing with the name makes a missing row obvious, instead of swiping at a wrong
		// position.
		throw new AssertionError("no row " + name);
	}

	/** The tab syncs the user's tickets from the cloud; a swipe deletes one there and on the phone, for good. */
	@Test
	public void deletesSyncedTicketOnServerAndOnPhone() throws Exception {
		MainActivity main = StandIn.login(StandIn.PHONE, StandIn.PASSWORD);
		View tab = ticketTab(main);
		ListView list = tab.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(Screens.texts(list).containsAll(Arrays.asList("早餐", "午餐")));

		// Item 0 of the row's swipe menu is the action whose effects the following assertions
		// check as a delete.
		swipeMenu(list, position(list, "早餐"), 0);
		answered();
		assertTrue(toast("已删除"));
		assertEquals(Arrays.asList("午餐"), Screens.texts(list));
		assertEquals(Arrays.asList("午餐"), localNames());
		// All three places must agree after the delete: the visible list, the phone's store and
		// the server's tickets for 1001.
		assertEquals(Arrays.asList("午餐"), new ArrayList<>(serverTickets(1001).keySet()));

		// the list is read from the phone again when the tab comes back
		tab(main, 0);
		ticketTab(main);
		assertEquals(Arrays.asList("午餐"), Screens.texts(list));
	}

	/** A delete the server does not confirm leaves the ticket where it was. */
	@Test
	public void deleteWithoutServerKeepsTicket() throws Exception {
		MainActivity main = StandIn.login(StandIn.PHONE, StandIn.PASSWORD);
		ListView list = ticketTab(main).findViewById(R.id.listView);
		// With the service stopped the delete gets no confirmation, so the failure toast shows and
		// neither the list nor the phone store loses a row.
		PrintServiceStandIn.stop();

		swipeMenu(list, position(list, "早餐"), 0);
		answered();
		assertTrue(toast("删除失败"));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, localNames().size());
	}
}
