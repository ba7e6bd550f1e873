package com.PelbeVan.print.remoteDao;

import android.preference.PreferenceManager;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.Printing;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.print.bean.AppPrintBean;
import com.PelbeVan.print.bean.QuestionMessage;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.bean.order.QueryOrderVo;
import com.PelbeVan.standin.PrintServiceStandIn;
import com.gprinter.command.EscCommand;
import com.lzy.okgo.HOktttps;
import com.lzy.okgo.model.Response;
import com.mivonia.base.bean.ResultDesc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** One call through each of the app's three ways to the print service, answered by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendsTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	private BaseResult<User> okGoLogin(String password) throws Exception {
		final AtomicReference<BaseResult<User>> answer = new AtomicReference<>();
		HOktttps.<BaseResult<User>>post(Urls.LOGIN_URL)
				.upJson("{\"mobilePhone\":\"13800138000\",\"password\":\"" + password + "\",\"regType\":\"0\"}")
				.isMultipart(false)
				.execute(new DialogCallback<BaseResult<User>>(null) {
					@Override
					public void onSuccess(Response<BaseResult<User>> response) {
						answer.set(response.body());
					}
				});
		assertTrue(Screens.waitFor(() -> answer.get() != null, 10000));
		return answer.get();
	}

	@Test
	public void okGoJsonPostIsAnsweredFromTheRequest() throws Exception {
		assertTrue(Urls.LOGIN_URL.startsWith("https://127.0.0.1:"));
		BaseResult<User> ok = okGoLogin("123456");
		assertTrue(ok.success);
		assertEquals(1001, ok.data.getUserId());
		assertFalse(okGoLogin("wrong").success);
	}

	@Test
	public void myBaseDaoFormPostIsAnsweredFromTheRequest() throws Exception {
		QueryOrderVo query = new QueryOrderVo();
		query.setOrderId("260001");
		query.setUserInfoId(1001);
		final AtomicReference<Object> answer = new AtomicReference<>();
		new OrderDao(Screens.app()).getOrderPhone(query, new MyBaseDao.HttpCallback<String>() {
			@Override
			public void onSuccessCallback(String phone) {
				answer.set(phone);
			}

			@Override
			public void onFailedCallback(ResultDesc result) {
				answer.set(result);
			}
		});
		assertTrue(Screens.waitFor(() -> answer.get() != null, 10000));
		assertEquals("17000001234", answer.get());
	}

	@Test
	public void configMethodPostIsAnsweredFromTheRequest() {
		User user = new User();
		user.setMobilePhone("13800138001");
		user.setPassword("654321");
		UserDao dao = new UserDao(Screens.app());
		assertTrue(dao.login(user).isSuccess());
		user.setPassword("123456");
		assertFalse(dao.login(user).isSuccess());
	}

	@Test
	public void formPostsSignedWithAnotherKeyAreRefused() throws Exception {
		java.lang.reflect.Field key = com.mivonia.base.base.Config.class.getDeclaredField("debugKey");
		key.setAccessible(true);
		key.set(((com.mivonia.base.base.MyApplication) Screens.app()).getConfig(), "otherkey");
		User user = new User();
		user.setMobilePhone("13800138001");
		user.setPassword("654321");
		assertFalse(new UserDao(Screens.app()).login(user).isSuccess());
	}

	/** Waits for the callback's answer: the result of either branch. */
	private static <B> B answer(java.util.function.Consumer<MyBaseDao.HttpCallback<B>> call) throws Exception {
		final AtomicReference<Object> answer = new AtomicReference<>();
		call.accept(new MyBaseDao.HttpCallback<B>() {
			@Override
			public void onSuccessCallback(B data) {
				answer.set(data);
			}

			@Override
			public void onFailedCallback(ResultDesc result) {
				answer.set(result);
			}
		});
		assertTrue(Screens.waitFor(() -> answer.get() != null, 10000));
		@SuppressWarnings("unchecked") B data = (B) answer.get();
		return data;
	}

	@Test
	public void feedbackDaoBuiltWithTheContextAloneAnswers() throws Exception {
		QuestionMessage message = new QuestionMessage();
		message.setQuestion_user_id("1001");
		message.setQuestion_content("打印机不出纸");
		ResultDesc sent = answer(callback -> new FeedbackDao(Screens.app()).submit(message, callback));
		assertTrue(sent.isSuccess());
	}

	@Test
	public void cloudTextAndImageJobsEndWithACutWhenTheCutterIsOn() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().putBoolean(SettingsActivity.KEY_CUTTER, true).commit();
		WifiPrintDao dao = new WifiPrintDao(Screens.app());
		for (int type : new int[]{AppPrintBean.DATA_TYPE_TEXT, AppPrintBean.DATA_TYPE_IMAGE}) {
			AppPrintBean job = new AppPrintBean();
			job.setUserInfoId(1001);
			job.setDataType(type);
			EscCommand esc = new EscCommand();
			esc.addText("Hello\n");
			job.addData(AppPrintBean.escToData(esc));
			ResultDesc sent = answer(callback -> {
				if (type == AppPrintBean.DATA_TYPE_TEXT) {
					dao.wifiPrintln(job, callback);
				} else {
					dao.printlnImage(job, callback);
				}
			});
			assertTrue(sent.isSuccess());
			List<String> jobs = PrintServiceStandIn.printJobData(Printing.CLOUD_PRINTER);
			byte[] data = Printing.unhex(jobs.get(jobs.size() - 1));
			assertArrayEquals(new byte[]{0x1D, 0x56, 0x42, 0x00}, Arrays.copyOfRange(data, data.length - 4, data.length));
		}
	}
}
