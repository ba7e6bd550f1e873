package com.PelbeVan.print.wifiprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.PelbeVan.print.Cloud;
import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.Takeaway;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.print.bean.TerminalVo;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.standin.PrintServiceStandIn;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A bound cloud printer's screen (tap the printer in the takeaway tab): test print, clear its buffer, volume. */
@RunWith(RobolectricTestRunner.class)
public class WifiPrintTestActivityTest {

	@Test
	public void testPrintClearAndVolumeReachTheServer() throws Exception {
		MainActivity main = Cloud.openTab();
		// the user's print setting: three blank lines after each ticket
		PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().putString(SettingsActivity.KEY_CUTTER_LINE, "3").commit();
		ListView printers = Takeaway.tab(main).findViewById(R.id.listView);
		while (shadowOf(main).getNextStartedActivity() != null) {
			// earlier requests of the main screen are not followed
		}
		printers.performItemClick(printers.getAdapter().getView(0, null, printers), 0, 0);
		Activity screen = Screens.next(main);
		List<String> shown = Screens.texts(screen);
		assertTrue(shown.toString(), shown.contains("前台云打印机") && shown.contains("11:22:33:44:55:66:00:00"));

		// the test text itself is blank in the source; the feed lines after it were dropped (only chunk 0 was sent)
		Cloud.click(screen, R.id.test);
		assertTrue(Cloud.toast("数据已提交到打印机 前台云打印机 (6 字节)"));
		assertEquals("0D0A0D0A0D0A", PrintServiceStandIn.printJobData(601).get(0).toUpperCase());

		Cloud.click(screen, R.id.clear);
		assertTrue(Cloud.toast("打印任务已清空"));
		assertTrue(PrintServiceStandIn.printJobData(601).isEmpty());

		// volume 4 of 1..4 (the dialog's title and button labels are blank literals in the source)
		Cloud.click(screen, R.id.setVolume);
		AlertDialog choose = (AlertDialog) Screens.dialog();
		choose.getListView().performItemClick(null, 3, 3);
		choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.waitFor(() -> Integer.valueOf(3).equals(volume(601)), 10000));
	}

	/** The volume the server lists for the user's printer. */
	private static Integer volume(int id) throws Exception {
		AtomicReference<BaseResult<List<TerminalVo>>> answer = new AtomicReference<>();
		OkGo.<BaseResult<List<TerminalVo>>>post(Urls.GETPRINT_LIST_URL).upJson("{\"userInfoId\":\"1001\"}").isMultipart(false)
				.execute(new DialogCallback<BaseResult<List<TerminalVo>>>(null) {
					@Override
					public void onSuccess(Response<BaseResult<List<TerminalVo>>> response) {
						answer.set(response.body());
					}
				});
		Screens.waitFor(() -> answer.get() != null, 10000);
		for (TerminalVo vo : answer.get().data) {
			if (vo.getId() == id) {
				return vo.getVolumeValue();
			}
		}
		return null;
	}
}
