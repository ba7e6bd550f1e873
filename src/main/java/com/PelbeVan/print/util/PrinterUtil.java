/*
 * Builds printer command streams for receipts, images and feed or cut endings, and sends them to
 * the printer port that MainActivity exposes. Every send goes through one static single-thread
 * executor, so jobs reach the port one at a time in submission order. The execute overloads queue
 * nothing when the printer is disconnected or the port is null. Other helpers disable a button for
 * a few seconds, pad a logo onto a fixed canvas, and poll the port for a numeric reply.
 */
package com.PelbeVan.print.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.SmallTicket;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.PelbeVan.print.main.MainActivity;
import com.android.print.sdk.PrinterInstance;
import com.gprinter.command.EscCommand;
import com.gprinter.command.EscCommand.ENABLE;
import com.gprinter.command.EscCommand.FONT;
import com.gprinter.command.EscCommand.JUSTIFICATION;
import com.mivonia.base.base.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.ArrayUtils;

/**
 * 打印机Util.
 * 给外层的界面,提供防止频繁点击的功能.
 * 将打印数据放到单线程的线程池中按顺序执行, use execute
 */
public class PrinterUtil {

	/**
	 * Default polling budget in milliseconds for readPrintTemp; at 50 ms per step, 30000 allows up
	 * to 600 reads.
	 */
	public static final long DELAY_TIME = 30000;
	private DisplayImageOptions options;
	private ImageLoader instance;
	{
		// Runs for every PrinterUtil instance, including the throwaway one created for each queued
		// job; it shows placeholder drawables while loading, for an empty URI and on failure, and
		// decodes as RGB_565.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading( R.drawable.ic_empty )
		.showImageForEmptyUri( R.drawable.ic_empty )
		.showImageOnFail( R.drawable.ic_error ).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		instance = ImageLoader.getInstance();
	}
	private static ExecutorService executor;
	static{
		ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(100);
		// One core and one maximum thread keep jobs strictly ordered; once 100 jobs are waiting,
		// the executor's default rejection policy makes execute throw RejectedExecutionException.
		executor = new ThreadPoolExecutor(1, 1,
				30, TimeUnit.SECONDS, queue);
	}

	/**
	 * 禁用按钮5秒,防止频繁点击
	 * @param handler
	 * @param view
	 */
	public static void printerButtonHandler(final Handler handler, final View view) {
		view.setEnabled(false);
		// The re-enable runs after 5000 ms on the handler's thread, so the handler should belong
		// to the UI thread that owns the view.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, 5000);
	}

	public static void printerTest(){
		EscCommand esc = new EscCommand();
		esc.addUserCommand(new byte[] {});
		execute(esc);
	}

	/**
	 * Appends an ending to the caller's command before queueing it: two line breaks plus the user
	 * command when cutting is enabled, otherwise cutterLine line breaks (3 gives three "\r\n"). If
	 * reading the settings throws, the command is still sent with whatever was appended so far.
	 */
	public static void executeAndCutter(EscCommand command){
		try {
			boolean isCutter = SettingsActivity.isCutter(MainActivity.context);
			if (isCutter) {
				command.addText("\r\n\r\n");
				command.addUserCommand(new byte[] {});
			} else {
				int cutterLine = SettingsActivity
						.getCutterLine(MainActivity.context);
				if (cutterLine > 0) {
					for (int i = 0; i < cutterLine; i++) {
						command.addText("\r\n");
					}
				}
			}
		} catch (Exception e) {

		}
		execute(command);
	}

	public static void execute(EscCommand command) {
		PrinterInstance port = MainActivity.getPrinterPort();
		// Connection is checked only at submit time; MyRunnable fetches the port again when it
		// actually runs.
		if (!MainActivity.isPrinterConnection() || port == null) {
			return;
		}
		// MyRunnable is an inner class, so an enclosing PrinterUtil instance is needed to
		// construct it.
		executor.execute(new PrinterUtil().new MyRunnable(command));
	}

	public static void execute(byte[] bs) {
		PrinterInstance port = MainActivity.getPrinterPort();
		if (!MainActivity.isPrinterConnection() || port == null) {
			return;
		}
		executor.execute(new PrinterUtil().new MyRunnable(bs));

	}

	private class MyRunnable implements Runnable {
		private byte[] data;

		public MyRunnable(EscCommand command) {
			Vector<Byte> commands = command.getCommand();
			// The command's bytes are copied when the job is created, so anything added to the
			// EscCommand after execute is not printed.
			this.data = ArrayUtils.toPrimitive(commands.toArray(new Byte[commands
					.size()]));
		}

		public MyRunnable(byte[] data) {
			this.data = data;
		}

		@Override
		public void run() {
			try {
				// A send failure is only logged, and the worker thread goes on to the next queued
				// job.
				MainActivity.getPrinterPort().sendByteData(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds the receipt top to bottom: optional top text, logo, big title, subtitle, head, item
	 * rows, total, tail, barcode, remarks and date. Each optional part is skipped when its value
	 * is empty or null, and the command ends with a star rule and two line breaks.
	 */
	public static EscCommand  printerSmallTicket(SmallTicket sale) {
		EscCommand curEsc = new EscCommand();
		curEsc.addInitializePrinter();
		curEsc.addText("\r\n");
		curEsc.addSelectJustification(JUSTIFICATION.CENTER);
		/** 第一行顶部文字 */
		if (BaseActivity.isNotEmpty(sale.getTopEditor())) {
			curEsc.addText("");
			curEsc.addText(sale.getTopEditor());
			curEsc.addText("");
			curEsc.addPrintAndLineFeed();
		}
		/** 打印门店logo */
		if (sale.getLogoBitmap() != null) {
			curEsc.addText("\r\n");
			Bitmap bmpOrg = sale.getLogoBitmap();
			curEsc.addRastBitImage(bmpOrg, bmpOrg.getWidth(), 0);
			curEsc.addPrintAndLineFeed();
		}
		/** 打印大名称 */
		if (BaseActivity.isNotEmpty(sale.getBigTitle())) {
			curEsc.addPrintAndLineFeed();
			// The title uses FONTA with two of the mode flags on; the next call resets all flags
			// to off for the body.
			curEsc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF,
					ENABLE.ON, ENABLE.ON, ENABLE.OFF);
			curEsc.addText(sale.getBigTitle());
			curEsc.addPrintAndLineFeed();
		}
		curEsc.addSelectJustification(JUSTIFICATION.LEFT);
		curEsc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);
		curEsc.addPrintAndLineFeed();
		if (BaseActivity.isNotEmpty(sale.getSubtitle())) {
			curEsc.addText(sale.getSubtitle());
			curEsc.addPrintAndLineFeed();
		}
		curEsc.addText("--------------------------------");
		curEsc.addPrintAndLineFeed();
		if (BaseActivity.isNotEmpty(sale.getHead())) {
			curEsc.addText(sale.getHead());
			curEsc.addPrintAndLineFeed();
		}
		curEsc.addPrintAndLineFeed();
		{
			List<SmallTicketItem> items = sale.getItems();
			curEsc.addText("");
			// Header cells are placed at absolute horizontal positions 190, 255 and 315; item rows
			// below use 190, 270 and 300.
			curEsc.addSetAbsolutePrintPosition((short) 190);
			curEsc.addText("");
			curEsc.addSetAbsolutePrintPosition((short) 255);
			curEsc.addText("");
			curEsc.addSetAbsolutePrintPosition((short) 315);
			curEsc.addText("");
			curEsc.addPrintAndLineFeed();
			for (int i = 0; i < items.size(); i++) {
				SmallTicketItem item = items.get(i);
				// A row is printed only when BaseActivity.isNotEmpty accepts all four fields
				// together; other rows are dropped silently.
				if(BaseActivity.isNotEmpty(item.getProductName(), item.getProductPrice(),
						item.getEdit3(), item.getEdit4())){
					curEsc.addText(item.getProductName());
					curEsc.addSetAbsolutePrintPosition((short) 190);
					curEsc.addText(item.getProductPrice());
					curEsc.addSetAbsolutePrintPosition((short) 270);
					curEsc.addText(item.getEdit3());
					curEsc.addSetAbsolutePrintPosition((short) 300);
					curEsc.addText(item.getEdit4());
					curEsc.addPrintAndLineFeed();
				}
			}
		}
		curEsc.addText("--------------------------------");
		curEsc.addPrintAndLineFeed();
		curEsc.addSelectJustification(JUSTIFICATION.LEFT);
		if(BaseActivity.isNotEmpty(sale.getTotal())){
			curEsc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF,
				ENABLE.ON, ENABLE.OFF, ENABLE.OFF);
			curEsc.addText(sale.getTotal());
			curEsc.addPrintAndLineFeed();
		}
		curEsc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF,
				ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);
		if(BaseActivity.isNotEmpty(sale.getTail())){
			curEsc.addText(sale.getTail());
			curEsc.addPrintAndLineFeed();
		}
		if(BaseActivity.isNotEmpty(sale.getBottom())){
			curEsc.addPrintAndLineFeed();
			curEsc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
			curEsc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
			// The barcode is 65 dots high, and its readable text is printed below it.
			curEsc.addSetBarcodeHeight((byte)65);
			byte[] codes = curEsc.genCode128(sale.getBottom());
			curEsc.addCODE128(codes);
		}
		if(BaseActivity.isNotEmpty(sale.getBottonRemarks())){
			curEsc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
			curEsc.addPrintAndLineFeed();
			curEsc.addText(sale.getBottonRemarks());
			curEsc.addText("\r\n");
		}
		// The date prints only when the ticket asks for it and a date string is present.
		if(sale.isShowDate() && sale.getPrintDate() != null){
			curEsc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
			curEsc.addText("\r\n");
			curEsc.addText(sale.getPrintDate());
		}
		curEsc.addPrintAndLineFeed();
		curEsc.addText("********************************");
		curEsc.addText("\r\n\r\n");
		return curEsc;
	}

	/**
	 * Logo预处理: 将图片绘制到384x144的白色画布上(横向偏移120)
	 *
	 * @param bmp
	 * @return
	 */
	public static Bitmap createLogo(Bitmap bmp) {
		// The canvas is 384 by 144 and the source is drawn at x=120, so any part wider than 264 px
		// or taller than 144 px is clipped.
		Bitmap bm = Bitmap.createBitmap(384, 144, Bitmap.Config.ARGB_8888);
		Canvas cas = new Canvas(bm);
		cas.drawColor(Color.WHITE);
		cas.drawBitmap(bmp, 120, 0, null);
		cas.save();
		cas.restore();
		return bm;
	}

	public static EscCommand printEntity(PrintEntity entity) {
		EscCommand escCommand = new EscCommand();
		// Types 0 and 1 both print a centred raster image, type 2 builds a receipt, and any other
		// type returns an empty command.
		switch (entity.getPrintEntityType()) {
		case 0:
		case 1:
			Bitmap bmp = ImageTools.createBitmap(entity.getImageBitmap());
			escCommand.addSelectJustification(JUSTIFICATION.CENTER);
			escCommand.addRastBitImage(bmp, bmp.getWidth(), 0);
			break;
		case 2:
			// The fresh command is discarded and replaced by the receipt's own command.
			escCommand = printerSmallTicket(entity.getSmallTicket());
			break;
		default:
			break;
		}
		return escCommand;
	}

	public static int readPrintTemp(){
		return readPrintTemp(DELAY_TIME);
	}

	/**
	 * Returns 0 when disconnected, when no reply arrives within millis, or on any exception, so 0
	 * is not distinguishable from a real reading of 0.
	 */
	public static int readPrintTemp(long millis){
		try {
			PrinterInstance port = MainActivity.getPrinterPort();
			if (!MainActivity.isPrinterConnection() || port == null) {
				return 0;
			}
			Thread.sleep(100);
			port.init();
			port.sendByteData(new byte[] {});
			byte[] read = null;
			// Polls every 50 ms until a non-null read; with millis=200 there are at most four
			// reads.
			while (millis > 0) {
				Thread.sleep(50);
				millis = millis - 50;
				read = port.read();
				if(read != null){
					break;
				}
				System.out.println(""+millis);
			}
			if(read != null){
				String readStr = new String(read);
				System.out.println(readStr);
				String[] split = readStr.split("");
				// Takes the second split piece as an integer; too few pieces or non-numeric text
				// throws, which the catch turns into 0.
				int temp = Integer.parseInt(split[1].trim());
				return temp;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * 打印完单子Cutter
	 */
	public static void addCutter() {
		// Sends the same ending as executeAndCutter, but as its own queued job; with cutting off
		// and cutterLine at 0 or below, nothing is sent.
		try {
			boolean isCutter = SettingsActivity.isCutter(MainActivity.context);
			if (isCutter) {
				EscCommand command = new EscCommand();
				command.addText("\r\n\r\n");
				command.addUserCommand(new byte[] {});
				execute(command);
			} else {
				int cutterLine = SettingsActivity
						.getCutterLine(MainActivity.context);
				if (cutterLine > 0) {
					EscCommand command = new EscCommand();
					for (int i = 0; i < cutterLine; i++) {
						command.addText("\r\n");
					}
					execute(command);
				}
			}
		} catch (Exception e) {
			System.out.println("");
			e.printStackTrace();
		}
	}
}
