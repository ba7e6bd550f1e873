/*
 * Robolectric tests of the MyView doodle board, run with native graphics so that pixels can be
 * read back. board() opens DoodleBoardActivity, with an optional picture path in "imagePath", and
 * returns its MyView. Strokes are drawn by dispatching a down, move and up touch sequence. Undo
 * and redo are checked on the stroke layer read through strokes(), and backgrounds on the board's
 * full bitmap.
 */
package com.renbevia.tuya;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.PelbeVan.print.Images;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** The doodle board as ImageEditorActivity opens it ("imagePath": the picture to draw on). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyViewTest {

	private static MyView board(File background) {
		Intent intent = new Intent(Screens.app(), DoodleBoardActivity.class);
		if (background != null) {
			intent.putExtra("imagePath", background.getAbsolutePath());
		}
		DoodleBoardActivity doodle = Screens.start(intent);
		return doodle.findViewById(R.id.myView);
	}

	@Test
	public void redoRightAfterDrawingHasNothingToRedoSoOneUndoTakesTheStrokeAway() {
		MyView board = board(null);
		// Down at (40,60), then move and up at (200,60), draw a horizontal stroke, so (120,60)
		// lies midway on it.
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 60, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 60, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 60, 0));
		assertEquals(Color.BLACK, board.getBitmap().getPixel(120, 60));

		// A redo with nothing undone must not add a copy of the stroke, so a single undo leaves
		// the stroke layer transparent at that point.
		board.redo();
		board.undo();
		assertEquals(0, Color.alpha(strokes(board).getPixel(120, 60)));
	}

	@Test
	public void aTallPictureIsScaledByItsHeightToFillTheBoard() throws Exception {
		MyView board = board(null);
		// The first board only supplies the board's size; the picture is as wide as the board and
		// three times as tall.
		File tall = Images.picture("tall.png", board.width, board.height * 3, 0x33AA55);
		board = board(tall);
		// scaled down by the height (not by the width, which would leave white bands above and below)
		assertEquals(0x33AA55, board.getBitmap().getPixel(board.width / 2, 5) & 0xFFFFFF);
	}

	@Test
	public void aPlacedPictureRedoneRightAwayIsTakenAwayByOneUndo() {
		MyView board = board(null);
		Bitmap mark = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		mark.eraseColor(Color.RED);
		// An identity matrix places the 20 by 20 red mark at the origin, so (10,10) lies inside
		// it.
		board.drawMinPic(new Matrix(), mark);
		board.redo();
		board.undo();
		assertEquals(0, Color.alpha(strokes(board).getPixel(10, 10)));
	}

	@Test
	public void aBoardMadeInCodeTakesStrokes() {
		// Built with the application context and no layout, outside DoodleBoardActivity.
		MyView board = new MyView(Screens.app());
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 60, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 60, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 60, 0));
		assertEquals(Color.BLACK, board.getBitmap().getPixel(120, 60));
	}

	@Test
	public void aFileThatIsNoPictureLeavesThePaperBackground() throws Exception {
		int paper = board(null).getBitmap().getPixel(5, 5);
		File notes = new File(Screens.app().getFilesDir(), "notes.png");
		// Plain text under a .png name: when decoding fails the board must keep its blank
		// background, compared at (5,5).
		Files.write(notes.toPath(), "not a picture".getBytes("UTF-8"));
		assertEquals(paper, board(notes).getBitmap().getPixel(5, 5));
	}

	private static Bitmap strokes(MyView board) {
		// The test shares MyView's package, so it reads the stroke layer field directly.
		return board.strokeBitmap;
	}
}
