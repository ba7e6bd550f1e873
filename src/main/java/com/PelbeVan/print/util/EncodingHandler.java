package com.PelbeVan.print.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * 条码与二维码生成 (zxing)
 */
public class EncodingHandler {

	/**
	 * 生成一维条码 (CODE128), black on white, width (or wider for long contents) x height pixels.
	 * @param context for the text size
	 * @param contents
	 * @param width
	 * @param height
	 * @param displayCode true: the contents are written under the bars, inside the same height
	 * @return null when zxing cannot encode the contents
	 */
	public static Bitmap createBarcode(Context context, String contents, int width, int height, boolean displayCode) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
		int barHeight = displayCode ? height - (int) (textSize * 1.5f) : height;
		try {
			BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, width, barHeight);
			// zxing widens the matrix when the code needs more than width pixels
			Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.WHITE);
			bitmap.setPixels(toPixels(matrix), 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
			if (displayCode) {
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.BLACK);
				paint.setTextSize(textSize);
				paint.setTextAlign(Paint.Align.CENTER);
				new Canvas(bitmap).drawText(contents, matrix.getWidth() / 2f, height - textSize * 0.3f, paint);
			}
			return bitmap;
		} catch (WriterException | IllegalArgumentException e) {
			// CODE128 takes ASCII only: zxing refuses other characters with IllegalArgumentException
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 生成二维码, size x size pixels, UTF-8 text.
	 * @param str
	 * @param size
	 * @return
	 * @throws WriterException
	 */
	public static Bitmap createQRCode(String str, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, size, size, hints);
		Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.setPixels(toPixels(matrix), 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
		return bitmap;
	}

	private static int[] toPixels(BitMatrix matrix) {
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return pixels;
	}
}
