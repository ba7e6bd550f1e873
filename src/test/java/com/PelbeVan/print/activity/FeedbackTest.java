/*
 * Tests the feedback chat opened from the about tab: the thread loaded from the server, sending a
 * text, and sending an image picked through the multi-image selector. open waits until the adapter
 * has items; thread reads the adapter, and bubble returns a laid-out item view, so the assertions
 * run on the loaded thread. The loaded thread has two messages, so each sent message lands at
 * index 2.
 */
package com.PelbeVan.print.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.PelbeVan.print.R;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.Tabs;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.adapter.FeedBackAdapter;
import com.PelbeVan.print.bean.QuestionMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback chat, opened from the about tab; the stand-in holds user 1001's thread with one reply from support. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * Opens the chat and polls for up to 10000 ms for the thread to load, since a single idle may
	 * not see the request finish.
	 */
	private static FeedbackActivity open() throws Exception {
		MainActivity main = Tabs.open(R.id.menu8);
		FeedbackActivity feedback = Tabs.tap(main, R.id.feedback);
		Screens.idle(300);
		assertTrue(Screens.waitFor(() -> thread(feedback).getItemCount() > 0, 10000));
		return feedback;
	}

	/**
	 * The adapter is cast to FeedBackAdapter so that items can be read with getItemData.
	 */
	private static FeedBackAdapter thread(FeedbackActivity feedback) {
		return (FeedBackAdapter) ((RecyclerView) feedback.findViewById(R.id.recyclerView)).getAdapter();
	}

	private static View bubble(FeedbackActivity feedback, int position) {
		RecyclerView list = feedback.findViewById(R.id.recyclerView);
		// findViewHolderForAdapterPosition finds only laid-out holders, so the list scrolls to the
		// position and idles before the lookup.
		list.scrollToPosition(position);
		Screens.idle(10);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void threadShowsTheServersReplyAndATextSentJoinsIt() throws Exception {
		FeedbackActivity feedback = open();
		assertEquals(2, thread(feedback).getItemCount());
		assertTrue(Screens.texts(feedback).contains("客服"));
		assertTrue(Screens.texts(feedback).contains("请打开蓝牙和定位后在打印机页面重新搜索。"));

		// the input box (the thread's bubbles use the id "content" too)
		EditText content = ((View) feedback.findViewById(R.id.photo).getParent()).findViewById(R.id.content);
		content.setText("好");
		// With the one-character text the send button stays disabled.
		assertFalse(feedback.findViewById(R.id.send).isEnabled());
		content.setText("已经连上了, 谢谢");
		feedback.findViewById(R.id.send).performClick();
		// The sent text becomes the third item, at index 2, after the two loaded ones.
		assertTrue(Screens.waitFor(() -> thread(feedback).getItemCount() == 3, 10000));
		QuestionMessage sent = thread(feedback).getItemData(2);
		assertEquals("已经连上了, 谢谢", sent.getQuestion_content());
		assertEquals("演示商户", sent.getUser_name());
		// Sending clears the input box.
		assertEquals("", content.getText().toString());

		// a text bubble is no image: tapping it opens nothing
		bubble(feedback, 1).performClick();
		// getNextStartedActivity returns null when nothing was started.
		assertNull(shadowOf(feedback).getNextStartedActivity());
	}

	@Test
	public void imageSentIsUploadedShownAndOpensTheViewer() throws Exception {
		FeedbackActivity feedback = open();
		// Read access to storage is granted first, so the photo button goes straight to the
		// picker.
		shadowOf(Screens.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		feedback.findViewById(R.id.photo).performClick();
		Intent picker = shadowOf(feedback).getNextStartedActivity();
		assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());

		// Writes an 8 by 8 PNG into the cache directory to act as the picked file; the picker's
		// result lists its path under EXTRA_RESULT.
		File photo = new File(feedback.getCacheDir(), "printer.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<String> chosen = new ArrayList<>();
		chosen.add(photo.getPath());
		shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));

		// Uploading takes longer than sending text, so the wait is 15000 ms.
		assertTrue(Screens.waitFor(() -> thread(feedback).getItemCount() == 3, 15000));
		QuestionMessage image = thread(feedback).getItemData(2);
		assertEquals(1, image.getContent_type());
		// Content type 1 marks an image, whose content is the upload URL: a local server address,
		// a numeric prefix and the file name printer.png.
		assertTrue(image.getQuestion_content(), image.getQuestion_content().matches("http://127\\.0\\.0\\.1:\\d+/files/\\d+-printer\\.png"));
		View shown = bubble(feedback, 2);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.image).getVisibility());

		// Tapping an image bubble starts StandardImageViewActivity with that URL under imagePath.
		shown.performClick();
		Intent viewer = shadowOf(feedback).getNextStartedActivity();
		assertEquals(StandardImageViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(image.getQuestion_content(), viewer.getStringExtra("imagePath"));
	}
}
