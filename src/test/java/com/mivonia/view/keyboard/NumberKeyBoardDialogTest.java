/*
 * Robolectric tests for the number keyboards, the checked text and the scan form, each built on an
 * AboutUsActivity screen that screen() starts through Screens and that add() attaches them to. The
 * keyboard tests type by label through type(), which clicks matching key views, then read the text
 * the field or form holds. The other two tests drive the widgets directly and check their state.
 */
package com.mivonia.view.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.PelbeVan.print.Screens;
import com.mivonia.base.activity.AboutUsActivity;
import com.mivonia.view.R;
import com.mivonia.view.scan.MyCheckedTextView;
import com.mivonia.view.scan.ScanFormView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The library's number keyboards and checked text, on a screen of the library's caller. */
@RunWith(RobolectricTestRunner.class)
public class NumberKeyBoardDialogTest {

	/**
	 * Each test starts its own AboutUsActivity to host the widgets.
	 */
	private static Activity screen() {
		return Screens.start(new Intent(Screens.app(), AboutUsActivity.class));
	}

	/**
	 * android.R.id.content is the frame that holds the activity's layout, so the view is attached
	 * to the window like a real widget.
	 */
	private static void add(Activity activity, View view) {
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
	}

	/** Taps the keys of the keyboard below the view, by their labels. */
	private static void type(View keyboard, String... keys) {
		for (String key : keys) {
			List<View> found = new ArrayList<>();
			// findViewsWithText matches labels that contain the key and ignores case, and it takes
			// an ArrayList<View>, hence the double cast; the equals check below clicks only keys
			// whose label is exactly the key.
			keyboard.findViewsWithText((ArrayList<View>) (ArrayList<?>) found, key, View.FIND_VIEWS_WITH_TEXT);
			for (View view : found) {
				if (((TextView) view).getText().toString().equals(key)) {
					view.performClick();
				}
			}
		}
	}

	@Test
	public void theKeyboardDialogTypesIntoTheFieldItIsAttachedTo() {
		Activity activity = screen();
		EditText field = new EditText(activity);
		add(activity, field);
		NumberKeyBoardDialog keyboard = new NumberKeyBoardDialog(activity);
		keyboard.attachToEditText(field);
		field.performClick();
		Dialog shown = Screens.dialog();
		// Clicking the field must open this very dialog, not some other dialog.
		assertTrue(shown == keyboard && keyboard.isShowing());

		// one dot only, and not as the first character
		View keys = keyboard.findViewById(R.id.keyboard);
		// Traced: the leading "." is dropped, "1" "2" give "12", the second "." is kept, "5" gives
		// "12.5", the third "." is refused, and "7" is typed then removed by DEL.
		type(keys, ".", "1", "2", ".", "5", ".", "7", "DEL");
		assertEquals("12.5", field.getText().toString());
		keyboard.findViewById(R.id.keyboardHide).performClick();
		assertFalse(keyboard.isShowing());
	}

	@Test
	public void thePopKeyboardTypesIntoAScanFormAndSlidesInFromTheBottom() {
		Activity activity = screen();
		ScanFormView form = new ScanFormView(activity);
		add(activity, form);
		NumberKeyBoardPopDialog keyboard = new NumberKeyBoardPopDialog(activity);
		keyboard.setEnableDecimal(false);
		keyboard.attachToScanFormView(form);
		form.getEditText().performClick();
		assertTrue(keyboard.isShowing());
		assertEquals(R.style.BottomDialog_Animation, keyboard.getAnimationStyle());

		// With decimals off the dot is ignored: "4" "0" "9" give "409", DEL leaves "40", and "2"
		// ends at "402".
		type(keyboard.getContentView(), "4", ".", "0", "9", "DEL", "2");
		assertEquals("402", form.getText());
	}

	@Test
	public void aCheckedTextTogglesOnEachTapAndTellsItsListener() {
		Activity activity = screen();
		MyCheckedTextView check = new MyCheckedTextView(activity);
		add(activity, check);
		List<Boolean> told = new ArrayList<>();
		// The listener records every state it is told, so the list shows both the order and the
		// count of callbacks.
		check.setOnCheckedChangeListener((view, isChecked) -> told.add(isChecked));
		check.performClick();
		check.performClick();
		check.performClick();
		assertTrue(check.isChecked());
		assertEquals("[true, false, true]", told.toString());
	}

	@Test
	public void aReadOnlyScanFormIsClearedByItsOwnCall() {
		Activity activity = screen();
		// The contentEditInput attribute set to false makes the form read-only for typing, yet
		// setText and clearText must still change its text.
		ScanFormView form = new ScanFormView(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.contentEditInput, "false").build());
		add(activity, form);
		form.setText("A-1001");
		assertEquals("A-1001", form.getText());
		form.clearText();
		assertEquals("", form.getText());
	}
}
