/*
 * Drawing surface that stacks three layers (a background bitmap, an optional centered picture and
 * an offscreen stroke bitmap) and repaints them on its own thread while the surface exists. On
 * finger down a touch makes an action for the chosen tool, each move draws it into the stroke
 * canvas, and finger up commits it to the action list. Undo and redo move the last action between
 * the action list and the cancel list, then rebuild the stroke bitmap by replaying the remaining
 * actions in order. All offscreen bitmaps are sized to the display, which is read once in the
 * constructor.
 */
package com.renbevia.tuya;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.PelbeVan.print.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义绘图类
 */
@SuppressLint("ClickableViewAccessibility")
public class MyView extends SurfaceView implements SurfaceHolder.Callback {
	int defaultColor = 0xffC9DDFE;//默认画笔颜色
	private Action curAction = null;//当前状态动作
	
	/**
	 * Committed actions in drawing order; undo and redo replay this list from the start to rebuild
	 * the stroke layer.
	 */
	List<Action> actionList;//动作list
	/**
	 * Undone actions, from which redo takes the last one back; each finger down replaces this
	 * list, so new drawing drops all pending redos.
	 */
	List<Action> actionCancelList;//取消动作list
	
	int currentPaintIndex = -1;
	private int currentPaintTool = 0;//当前画笔动作: 0 画笔, 1 橡皮, 2 小图, 3 图章
	private int currentColor = Color.BLACK;//当前颜色
	private int currentSize = 5;//当前画笔大小
	Bitmap bgBitmap = null;
	private SurfaceHolder holder;

	DrawThread mThread;
	Canvas strokeCanvas;
	/**
	 * Holds every stroke; undo and redo swap in a new bitmap and rebind strokeCanvas to it, so the
	 * canvas object itself stays the same.
	 */
	Bitmap strokeBitmap;
	boolean isRun = false;
	public static String TAG = "info";
	/**
	 * Set while the window lacks focus, making the draw thread pause 50 ms per frame instead of
	 * redrawing without pause.
	 */
	boolean isFreeze = false;

	public MyView(Context context) {
		this(context, null);
	}
	int width;
	int height;
	public MyView(Context context,AttributeSet attrs) {
		super(context,attrs);
		// The display size, not the view size, sets the size of the background, stroke and
		// exported bitmaps.
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		width = windowManager.getDefaultDisplay().getWidth();
		height = windowManager.getDefaultDisplay().getHeight();
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
		
		actionList = new ArrayList<Action>();
		actionCancelList = new ArrayList<Action>();
		// Must come after the width and height reads, since init sizes its bitmaps from them.
		init();
		
		
	}

	public void setSize(int size){
		this.currentSize = size;
	}
	
	public void setColor(int color){
		this.currentColor = color;
	}
	
	/**
	 * surfaceDestroyed nulls the thread, so the next surfaceCreated gets a new one, as a finished
	 * Thread cannot be started again.
	 */
	private DrawThread getThread() {
		if (mThread == null) {
			mThread = new DrawThread();
		}
		return mThread;
	}
	
	void init(){
		Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.smallpaper00);
		bgBitmap = FitTheScreenSizeImage(bt, width, height);
		// The stroke layer starts fully transparent so the background shows through.
		strokeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		strokeCanvas = new Canvas(strokeBitmap);
		strokeCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
	}
	
	float startX , startY;
	@Override
	public boolean onTouchEvent (MotionEvent event){
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		if (action == MotionEvent.ACTION_DOWN){
			setCurAction(x, y);
			actionCancelList = new ArrayList<Action>();
		}
		// Each move paints straight into the stroke bitmap, so the draw thread shows the stroke
		// without a replay.
		if (action == MotionEvent.ACTION_MOVE){
			if (curAction != null){
				curAction.move(x, y, strokeCanvas);
			}
		}
		// A stamp tool with no style bitmap made no action, so nothing is stored.
		if (action == MotionEvent.ACTION_UP){
			if (curAction != null){
				actionList.add(curAction);
				currentPaintIndex ++ ;
				curAction = null;
			}
		}
		return true;
	}
	Bitmap styleBitmap;
	public void setStyleBm(int count,int res){
		styleBitmap = BitmapUtil.casualStroke(getContext(), count, res);
		currentPaintTool = 3;
	}
	Paint paint;
	private void setCurAction(float x,float y){
		switch (currentPaintTool) {
		case 0://画笔
			// Each stroke gets its own Paint, so later color or size changes leave stored strokes
			// unchanged for replay.
			paint = new Paint();
			paint.setColor(currentColor);
			paint.setStrokeWidth(currentSize);
			curAction = new MyPath(x, y, paint);
			break;
		case 1://橡皮
			paint = new Paint();
			paint.setStrokeWidth(currentSize);
			curAction = new MyEraser(x, y, paint);
			break;
		case 2://小图
			// The small picture has no movement phase, so it is drawn at once with its matrix.
			curAction = new MyMinPic(markMatrix,markBm);
			curAction.draw(strokeCanvas);
			break;
		case 3://图章
			if(styleBitmap != null){
				curAction = new MyPic(styleBitmap, x, y, strokeCanvas);
			}
			break;
		default:
			break;
		}
	}
	
	
	Bitmap markBm;
	Matrix markMatrix;
	/**
	 * A null bitmap changes nothing; otherwise the picture is drawn and committed, and the tool is
	 * set back to the pen whatever tool was chosen before.
	 */
	public void drawMinPic(Matrix m,Bitmap bm){
		if(bm == null){
			return;
		}
		markBm = bm;
		markMatrix = m;
		currentPaintTool = 2;
		// The position is unused for tool 2; the picture is committed to the action list right away.
		setCurAction(0, 0);
		actionList.add(curAction);
		curAction = null;
		try {
			getThread().sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		currentPaintTool = 0;
	}
	
	class DrawThread extends Thread {

		@Override
		public void run() {
			// Runs until isRun is cleared; the canvas is posted in finally, so a failed draw still
			// releases the surface.
			while (isRun) {
				Canvas canvas = null;
				try {
					canvas = MyView.this.holder.lockCanvas();
					synchronized (MyView.this.holder) {

						drawView(canvas);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
					if(isFreeze){
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}
	
	/**
	 * The bitmap is not scaled: parts beyond the screen are cut off and uncovered parts stay
	 * white.
	 */
	public static Bitmap FitTheScreenSizeImage(Bitmap b, int screenWidth,int screenHeight) {
		Bitmap bm = Bitmap.createBitmap(screenWidth,screenHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(b,0,0,null);
		canvas.save();
		canvas.restore();
		return bm;
	}
	
	/**
	 * A decoded image larger than the screen gets negative offsets and is cropped evenly on both
	 * sides.
	 */
	public static Bitmap FitTheScreenSizeImage(String filename,
			int screenWidth, int screenHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;//只读图片尺寸
		BitmapFactory.decodeFile(filename, options);
		int ww = options.outWidth;
		int hh = options.outHeight;
		int sampleSize;
		// Integer ratios, e.g. 2160x5760 on a 1080x1920 screen gives 2 and 3, so inSampleSize 3;
		// equal ratios or images under one screen wide give 1.
		int ratioW = ww / screenWidth;
		int ratioH = hh / screenHeight;
		// When either ratio is 0 the image decodes at full size, e.g. 540x5760 on 1080x1920 gives
		// ratios 0 and 3, so sampleSize 1.
		if (ratioH > ratioW && ratioW >= 1) {
			sampleSize = ratioH;
		}  else if (ratioW > ratioH && ratioH >= 1) {
			sampleSize = ratioW;
		}else{
			sampleSize = 1;
		}
		// sampleSize=1表示不缩放
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;// 设置缩放比例
		Bitmap b = BitmapFactory.decodeFile(filename, options);
		// A file that is no picture gives no bitmap, and no background.
		if (b == null) {
			return null;
		}
		Bitmap bm = Bitmap.createBitmap(screenWidth,screenHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(b,(bm.getWidth()-b.getWidth())/2,(bm.getHeight()-b.getHeight())/2,null);
		canvas.save();
		canvas.restore();
		return bm;
	}
	/**
	 * 设置背景图片
	 * @param bm
	 */
	public void setBgBitmap(Bitmap bm){
		// A null bitmap keeps the current background.
		if(bm != null){
			bgBitmap = FitTheScreenSizeImage(bm,width,height);
		}	
	}
	
	/**
	 * 设置背景图片
	 * @param path
	 */
	public void setBgBitmap(String path){
		File bgFile = new File(path);
		// A missing file, or one that is no picture, leaves the current background as it is.
		if(bgFile.exists()){
			Bitmap bm = FitTheScreenSizeImage(path,width,height);
			if(bm != null){
				bgBitmap = bm;
			}
		}	
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// isRun must be true before start, or the loop would exit at once.
		isRun = true;
		getThread().start();
		Log.e(TAG, "surfaceCreated...");
		
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		Log.e(TAG, "surfaceChanged...");
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if(!hasWindowFocus){
			isFreeze = true;
			Log.e(TAG, "noWindowFocus..");
		}else{
			Log.e(TAG, "hasWindowFocus");
			isFreeze = false;
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}	
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean isJoin = true;
		isRun = false;
		// Retries after an interruption, so the method returns only once the draw thread has
		// stopped using the surface.
		while (isJoin) {
			try {
				getThread().join();
				isJoin = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 让当前线程join后执行
		}
		mThread = null;
		Log.e(TAG, "surfaceDestroyed...");
	}
	
	/**
	 * Strokes are drawn last, so they cover both the picture and the background.
	 */
	public void drawView(Canvas canvas) {
		canvas.drawBitmap(bgBitmap, 0, 0, null);
		if(picBitmap != null){
			canvas.drawBitmap(picBitmap, picMatrix, null);
		}
		canvas.drawBitmap(strokeBitmap, 0, 0, null);
	}
	
	/**
	 * 画笔的回退 把上一步绘画删除，重画回退的一步的前面所有的action
	 */
	public void undo(){
		// The bitmap is replaced before the empty check, so undo with nothing to undo still leaves
		// a blank stroke layer; clear relies on this.
		strokeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		strokeCanvas.setBitmap(strokeBitmap);
		Action undoAction;
		if (actionList != null && actionList.size() > 0){
			undoAction =  actionList.get(actionList.size() - 1);
			actionCancelList.add(undoAction);
			actionList.remove(undoAction);
		}else{
			return;
		}
		
		// Only these four action types are redrawn, and a stamp is drawn once per stored
		// coordinate.
		for(Action action:actionList){
			if(action instanceof MyPath){
				MyPath myPath = (MyPath) action;
				strokeCanvas.drawPath(myPath.path, myPath.paint);
			}
			if(action instanceof MyEraser){
				MyEraser myEraser = (MyEraser) action;
				strokeCanvas.drawPath(myEraser.path, myEraser.paint);
			}
			if(action instanceof MyMinPic){
				MyMinPic minPic = (MyMinPic) action;
				strokeCanvas.drawBitmap(minPic.bm, minPic.matrix, null);
			}
			if(action instanceof MyPic){
				MyPic pic = (MyPic) action;
				for(PicCoordinate coordinate : pic.coordinates){
					strokeCanvas.drawBitmap(pic.bm, coordinate.x, coordinate.y, null);
				}
			}
		}
	}
	
	/**
	 * 恢复取消的那一步　加到队列最后，然后把那步之前的所有Action重画一遍
	 */
	public void redo (){
		// Unlike undo, an empty cancel list returns before the stroke bitmap is touched.
		if (actionCancelList.size() < 1){
			return;
		}
		strokeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		strokeCanvas.setBitmap(strokeBitmap);
		Action redoAction;
		if (actionCancelList != null && actionCancelList.size() > 0){
			redoAction = actionCancelList.get(actionCancelList.size() - 1);
			actionList.add(redoAction);
			actionCancelList.remove(redoAction);
		}else{
			return;
		}
		for(Action action:actionList){
			if(action instanceof MyPath){
				MyPath myPath = (MyPath) action;
				strokeCanvas.drawPath(myPath.path, myPath.paint);
			}
			if(action instanceof MyEraser){
				MyEraser myEraser = (MyEraser) action;
				strokeCanvas.drawPath(myEraser.path, myEraser.paint);
			}
			if(action instanceof MyMinPic){
				MyMinPic minPic = (MyMinPic) action;
				strokeCanvas.drawBitmap(minPic.bm, minPic.matrix, null);
			}
			if(action instanceof MyPic){
				MyPic pic = (MyPic) action;
				for(PicCoordinate coordinate : pic.coordinates){
					strokeCanvas.drawBitmap(pic.bm, coordinate.x, coordinate.y, null);
				}
			}
		}
	}
	

	Matrix picMatrix;
	Bitmap picBitmap = null;
	/**
	 * The picture is centered horizontally only when narrower than the display, otherwise pinned
	 * left, and it is always centered vertically; a 540x960 picture on 1080x1920 gets offset 270,
	 * 480.
	 */
	public void setBitmap(Bitmap bitmap){
		picMatrix = new Matrix();
		int x=0;//居中
		if(bitmap.getWidth() < width){
			x = width/2 - bitmap.getWidth()/2;
		}
		picMatrix.postTranslate(x, height/2 - bitmap.getHeight()/2);
		picBitmap = bitmap;
	}
	
	public void clear(){ //清楚画布
		
		if (actionList != null){
			actionList.clear();
		}
		if(actionCancelList != null){
			actionCancelList.clear();
		}
		// With both lists empty, undo only swaps in a blank stroke bitmap, erasing every stroke.
		undo();
		picBitmap = null;
	}
	
	/**
	 * The picture layer is not included in the exported bitmap.
	 */
	public Bitmap getBitmap(){
		Bitmap bit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bit);
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(bgBitmap, 0, 0, null);
		canvas.drawBitmap(strokeBitmap, 0, 0, null);
		canvas.save();
		canvas.restore();
		return bit;
	}
	
	/**
	 * 橡皮
	 */
	public void setEraser(){
		currentPaintTool = 1;
	}
	/**
	 * 画笔
	 */
	public void setPen(){
		currentPaintTool = 0;
	}
}
