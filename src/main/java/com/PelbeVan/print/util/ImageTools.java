package com.PelbeVan.print.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers for the printer: bitmaps are brought to the 384 pixel print width (or a
 * caller-given width) and saved as JPEG at quality 85 or 90.
 */
public class ImageTools {
	public static final int IMAGE_WIDTH = 384;
	public static final int COMPRESSION = 85;
	
	public static final int COPY_OK = -100;
	public static final int COPY_FAILED = -101;
	
	/**
	 * 进行图片缩放处理
	 * @param bitmap
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap,double w,double h){
    	// Each axis is scaled on its own, so w and h become the output size in pixels. Aspect
    	// ratio is kept only if the caller passes proportional values.
    	int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		
		float scaleWidth = (float) w / width;
		float scaleHeight = (float) h / height;
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
	
	/**
	 * 对图片进行处理至384宽度，并进行存储.
	 * @param bitmap
	 * @param path
	 * @param name
	 */
	public static void copySaveImage(final Handler handler, final Bitmap bitmap , final String path, final String name){
		// Scaling and writing run on a new thread, so this returns at once. On success the handler
		// gets COPY_OK with path and name joined as given in message.obj; if the file cannot be
		// opened, COPY_FAILED.
		new Thread(){
			public void run() {
				Bitmap newBitmap ;
				float w = bitmap.getWidth();
				float h = bitmap.getHeight();
				// The longer side is brought to 384 and the other side keeps the ratio. For
				// example, 768x512 gives scaleW 2.0 and a 384x256 result.
				if(w > IMAGE_WIDTH || h > IMAGE_WIDTH){
					double scaleW = 1.00;
					if(w > h){
						scaleW = w / IMAGE_WIDTH;
					}else if(h > w){
						scaleW = h / IMAGE_WIDTH;
					}
					newBitmap = ImageTools.zoomBitmap(bitmap, w / scaleW, h / scaleW);
				}else{
					newBitmap = bitmap;
				}
				
				FileOutputStream os = null;
				try {
					File dirFile = new File(path);
					if(!dirFile.exists()){
						dirFile.mkdirs();
					}
					os = new FileOutputStream(new File(path, name));
					newBitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESSION, os);
					Message message = Message.obtain();
					message.what = COPY_OK;
					message.obj = path + name;					// 路径
					handler.sendMessage(message);
				}catch(FileNotFoundException e){
					handler.sendEmptyMessage(COPY_FAILED);
				}
				finally {
					if(os != null) {
						try {
							os.close();
							// Recycling happens only after the stream was opened and closed. The
							// caller's bitmap is recycled too and must not be used afterwards.
							newBitmap.recycle();
							bitmap.recycle();
						} catch(IOException e) {}
					}
				}
			}
		}.start();
		
	}
	
	public static void handlerImage(String filePath, boolean del, final Handler handler, final String path, final String name){
		// The file is decoded before it may be deleted, because the save below reads only the
		// in-memory bitmap.
		Bitmap copy = createBitmap(filePath);
		if(del){
			new File(filePath).delete();
		}
		ImageTools.copySaveImage(handler, copy, path, name);
	}
	
	/**
	 * 对图片进行按比较压缩，为打印做的压缩
	 * @param path
	 * @return
	 */
	public static Bitmap createLogo(String path, int maxWidth){
		// Pass one reads only the bounds. The sample size is the integer width ratio, used only
		// when height is at least maxWidth and the width ratio is larger. For example, 1600x1200
		// with width 384 gives 4 and 3, so it decodes at 400x300.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设为ture,并没有分配空间，只是设置属性
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int w = options.outWidth;
		int h = options.outHeight;
		// 设置指定宽度
		int ww = maxWidth;
		int wh = maxWidth;
		// 设置缩放系数
		int be = 1;
		int scaleX = w / ww;
		int scaleY = h / wh;
		if(scaleY >= 1 && scaleX > scaleY) {
			be = scaleX;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = be;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
 
		double bw = bitmap.getWidth();
		double bh = bitmap.getHeight();
		// 整除
		int div = 24;
		// A wider result is scaled down to the target width. A narrower one is cut down to a
		// multiple of 24 with the ratio kept. For example, 300x200 gives 288x192.
		if(bw > maxWidth) {
			double scaleW = (bw / maxWidth);
			bitmap = zoomBitmap(bitmap, maxWidth, (bh / scaleW));
		} else if((bw % div) != 0) {
			double nw = bitmap.getWidth() / div * div;
			double scaleW = (bw / nw);
			bitmap = zoomBitmap(bitmap, nw, (bh / scaleW));
		}
		return bitmap;
	}
	
	/**
	 * 按比较压缩图片
	 * @param path
	 * @return
	 */
	public static Bitmap createBitmap(String path){
		// Same two-pass decode and width rule as createLogo, with the width fixed at IMAGE_WIDTH.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设为ture,并没有分配空间，只是设置属性
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int w = options.outWidth;
		int h = options.outHeight;
		// 设置指定宽度
		int ww = IMAGE_WIDTH;
		int wh = IMAGE_WIDTH;
		// 设置缩放系数
		int be = 1;
		int scaleX = w / ww;
		int scaleY = h / wh;
		if(scaleY >= 1 && scaleX > scaleY){
			be = scaleX;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = be;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);

		double bw = bitmap.getWidth();
		double bh = bitmap.getHeight();
		// 整除
		int div = 24;
		if(bw > IMAGE_WIDTH) {
			double scaleW = (bw / IMAGE_WIDTH);
			bitmap = zoomBitmap(bitmap, IMAGE_WIDTH, (bh / scaleW));
		} else if((bw % div) != 0) {
			double nw = bitmap.getWidth() / div * div;
			double scaleW = (bw / nw);
			bitmap = zoomBitmap(bitmap, nw, (bh / scaleW));
		}
		return bitmap;
	}
	
	public static Bitmap createBitmap(Bitmap bitmap){
		// Same width rule as the path-based version, applied to a bitmap already in memory.
		double bw = bitmap.getWidth();
		double bh = bitmap.getHeight();
		// 整除
		int div = 24;
		if(bw > IMAGE_WIDTH) {
			double scaleW = (bw / IMAGE_WIDTH);
			bitmap = zoomBitmap(bitmap, IMAGE_WIDTH, (bh / scaleW));
		} else if((bw % div) != 0) {
			double nw = bitmap.getWidth() / div * div;
			double scaleW = (bw / nw);
			bitmap = zoomBitmap(bitmap, nw, (bh / scaleW));
		}
		return bitmap;
	}

	/**
	 * 返回所生成图片路径（图片以当前毫秒命名）
	 * @param path 图片生成路径
	 * @return
	 */
	public static String imageGeneration(String path, Bitmap bitmap){
		// Files are named by the current milliseconds. The returned path joins dir and name with
		// File.separator.
		FileOutputStream os = null;
		try {
			File dirFile = new File(path);
			if(!dirFile.exists()) {
				dirFile.mkdirs();
			}
			String fileName = System.currentTimeMillis() + ".jpg";
			os = new FileOutputStream(new File(dirFile, fileName));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
			return path + File.separator + fileName;
		} catch(FileNotFoundException e) {
			throw new RuntimeException(e);
		} finally {
			if(os != null) {
				try {
					os.close();
				} catch(IOException e) {}
			}
		}
	}
	
}
