/*
 * Opens the help and tutorial pages from the settings tab. The help page shows its heading and
 * text, and its feedback button starts FeedbackActivity; the tutorial page lists four videos, and
 * tapping a row starts a view intent for that video's address.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.Tabs;
import com.PelbeVan.print.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab's help and tutorial pages. */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

	@Test
	public void helpPageShowsItsTextAndOpensFeedback() throws Exception {
		MainActivity main = Tabs.open(R.id.menu6);
		HelpActivity help = Tabs.tap(main, R.id.helpFeedback);
		// texts gathers the strings shown on the screen; its toString is the failure message, so a
		// miss prints everything that was shown.
		List<String> texts = Screens.texts(help);
		assertTrue(texts.toString(), texts.contains("使用帮助"));
		assertTrue(texts.contains("Tap below to send us a question or a suggestion."));

		help.findViewById(R.id.feedBack).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tutorialsListTheVideosAndTappingOneOpensItsPage() throws Exception {
		MainActivity main = Tabs.open(R.id.menu6);
		NoviceActivity novice = Tabs.tap(main, R.id.novice);
		// The tutorial list fills after layout, so the looper is idled first.
		Screens.idle(100);
		List<String> texts = Screens.texts(novice);
		assertTrue(texts.toString(), texts.contains("文字编辑方法"));
		assertTrue(texts.contains("云印通-外卖账号绑定方法"));

		RecyclerView list = novice.findViewById(R.id.recyclerView);
		assertEquals(4, list.getAdapter().getItemCount());
		// getChildAt counts laid-out rows, so with all four shown, child 2 is the third video.
		list.getChildAt(2).performClick();
		Intent page = shadowOf(novice).getNextStartedActivity();
		// The video opens outside the app through ACTION_VIEW, with its address as the intent's
		// data.
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://v.youku.com/v_show/id_XMzA4MjYwODQ5Mg==.html?spm=a2h3j.8428770.3416059.1", page.getDataString());
	}
}
