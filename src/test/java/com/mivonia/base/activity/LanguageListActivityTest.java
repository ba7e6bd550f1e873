/*
 * Drives the translation feature end to end: a start screen that fetches the language table,
 * i18n-tagged views that take the English column, and the list of keys no row matched along with
 * their upload. The first test depends on shared state in MyApplication.languageUtil. Text that
 * finds no row while a screen is translated is what LanguageListActivity lists. The upload must
 * finish before downloadLanguage runs again, or the new row cannot come back. The other tests
 * cover menu items with no title, a page that fails during a paged download, and an upload when
 * the config has no language section.
 */
package com.mivonia.base.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.Tabs;
import com.PelbeVan.standin.PrintServiceStandIn;
import com.mivonia.base.R;
import com.mivonia.base.base.MyApplication;
import com.mivonia.base.bean.MyLanguage;
import com.mivonia.base.bean.ParameterSql;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.language.LanguageDao;
import com.mivonia.base.language.LanguageDb;
import com.mivonia.base.language.LanguageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageListActivityTest {

	@Test
	public void theStartScreenDownloadsTheTableTaggedViewsShowItAndMissingKeysUpload() throws Exception {
		StandIn.start();
		MyApplication application = (MyApplication) Screens.app();
		// The URL points at the local port of PrintServiceStandIn. Both settings are made before
		// StartActivity is launched, because the download the next assertion waits for starts with
		// that screen.
		application.getConfig().saveServerURL("http://127.0.0.1:" + PrintServiceStandIn.httpPort() + "/service");
		application.getConfig().getLanguageConfig().setEnable(true);

		// the base start screen finds no local table: it downloads one, then goes on to the login action
		StartActivity start = Screens.start(new Intent(application, StartActivity.class));
		// This polls for up to 10000 ms instead of asserting once, so the download has time to
		// complete.
		assertTrue(Screens.waitFor(() -> MyApplication.languageUtil.isAvailable(), 10000));
		// The clock moves past the configured start time, plus 100 ms, so the delayed move to the
		// login action has fired before the check.
		Screens.idle(application.getConfig().getStartTime() + 100);
		assertEquals(application.getConfig().getLoginAction(), shadowOf(start).getNextStartedActivity().getAction());

		// a screen of the caller with a view tagged i18n shows the English column (the device speaks English)
		ActivityController<AboutUsActivity> controller = Robolectric.buildActivity(AboutUsActivity.class,
				new Intent(application, AboutUsActivity.class)).create();
		AboutUsActivity about = controller.get();
		TextView tagged = new TextView(about);
		tagged.setTag("i18n");
		tagged.setText("参数错误");
		TextView untranslated = new TextView(about);
		untranslated.setTag("i18n");
		untranslated.setText("打印完成");
		((ViewGroup) about.findViewById(android.R.id.content)).addView(tagged);
		((ViewGroup) about.findViewById(android.R.id.content)).addView(untranslated);
		controller.start().resume().visible();
		assertEquals("Parameter error", tagged.getText().toString());
		// No row exists for this text, so it keeps its original characters and is expected among
		// the missing keys below.
		assertEquals("打印完成", untranslated.getText().toString());

		// that text has no row: five taps on the version open the list of missing keys, which uploads them
		TextView version = about.findViewById(R.id.versionCode);
		// Four clicks must not open anything, as checked next. Tabs.tap supplies the fifth, which
		// starts LanguageListActivity.
		for (int i = 0; i < 4; i++) {
			version.performClick();
		}
		assertEquals(null, shadowOf(about).getNextStartedActivity());
		LanguageListActivity list = Tabs.tap(about, R.id.versionCode);
		ListView keys = list.findViewById(R.id.listView);
		List<String> missing = new ArrayList<>();
		// Each adapter item is turned into a string, so the check below compares plain keys.
		for (int i = 0; i < keys.getAdapter().getCount(); i++) {
			missing.add(String.valueOf(keys.getAdapter().getItem(i)));
		}
		assertTrue(missing.toString(), missing.contains("打印完成"));
		// "select all" below the list (each row has a check box of the same id)
		TextView upload = list.findViewById(R.id.upload);
		((CheckBox) ((ViewGroup) upload.getParent()).findViewById(R.id.checkBox)).setChecked(true);
		// With select-all checked, the label counts every listed key; for example, three missing
		// keys give "上传 (3)".
		assertEquals("上传 (" + missing.size() + ")", upload.getText().toString());
		upload.performClick();
		assertTrue(Tabs.toast("上传成功"));

		// the server now sends the key back as a row of the table
		assertTrue(new LanguageDao(application).downloadLanguage().isSuccess());
		List<String> defaults = new ArrayList<>();
		for (MyLanguage language : new LanguageDb(application).getAll()) {
			defaults.add(LanguageUtil.getFieldValue(language, "lan0"));
		}
		assertTrue(defaults.toString(), defaults.contains("打印完成"));
	}

	@Test
	public void aMenuItemWithOnlyAnIconIsLeftAsItIs() {
		((MyApplication) Screens.app()).getConfig().getLanguageConfig().setEnable(true);
		// setup() runs the whole lifecycle, so the menu pass below works on a fully started
		// screen.
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		Menu menu = new PopupMenu(about, about.findViewById(android.R.id.content)).getMenu();
		menu.add("参数错误");
		// This item has a null title and only an icon. The assertion requires translation to leave
		// that title null.
		menu.add(Menu.NONE, 2, Menu.NONE, null).setIcon(android.R.drawable.ic_menu_search);
		about.onPrepareOptionsMenu(menu);
		assertEquals(null, menu.getItem(1).getTitle());
	}

	@Test
	public void aFailedMiddlePageKeepsTheTableThatIsThere() {
		MyApplication application = (MyApplication) Screens.app();
		MyLanguage row = new MyLanguage();
		row.setStrid("参数错误");
		row.setLan0("参数错误");
		// This one-row table is what the failing download must leave untouched.
		new LanguageDb(application).insert(Collections.singletonList(row));
		// three pages of one row each: the second fails (a network error), the last arrives
		List<Boolean> pages = new ArrayList<>();
		// Overriding executeMethod serves pages without any network; each call is one page.
		LanguageDao dao = new LanguageDao(application) {
			@Override
			public ResultDesc executeMethod(ParameterSql parameterSql) {
				ResultDesc page = new ResultDesc();
				// pages.size() counts the pages already served. The call made when it is 1, the
				// second page, fails; the first and third succeed.
				page.setSuccess(pages.size() != 1);
				page.setRows("[{\"strid\": \"打印完成\", \"lan0\": \"打印完成\"}]");
				page.setTotal(3);
				page.setTotalPage(3);
				pages.add(page.isSuccess());
				return page;
			}
		};
		// The download as a whole reports failure. The table still holds only the earlier row, so
		// nothing from the first or third page was written.
		assertFalse(dao.downloadLanguage().isSuccess());
		List<MyLanguage> kept = new LanguageDb(application).getAll();
		assertEquals(1, kept.size());
		assertEquals("参数错误", kept.get(0).getStrid());
	}

	@Test
	public void uploadWithoutALanguageConfigClosesItsProgressDialog() throws Exception {
		MyApplication application = (MyApplication) Screens.app();
		// This gives the list one key to show and upload.
		MyApplication.languageUtil.getNotFoundSet().add("打印完成");
		// a caller's config.xml without the language section
		java.lang.reflect.Field language = application.getConfig().getClass().getDeclaredField("languageConfig");
		language.setAccessible(true);
		language.set(application.getConfig(), null);
		LanguageListActivity list = Screens.start(new Intent(application, LanguageListActivity.class));
		TextView upload = list.findViewById(R.id.upload);
		((CheckBox) ((ViewGroup) upload.getParent()).findViewById(R.id.checkBox)).setChecked(true);
		upload.performClick();
		// The dialog the upload click shows must be dismissed within 5000 ms even though there is
		// no language config.
		Dialog progress = Screens.dialog();
		assertTrue(Screens.waitFor(() -> !progress.isShowing(), 5000));
	}
}
