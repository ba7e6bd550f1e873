/*
 * Opens the circle section of the image tab and waits until its StaggeredGridView lists two
 * images. It taps the first to open StandardImageProgrammatic, whose title counts page over total
 * and must follow the pager when it moves to the second page.
 */
package com.PelbeVan.print.image;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.PelbeVan.print.Images;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.main.MainActivity;
import com.etsy.android.grid.StaggeredGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CircleFragmentTest {

	@Test
	public void circleImagesAreListedAndOneOpensInThePagerThatSwipesToTheNext() throws Exception {
		MainActivity main = Images.openTab();
		main.findViewById(R.id.circle).performClick();
		// the circle part is added, then loads 100 ms after it shows
		Screens.idle(100);
		Screens.idle(200);
		StaggeredGridView grid = Images.view(main, CircleFragment.class).findViewById(R.id.gridView);
		// Loading is asynchronous, so the check polls for up to 10 s for an adapter holding two
		// items.
		assertTrue(Screens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 10000));

		// No row view is passed; position 0 selects the first image.
		grid.performItemClick(null, 0, 0);
		StandardImageProgrammatic viewer = Screens.next(main);
		Screens.idle(100);
		TextView title = viewer.findViewById(R.id.title);
		ViewPager pager = viewer.findViewById(R.id.pager);
		assertEquals("1/2", title.getText().toString());
		assertEquals(2, pager.getAdapter().getCount());

		// A smooth scroll to page 1; the 500 ms idle lets it settle and the title change to "2/2".
		pager.setCurrentItem(1, true);
		Screens.idle(500);
		assertEquals("2/2", title.getText().toString());
	}
}
