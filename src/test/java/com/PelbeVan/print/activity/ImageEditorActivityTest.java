/*
 * Runs an image from the print list through ImageEditorActivity: a crop through the system crop
 * intent, a doodle on DoodleBoardActivity, and a save back into PrinterLinkedListActivity, then
 * checks the saved file pixel by pixel. Native graphics mode gives real bitmaps, so the colours
 * the doodle board drew can be read back. Results are handed back by hand with receiveResult,
 * since the test starts each screen from its intent. A second test checks that undoing a crop made
 * after a doodle goes back to the doodled image.
 */
package com.PelbeVan.print.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.PelbeVan.print.Images;
import com.PelbeVan.print.Printing;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.image.StandardImageProgrammatic;
import com.PelbeVan.print.main.MainActivity;
import com.renbevia.tuya.DoodleBoardActivity;
import com.renbevia.tuya.MyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An image of the print list cropped and doodled on, then saved back into the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorActivityTest {

	/**
	 * RGB colours without alpha: PHOTO fills the first picture and CROPPED the crop result, so the
	 * centre pixel shows which picture the editor saved.
	 */
	private static final int PHOTO = 0x3366CC;
	private static final int CROPPED = 0xCC3333;

	@Test
	public void croppedAndDoodledImageIsSavedBackIntoThePrintList() throws Exception {
		MainActivity main = Images.openTab();
		// The print list is emptied first so the inserted image is the only row, at index 0.
		Printing.emptyPrintList(main);
		StandardImageProgrammatic viewer = Images.pickLocal(main, Images.picture("shop.png", 240, 160, PHOTO));
		viewer.findViewById(R.id.insertList).performClick();
		PrinterLinkedListActivity list = Screens.next(viewer);

		// swipe the row open and tap its edit button (the first one of the row's menu)
		ListView rows = list.findViewById(R.id.listView);
		// getView builds a fresh row whose second child holds the swipe menu, so its edit button
		// is clicked without a swipe gesture.
		ViewGroup row = (ViewGroup) rows.getAdapter().getView(0, null, rows);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		// peek leaves the intent queued so Screens.next can still start the editor from it, while
		// edit keeps it for passing the result back.
		ShadowActivity.IntentForResult edit = shadowOf(list).peekNextStartedActivityForResult();
		ImageEditorActivity editor = Screens.next(list);

		// crop: the system crop screen writes the cropped picture where it is told and answers OK
		editor.findViewById(R.id.tailoring).performClick();
		// get takes the crop intent off the queue; no crop screen runs, and the test does its
		// work.
		ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop result goes to the URI given under EXTRA_OUTPUT, so the 120 by 80 picture is
		// copied there through the content resolver.
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File cropped = Images.picture("cropped.png", 120, 80, CROPPED);
		try (OutputStream out = Screens.app().getContentResolver().openOutputStream(output)) {
			out.write(Files.readAllBytes(cropped.toPath()));
		}
		shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		// doodle on the cropped picture
		editor.findViewById(R.id.graffiti).performClick();
		ShadowActivity.IntentForResult doodleIntent = shadowOf(editor).peekNextStartedActivityForResult();
		DoodleBoardActivity doodle = Screens.next(editor);
		MyView board = doodle.findViewById(R.id.myView);
		doodle.findViewById(R.id.pen).performClick();
		// The pen opens a popup window outside the activity's view tree, so popupView searches the
		// window manager's views for the size choice.
		popupView(doodle, R.id.point_2).performClick();
		stroke(board, 40, 40, 280, 40);
		// clear erases the first line; the second line is drawn after it.
		doodle.findViewById(R.id.clear).performClick();
		stroke(board, 40, 100, 280, 100);
		// undo then redo must bring the second line back, which the check at pixel (100, 100)
		// confirms.
		doodle.findViewById(R.id.undo).performClick();
		doodle.findViewById(R.id.redo).performClick();
		((CheckBox) doodle.findViewById(R.id.cb_eraser)).setChecked(true);
		// A vertical eraser stroke at x 160 from y 70 to 130 crosses the line at y 100.
		stroke(board, 160, 70, 160, 130);
		((CheckBox) doodle.findViewById(R.id.cb_eraser)).setChecked(false);
		doodle.findViewById(R.id.savePic).performClick();
		assertTrue(doodle.isFinishing());
		// Passes the doodle board's result code and intent back to the editor, as the platform
		// does when it finishes.
		shadowOf(editor).receiveResult(doodleIntent.intent, shadowOf(doodle).getResultCode(), shadowOf(doodle).getResultIntent());

		editor.findViewById(R.id.save).performClick();
		assertTrue(editor.isFinishing());
		// The editor's result is passed to the list the same way, which updates the row's image
		// path.
		shadowOf(list).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		assertEquals(1, rows.getAdapter().getCount());
		String path = ((PrintEntity) rows.getAdapter().getItem(0)).getImagePath();
		assertTrue(path, path.startsWith("file://") && path.endsWith("-tuya"));
		Bitmap image = BitmapFactory.decodeFile(path.substring(7));
		assertNotNull(image);
		// the cropped picture is the background, in the middle
		assertEquals(CROPPED, image.getPixel(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF);
		// the first line went with clear; the second, undone and redone, is there in black (size 20)
		assertEquals(Color.WHITE, image.getPixel(100, 40));
		assertEquals(Color.BLACK, image.getPixel(100, 100));
		assertEquals(Color.BLACK, image.getPixel(100, 108));
		// but not where the eraser went over it
		assertEquals(Color.WHITE, image.getPixel(160, 100));
	}

	@Test
	public void undoingACropAfterADoodleKeepsTheDoodleForTheNextEdit() throws Exception {
		// a fresh process: FileProvider keeps the paths of an earlier test's storage in a static cache
		java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
		// The editor is started directly on a file URI of the photo, without going through the
		// print list.
		File photo = Images.picture("shop.png", 240, 160, PHOTO);
		ImageEditorActivity editor = Screens.start(new Intent(Screens.app(), ImageEditorActivity.class)
				.putExtra(ImageEditorActivity.INTENT_EXTRA_IMAGE_PATH_KEY, "file://" + photo.getAbsolutePath()));
		editor.findViewById(R.id.graffiti).performClick();
		Intent doodle = shadowOf(editor).getNextStartedActivityForResult().intent;
		File doodled = Images.picture("doodled.png", 240, 160, CROPPED);
		// The doodle result is given as the doodled file's path under imagePath.
		shadowOf(editor).receiveResult(doodle, Activity.RESULT_OK, new Intent().putExtra("imagePath", doodled.getAbsolutePath()));

		editor.findViewById(R.id.tailoring).performClick();
		Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
		// A crop answered OK with no data; tailoringClean then undoes it.
		shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent());
		editor.findViewById(R.id.tailoringClean).performClick();

		editor.findViewById(R.id.graffiti).performClick();
		// The next doodle starts from the doodled file, so undoing the crop went back to the
		// doodle and not to the first photo.
		assertEquals(doodled.getAbsolutePath(), shadowOf(editor).getNextStartedActivityForResult().intent.getStringExtra("imagePath"));
	}

	/** A finger drawn straight from one point to another. */
	private static void stroke(View view, float x1, float y1, float x2, float y2) {
		// Sends one down event, ten evenly spaced moves and one up event, with times rising by 10
		// ms; for 40,40 to 280,40 the fourth move lands at x 40 + 240 * 4 / 10 = 136.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** A view of the popup window the activity shows. */
	private static View popupView(Activity activity, int id) {
		// The shadow of the window manager lists the root view of each window added in the test,
		// popups included.
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		for (View root : windows.getViews()) {
			View view = root.findViewById(id);
			if (view != null) {
				return view;
			}
		}
		throw new AssertionError("no popup shows the view");
	}
}
