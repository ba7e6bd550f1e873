/*
 * Drives TextPrinterActivity from MainActivity's text button and checks the bytes the Printing
 * helper captures, the history dialog, and the refusals. open taps the button and returns the
 * screen it starts. type replaces the input text. history fires the history menu item and returns
 * the dialog that appears. The @After hook calls Printing.finish after each test.
 */
package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.PelbeVan.print.Printing;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.standin.PrintServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plain text printing from the text tab's "text" button: styles to ESC/POS bytes, the history, refusals. */
@RunWith(RobolectricTestRunner.class)
public class TextPrinterJobTest {

	@After
	public void tearDown() {
		Printing.finish();
	}

	private static TextPrinterActivity open(MainActivity main) {
		main.findViewById(R.id.text).performClick();
		return Screens.next(main);
	}

	private static void type(TextPrinterActivity screen, String text) {
		((EditText) screen.findViewById(R.id.inputContent)).setText(text);
	}

	private static AlertDialog history(TextPrinterActivity screen) {
		shadowOf(screen).clickMenuItem(R.id.history);
		return (AlertDialog) Screens.dialog();
	}

	@Test
	public void boldUnderlinedCenteredTextReachesThePrinterAsEscPos() throws Exception {
		TextPrinterActivity screen = open(Printing.mainWithPrinter());
		type(screen, "Hello 你好");
		((CheckBox) screen.findViewById(R.id.jc)).setChecked(true);
		((CheckBox) screen.findViewById(R.id.xhx)).setChecked(true);
		((RadioButton) screen.findViewById(R.id.center)).setChecked(true);
		screen.findViewById(R.id.printer).performClick();

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// ESC @ resets the printer, ESC a 1 centres, and ESC ! 0x88 sets bits 0x08 (emphasis) and
		// 0x80 (underline) together, matching the two boxes and the centre button set above.
		expected.write(new byte[]{0x1B, 0x40, 0x1B, 0x61, 0x01, 0x1B, 0x21, (byte) 0x88});
		// The text goes out in GBK: "Hello " is 6 one-byte characters and 你好 is two 2-byte
		// characters, so 10 bytes in all.
		expected.write("Hello 你好".getBytes("GBK"));
		// A line feed ends the text, then ESC ! 0 clears the style and ESC a 0 puts alignment back
		// to left.
		expected.write(new byte[]{0x0A, 0x1B, 0x21, 0x00, 0x1B, 0x61, 0x00});
		// waitPrinted blocks until the expected length has arrived: 8 + 10 + 7 = 25 bytes.
		assertArrayEquals(expected.toByteArray(), Printing.waitPrinted(expected.size()));
	}

	@Test
	public void historyKeepsFiftyAndRestoresDeletesAndClears() throws Exception {
		TextPrinterActivity screen = open(Printing.mainWithPrinter());
		// Fifty-one prints against a history of fifty, so exactly one entry must be dropped.
		for (int i = 1; i <= 51; i++) {
			type(screen, "line " + i);
			((CheckBox) screen.findViewById(R.id.jc)).setChecked(i == 2);
			// Prints through the menu item rather than the button used in the other tests.
			shadowOf(screen).clickMenuItem(R.id.printer);
		}
		AlertDialog dialog = history(screen);
		ListView list = dialog.findViewById(R.id.listView);
		assertEquals(50, list.getAdapter().getCount());

		// the oldest ("line 1") went; restoring the first row brings back "line 2" in bold
		type(screen, "");
		((CheckBox) screen.findViewById(R.id.jc)).setChecked(false);
		// Row 0, menu button 0 restores the entry. The input and box were cleared just before, so
		// the values seen next can only come from the restore.
		Printing.swipeMenu(list, 0, 0);
		assertEquals("line 2", ((EditText) screen.findViewById(R.id.inputContent)).getText().toString());
		assertTrue(((CheckBox) screen.findViewById(R.id.jc)).isChecked());

		// delete one row, then it stays deleted when the history is opened again
		dialog = history(screen);
		list = dialog.findViewById(R.id.listView);
		// Button 1 of row 0 deletes that entry.
		Printing.swipeMenu(list, 0, 1);
		assertEquals(49, list.getAdapter().getCount());
		dialog.dismiss();
		// The dialog is rebuilt from the saved history, so 49 again shows that the delete was
		// stored.
		dialog = history(screen);
		assertEquals(49, ((ListView) dialog.findViewById(R.id.listView)).getAdapter().getCount());

		// clear asks first, then empties it
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Lets the confirmation dialog come up before it is read.
		Screens.idle(100);
		AlertDialog confirm = (AlertDialog) Screens.dialog();
		assertEquals("删除不可恢复，是否确定清空？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(100);
		history(screen);
		// With an empty history, opening it answers with the "没有记录" toast.
		assertEquals("没有记录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyTextAndRefusedCloudPrintAreReported() throws Exception {
		TextPrinterActivity screen = open(Printing.mainWithPrinter());
		screen.findViewById(R.id.printer).performClick();
		assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
		// Gives any background print time to arrive before checking that nothing was printed.
		Thread.sleep(300);
		assertEquals(0, Printing.printed().length);

		// user 1002 has no cloud printer: the service refuses and the screen says why
		Printing.target(SettingsActivity.PrintTarget.WIFI);
		MainActivity main = StandIn.login("13800138001", "654321");
		screen = open(main);
		type(screen, "to the cloud");
		screen.findViewById(R.id.printer).performClick();
		// The cloud call answers asynchronously, so the check polls for up to 10 s for the refusal
		// toast.
		assertTrue(Screens.waitFor(() -> "没有绑定云打印机".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The cloud printer's job data stays empty after the refusal.
		assertEquals(0, PrintServiceStandIn.printJobData(Printing.CLOUD_PRINTER).size());
	}
}
