package com.PelbeVan.print.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.PelbeVan.print.Images;
import com.PelbeVan.print.Printing;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.image.StandardImageProgrammatic;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.SourceMaterial;
import com.mivonia.base.util.UriGetPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StandardImagePrinterActivityTest {

	@Test
	public void pictureSharedFromAnotherAppOpensInTheViewerAndGoesToThePrintList() throws Exception {
		StandIn.start();
		// The print list is emptied first, so the later count of 1 can only be this picture.
		Printing.emptyPrintList(StandIn.login(StandIn.PHONE, StandIn.PASSWORD));
		File photo = Images.picture("shared.png", 200, 120, 0x884422);

		// the gallery shares the picture; the system offers the app's share screen for image/*
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo))
				.setPackage(Screens.app().getPackageName());
		// The intent names only the package, so the manifest's image filter picks the screen; the
		// test expects StandardImagePrinterActivity, finishing as soon as it has forwarded the
		// picture.
		StandardImagePrinterActivity target = Screens.start(share);
		assertTrue(target.isFinishing());
		StandardImageProgrammatic viewer = Screens.next(target);
		Screens.idle(100);
		// The title reads current page over total, so "1/1" means the viewer got exactly the
		// shared image.
		assertEquals("1/1", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());

		viewer.findViewById(R.id.insertList).performClick();
		PrinterLinkedListActivity list = Screens.next(viewer);
		ListView rows = list.findViewById(R.id.listView);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("file://" + photo.getAbsolutePath(), ((PrintEntity) rows.getAdapter().getItem(0)).getImagePath());
	}

	@Test
	public void pictureSharedAsAGalleryContentUriOpensItsFile() throws Exception {
		File photo = Images.picture("gallery.png", 200, 120, 0x224488);
		// Here the component is explicit, so no filter resolution is involved and
		// StandardImageViewActivity gets the intent directly.
		Intent share = new Intent(Intent.ACTION_SEND, null, Screens.app(), StandardImageViewActivity.class).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, UriGetPath.getImageContentUri(Screens.app(), photo));
		StandardImageViewActivity target = Screens.start(share);
		assertTrue(target.isFinishing());
		StandardImageProgrammatic viewer = Screens.next(target);
		SourceMaterial images = (SourceMaterial) viewer.getIntent().getSerializableExtra("imageData");
		assertEquals(1, images.getImages().size());
		assertEquals("file://" + photo.getAbsolutePath(), images.getImages().get(0).getImagePath());
	}
}
