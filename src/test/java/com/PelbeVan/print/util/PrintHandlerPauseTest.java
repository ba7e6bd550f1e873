package com.PelbeVan.print.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.PelbeVan.print.Printing;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.SmallTicket;
import com.PelbeVan.print.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The batch printer's pause for a hot print head. The printer's temperature answer cannot come here (the
 * query bytes are blank), so the pause is raised the way the printing thread raises it: printSum set to
 * the job just sent and the pause message posted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintHandlerPauseTest {

	@After
	public void tearDown() {
		Printing.finish();
	}

	private static List<PrintEntity> jobs(int count) throws Exception {
		List<PrintEntity> jobs = new ArrayList<>();
		for (int i = 1; i <= count; i++) {
			PrintEntity job = new PrintEntity();
			job.setPrintEntityType(1);
			job.setImageBitmap(EncodingHandler.createQRCode("job " + i, 192));
			jobs.add(job);
		}
		return jobs;
	}

	/** A handler whose listener moves printed jobs out of the list, as the print list's does. */
	private static PrintHandler queue(MainActivity main, final List<PrintEntity> jobs) {
		PrintHandler printHandler = new PrintHandler(main);
		printHandler.setPrintPauseListener(new PrintHandler.PrintPauseListener() {
			@Override
			public void onPause(int printSum) {
				if (printSum > 0) {
					jobs.subList(0, printSum + 1).clear();
				}
			}

			@Override
			public void onEnd() {
				jobs.clear();
			}
		});
		printHandler.setPrintEntity(jobs);
		return printHandler;
	}

	/** The head got hot after job index printSum was sent. */
	private static AlertDialog pauseAfter(PrintHandler printHandler, int printSum) throws Exception {
		Field sum = PrintHandler.class.getDeclaredField("printSum");
		sum.setAccessible(true);
		sum.set(printHandler, printSum);
		Field handler = PrintHandler.class.getDeclaredField("handler");
		handler.setAccessible(true);
		((Handler) handler.get(printHandler)).sendEmptyMessage(printHandler.HANDLER_PRINTER_PAUSE);
		Screens.idle(100);
		return (AlertDialog) Screens.dialog();
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void pauseCountsWhatIsLeftResumesAfterThePrintedJobsAndCancelCancels() throws Exception {
		MainActivity main = Printing.mainWithPrinter();

		// 5 jobs, hot after the second: 2 printed, 3 left (the list's listener has moved 2 out by then)
		AlertDialog pause = pauseAfter(queue(main, jobs(5)), 1);
		assertEquals("打印头温度过高\n已经打印：2个任务\n剩余任务：3", message(pause));
		pause.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// hot after the first of 3 (the listener keeps the list): continuing prints jobs 2 and 3 only
		pause = pauseAfter(queue(main, jobs(3)), 0);
		pause.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Printing.skipTemperatureWaits(60000);
		assertEquals(Arrays.asList("job 2", "job 3"), Printing.scanRasters(Printing.printed()));
		((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// feeding paper asks again; there "cancel printing" cancels
		Printing.clearPrinted();
		pause = pauseAfter(queue(main, jobs(3)), 0);
		Button feed = pause.getButton(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(main.getString(R.string.paper_feed_line), feed.getText().toString());
		feed.performClick();
		Screens.idle(100);
		AlertDialog again = (AlertDialog) Screens.dialog();
		assertEquals("是否继续打印队列任务?", message(again));
		byte[] fed = Printing.waitPrinted(8);
		Button cancel = again.getButton(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(main.getString(R.string.cancel_printing), cancel.getText().toString());
		cancel.performClick();
		Screens.idle(100);
		Thread.sleep(300);
		assertSame(again, Screens.dialog());
		assertTrue(!again.isShowing());
		assertEquals(Printing.hex("\r\n\r\n\r\n\r\n".getBytes()), Printing.hex(fed));
		assertEquals(fed.length, Printing.printed().length);
	}

	/** Puts a send queue in PrinterUtil that takes the first sends and refuses the rest; returns the one it replaced. */
	private static ExecutorService refuseSendsAfter(final int taken, final AtomicInteger tries) throws Exception {
		Field field = PrinterUtil.class.getDeclaredField("executor");
		field.setAccessible(true);
		ExecutorService old = (ExecutorService) field.get(null);
		field.set(null, new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100)) {
			@Override
			public void execute(Runnable command) {
				if (tries.incrementAndGet() > taken) {
					throw new RejectedExecutionException("send refused");
				}
				super.execute(command);
			}
		});
		return old;
	}

	@Test
	public void aFailedSendEndsTheRunWithTheErrorDialog() throws Exception {
		MainActivity main = Printing.mainWithPrinter();
		AtomicInteger tries = new AtomicInteger();
		ExecutorService sends = refuseSendsAfter(0, tries);
		try {
			// the first of two tickets fails: the second is not sent
			List<PrintEntity> tickets = new ArrayList<>();
			for (String title : new String[]{"A", "B"}) {
				SmallTicket ticket = new SmallTicket();
				ticket.setBigTitle(title);
				ticket.setHistory(true);
				PrintEntity job = new PrintEntity();
				job.setPrintEntityType(2);
				job.setSmallTicket(ticket);
				tickets.add(job);
			}
			queue(main, tickets).printerAll();
			Printing.skipTemperatureWaits(60000);
			assertEquals(1, tries.get());
			assertEquals("打印出错", message((AlertDialog) Screens.dialog()));
			((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			// the job is sent, the closing feed and cut fails: the progress dialog gives way to the error
			tries.set(0);
			refuseSendsAfter(1, tries);
			queue(main, jobs(1)).printerAll();
			Printing.skipTemperatureWaits(60000);
			assertEquals(2, tries.get());
			assertEquals("打印出错", message((AlertDialog) Screens.dialog()));
		} finally {
			Field field = PrinterUtil.class.getDeclaredField("executor");
			field.setAccessible(true);
			field.set(null, sends);
		}
	}

	/** A copy into a folder that cannot be made (a file has its name) tells the handler it failed. */
	@Test
	public void imageCopyThatCannotWriteReportsFailure() throws Exception {
		File blocked = new File(Screens.app().getFilesDir(), "blocked");
		blocked.createNewFile();
		final int[] got = {0};
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.what;
			}
		};
		ImageTools.copySaveImage(handler, Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565), blocked.getPath() + "/", "copy.jpg");
		assertTrue(Screens.waitFor(() -> got[0] != 0, 5000));
		assertEquals(ImageTools.COPY_FAILED, got[0]);
	}
}
