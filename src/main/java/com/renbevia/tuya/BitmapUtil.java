/*
 * Builds an irregular stamp by drawing one decoded resource image onto a transparent canvas twice
 * its size, again and again, each copy turned by a random angle and shifted by a random amount
 * around the canvas centre.
 */
package com.renbevia.tuya;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图章位图工具
 */
public class BitmapUtil {

	/**
	 * 随意笔触：把图片资源 res 随机旋转、错开后叠画 count 次，得到一个不规则的图章
	 * @param count 叠画次数
	 * @param res 图片资源 id
	 */
	public static Bitmap casualStroke(Context context, int count, int res) {
		Bitmap src = BitmapFactory.decodeResource(context.getResources(), res);
		int w = src.getWidth();
		int h = src.getHeight();
		// 画布是原图的两倍大，每份以中心为基准，最多偏移原图尺寸的一半
		Bitmap stroke = Bitmap.createBitmap(w * 2, h * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(stroke);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Random random = new Random();
		// A count of zero or less returns the empty transparent canvas.
		for (int i = 0; i < count; i++) {
			Matrix matrix = new Matrix();
			matrix.postRotate(random.nextInt(360), w / 2f, h / 2f);
			// The base offset of w/2 centres the copy on the doubled canvas, and the random part
			// adds between -w/2 and w/2; with w = 100, the unrotated copy's left edge lands
			// between 0 and 100, so it stays inside 0..200.
			matrix.postTranslate(w / 2f + (random.nextFloat() - 0.5f) * w, h / 2f + (random.nextFloat() - 0.5f) * h);
			canvas.drawBitmap(src, matrix, paint);
		}
		// Recycling is done only after the loop, because every pass draws from src.
		src.recycle();
		return stroke;
	}
}
