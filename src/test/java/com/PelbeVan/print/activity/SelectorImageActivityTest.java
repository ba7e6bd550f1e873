/*
 * Robolectric tests that pick a local picture from the image tab and upload it to the cloud
 * material under a chosen type. chooseType holds back the Upload tap until the viewer's progress
 * dialog has closed, because the upload types are only fetched behind that dialog. The first test
 * picks the second type and confirms. It waits for the tip dialog in SelectorImageActivity, then
 * opens the first cloud category and expects the server's stored picture as the grid's last entry.
 * The second test confirms with no type ticked and expects a toast, with no activity started.
 */
package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.PelbeVan.print.Images;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.bean.MyImages;
import com.PelbeVan.print.image.CloudSourceMaterialFragment;
import com.PelbeVan.print.image.StandardImageProgrammatic;
import com.PelbeVan.print.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A picture picked on the image tab's 本地 button, uploaded to the cloud material. */
@RunWith(RobolectricTestRunner.class)
public class SelectorImageActivityTest {

	/** The viewer's Upload button, once the upload types have come: the type dialog. */
	private static AlertDialog chooseType(StandardImageProgrammatic viewer) throws Exception {
		// the types are asked for when the viewer opens, behind a progress dialog
		assertTrue(Screens.waitFor(() -> !Screens.dialog().isShowing(), 10000));
		// The button id is spelled uplpad in the layout. Tapping it before the wait ends would
		// reach the progress dialog, not the type list.
		viewer.findViewById(R.id.uplpad).performClick();
		// The cast relies on the type list being the latest dialog shown after the tap.
		return (AlertDialog) Screens.dialog();
	}

	@Test
	public void pickedPictureUploadedUnderAChosenTypeIsThenInThatCloudCategory() throws Exception {
		MainActivity main = Images.openTab();
		File photo = Images.picture("shop.png", 240, 160, 0x3366CC);
		StandardImageProgrammatic viewer = Images.pickLocal(main, photo);
		// One picked picture gives a title of "1/1": the first of one.
		assertEquals("1/1", ((TextView) viewer.findViewById(R.id.title)).getText().toString());

		AlertDialog types = chooseType(viewer);
		ListView list = types.getListView();
		// The dialog offers exactly three types, and only the first two are checked by text.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("圈子", list.getAdapter().getItem(0));
		assertEquals("节日", list.getAdapter().getItem(1));
		// Position 1 (id 1) ticks 节日, the second type. This is the category the upload is later
		// expected to land in.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The idle lets the confirm click's work run before the started activity is checked.
		Screens.idle(100);

		// Confirming must start SelectorImageActivity from the viewer. That activity shows the
		// "uploaded, awaiting review" tip checked next.
		Images.started(viewer, SelectorImageActivity.class);
		assertTrue(Screens.waitFor(() -> Screens.texts(Screens.dialog().getWindow().getDecorView())
				.contains("该图片已经上传,请等待管理员审核"), 15000));

		// back on the cloud material: 节日 now has the picture the server stored
		ListView categories = Images.view(main, CloudSourceMaterialFragment.class).findViewById(R.id.listView);
		// The more button on the first category row opens that category's full grid as a new
		// screen on main.
		categories.getAdapter().getView(0, null, categories).findViewById(R.id.more).performClick();
		StandardImageProgrammatic festival = Screens.next(main);
		GridView grid = festival.findViewById(R.id.gridView);
		// The adapter is captured before idling, so a different adapter object later means the
		// grid was refilled from the server's answer rather than still showing the first one.
		ListAdapter cached = grid.getAdapter();
		Screens.idle(200);
		assertTrue(Screens.waitFor(() -> grid.getAdapter() != cached, 10000));
		// Three entries: the uploaded picture is the last, at index 2.
		assertEquals(3, grid.getAdapter().getCount());
		String uploaded = ((MyImages) grid.getAdapter().getItem(2)).getImagePath();
		// The path is the assertion message, so a failure shows what the server stored. It must be
		// a file URL ending in .jpg.
		assertTrue(uploaded, uploaded.startsWith(Images.fileUrl("")) && uploaded.endsWith(".jpg"));
	}

	@Test
	public void uploadWithNoTypeChosenIsStoppedWithATip() throws Exception {
		MainActivity main = Images.openTab();
		StandardImageProgrammatic viewer = Images.pickLocal(main, Images.picture("shop.png", 240, 160, 0x3366CC));
		AlertDialog types = chooseType(viewer);
		types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming with nothing ticked is refused with the "type not chosen or path wrong"
		// toast.
		assertTrue(Images.toast("图片类型未选择或路径不正确"));
		// A null intent means the viewer never started SelectorImageActivity.
		assertNull(Images.startedIntent(viewer, SelectorImageActivity.class));
	}
}
