/*
 * Starts the Weibo and WeChat share callback screens with empty intents and checks that each
 * finishes at once, then checks that the doodle TestActivity stays open.
 */
package com.umeng.soexample.activity;

import android.app.Activity;
import android.content.Intent;

import com.PelbeVan.print.Screens;
import com.renbevia.tuya.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareCallbackActivityTest {

	@Test
	public void theShareCallbacksCloseWithNothingToDeliverAndTheDoodleTestScreenOpens() {
		Activity weibo = Screens.start(new Intent(Screens.app(), WBShareActivity.class));
		Activity wechat = Screens.start(new Intent(Screens.app(), WXEntryActivity.class));
		assertTrue(weibo.isFinishing());
		assertTrue(wechat.isFinishing());
		// Started after the two callbacks to show that an ordinary screen does not finish on
		// start.
		Activity doodle = Screens.start(new Intent(Screens.app(), TestActivity.class));
		assertFalse(doodle.isFinishing());
	}
}
