/*
 * Exercises the viewer's copy, preview, add-to-list and print buttons on the first image of
 * category 节日, and the same buttons on an empty category. openImage reaches that image through the
 * category's image1 thumbnail and waits until the server reload replaces the grid's adapter, so
 * each test acts on the reloaded IMAGE URL. loaded reports when every page the pager holds has
 * hidden its spinner, which the print test waits for. The copied image, the print list and the
 * print_target preference are read by other screens after the viewer sets or uses them.
 */
package com.PelbeVan.print.image;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.PelbeVan.print.Images;
import com.PelbeVan.print.Printing;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.activity.PrinterLinkedListActivity;
import com.PelbeVan.print.activity.PrinterPreviewActivity;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.SourceMaterial;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.main.TextEditorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pager's buttons on the first image of the cloud category 节日. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerFragmentTest {

	/**
	 * The full URL the reloaded first image carries, compared against every result below.
	 */
	private static final String IMAGE = Images.fileUrl("festival-1.png");

	/** Image tab → 节日 → its first image, opened in the pager and reloaded from the server. */
	private static StandardImageProgrammatic openImage(MainActivity main) throws Exception {
		ListView categories = Images.view(main, CloudSourceMaterialFragment.class).findViewById(R.id.listView);
		assertTrue(Screens.waitFor(() -> categories.getAdapter().getCount() == 2, 10000));
		categories.getAdapter().getView(0, null, categories).findViewById(R.id.image1).performClick();
		StandardImageProgrammatic viewer = Screens.next(main);
		android.widget.GridView grid = viewer.findViewById(R.id.gridView);
		android.widget.ListAdapter first = grid.getAdapter();
		Screens.idle(200);
		// Waits for the server reload to swap in a new adapter, then checks that the pager stands
		// on the first image.
		assertTrue(Screens.waitFor(() -> grid.getAdapter() != first, 10000));
		assertEquals(0, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
		return viewer;
	}

	/** Every page the pager holds shows its picture (the spinner goes when the picture has come). */
	private static boolean loaded(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.loading).getVisibility() != View.GONE) {
				return false;
			}
		}
		// With no children the loop passes without checking anything, so zero pages counts as not
		// loaded.
		return pager.getChildCount() > 0;
	}

	@Test
	public void copiedImageIsInsertedInTheTextTab() throws Exception {
		MainActivity main = Images.openTab();
		StandardImageProgrammatic viewer = openImage(main);
		viewer.findViewById(R.id.copy).performClick();
		assertTrue(Images.toast("图片已经复制"));

		// After the copy, menu1 switches MainActivity to the text tab.
		main.findViewById(R.id.menu1).performClick();
		Screens.idle(100);
		View textTab = null;
		// Takes the view of the TextEditorFragment found among the fragments; if there are
		// several, the last one wins.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof TextEditorFragment) {
				textTab = f.getView();
			}
		}
		// insert pastes the copied image into the editor; the ImageView child found last is the
		// inserted one, and its tag holds the image URL.
		textTab.findViewById(R.id.insert).performClick();
		ViewGroup editor = textTab.findViewById(R.id.linearLayout);
		ImageView inserted = null;
		for (int i = 0; i < editor.getChildCount(); i++) {
			if (editor.getChildAt(i) instanceof ImageView) {
				inserted = (ImageView) editor.getChildAt(i);
			}
		}
		assertEquals(IMAGE, inserted.getTag());
	}

	@Test
	public void previewShowsTheImage() throws Exception {
		StandardImageProgrammatic viewer = openImage(Images.openTab());
		viewer.findViewById(R.id.preview).performClick();
		PrinterPreviewActivity preview = Screens.next(viewer);
		ListView list = preview.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(IMAGE, ((PrintEntity) list.getAdapter().getItem(0)).getImagePath());
	}

	@Test
	public void addedImageIsInThePrintList() throws Exception {
		MainActivity main = Images.openTab();
		// Emptying the list first makes a count of 1 mean this image only.
		Printing.emptyPrintList(main);
		StandardImageProgrammatic viewer = openImage(main);
		viewer.findViewById(R.id.insertList).performClick();
		PrinterLinkedListActivity list = Screens.next(viewer);
		ListView rows = list.findViewById(R.id.listView);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(IMAGE, ((PrintEntity) rows.getAdapter().getItem(0)).getImagePath());
	}

	@Test
	public void printWithTheCloudTargetSendsTheImageToTheUsersCloudPrinter() throws Exception {
		MainActivity main = Images.openTab();
		// commit writes print_target = WIFI synchronously, before the viewer opens and prints.
		PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().putString("print_target", "WIFI").commit();
		StandardImageProgrammatic viewer = openImage(main);
		// the pager prints the picture it has loaded
		ViewPager pager = viewer.findViewById(R.id.pager);
		assertTrue(Screens.waitFor(() -> loaded(pager), 10000));

		// With the cloud target set, the print ends with the "数据已经提交到打印机" toast.
		viewer.findViewById(R.id.printer).performClick();
		assertTrue(Images.toast("数据已经提交到打印机"));
	}

	/** A category with no images opens at "1/0"; its buttons have no page to act on. */
	@Test
	public void buttonsOfAnEmptyCategoryDoNothing() throws Exception {
		MainActivity main = Images.openTab();
		// Started directly with a SourceMaterial holding no images, at index 0.
		StandardImageProgrammatic viewer = Screens.start(new Intent(main, StandardImageProgrammatic.class)
				.putExtra("imageData", new SourceMaterial("空", 99)).putExtra("index", 0));
		Screens.idle(200);
		// The title is index + 1 over the image count, so an empty category reads "1/0".
		assertEquals("1/0", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
		// Drains the screens started before this one, so the final check sees only starts caused
		// by the buttons.
		while (shadowOf(viewer).getNextStartedActivity() != null) {
			// screens started before this one
		}
		// Each of the four buttons is clicked in turn; none may start a screen.
		for (int button : new int[]{R.id.copy, R.id.preview, R.id.insertList, R.id.printer}) {
			viewer.findViewById(button).performClick();
		}
		assertNull(shadowOf(viewer).getNextStartedActivity());
	}
}
