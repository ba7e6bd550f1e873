/*
 * Checks CloudSourceMaterialFragment on the image tab: the title bar image, then two categories
 * from the server in order. The first category's more link opens StandardImageProgrammatic as a
 * grid. The grid shows two images at once, then its adapter is replaced when the server reload
 * arrives, and the items then carry full URLs built from the category's imageHost.
 */
package com.PelbeVan.print.image;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.PelbeVan.print.Images;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.bean.MyImages;
import com.PelbeVan.print.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudSourceMaterialFragmentTest {

	@Test
	public void categoriesAreListedAndOneOpensOnItsImagesWithTheirHost() throws Exception {
		MainActivity main = Images.openTab();
		// the title bar shows the material editor's title image
		ImageView titleImage = main.findViewById(R.id.titleImage);
		// The drawable is matched by the resource id it was created from, not by its pixels.
		assertEquals(R.drawable.title_sourec_material_editor, shadowOf(titleImage.getDrawable()).getCreatedFromResId());
		ListView categories = Images.view(main, CloudSourceMaterialFragment.class).findViewById(R.id.listView);
		// Categories arrive from the server asynchronously; the check polls for up to 10 s for two
		// rows.
		assertTrue(Screens.waitFor(() -> categories.getAdapter().getCount() == 2, 10000));
		// getView with a null convertView builds a fresh row, so its texts can be read without
		// laying out the list.
		List<String> texts = Screens.texts(categories.getAdapter().getView(0, null, categories));
		assertTrue(texts.toString(), texts.contains("节日"));
		assertEquals("美食", Screens.texts(categories.getAdapter().getView(1, null, categories)).get(0));

		// the user opens 节日 by its "more" link: its grid, then reloaded from the server (one object, paths
		// relative to the imageHost it carries)
		categories.getAdapter().getView(0, null, categories).findViewById(R.id.more).performClick();
		StandardImageProgrammatic grid = Screens.next(main);
		GridView gridView = grid.findViewById(R.id.gridView);
		// The first adapter is kept so that the reload can be detected by identity: the count is 2
		// both before and after.
		ListAdapter first = gridView.getAdapter();
		assertEquals(2, first.getCount());
		Screens.idle(200);
		assertTrue(Screens.waitFor(() -> gridView.getAdapter() != first, 10000));
		assertEquals(2, gridView.getAdapter().getCount());
		// Images.fileUrl gives the full URL the reloaded item must carry.
		assertEquals(Images.fileUrl("festival-1.png"), ((MyImages) gridView.getAdapter().getItem(0)).getImagePath());
		assertEquals(Images.fileUrl("festival-2.png"), ((MyImages) gridView.getAdapter().getItem(1)).getImagePath());
	}
}
