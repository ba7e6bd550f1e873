/*
 * Sends one request through each client path in the app: an OkGo JSON post with a DialogCallback,
 * the MyBaseDao callbacks of OrderDao and FeedbackDao, and the blocking UserDao.login. Answers
 * that arrive through a callback are put in an AtomicReference, and Screens.waitFor polls it for
 * up to 10000 ms. The last login test changes Config's debugKey and expects a refusal.
 */
package com.PelbeVan.print.remoteDao;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.Screens;
import com.PelbeVan.print.StandIn;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.bean.QuestionMessage;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.bean.order.QueryOrderVo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.mivonia.base.bean.ResultDesc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** One call through each of the app's three ways to the print service, answered by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test's requests find the service running.
		StandIn.start();
	}

	private BaseResult<User> okGoLogin(String password) throws Exception {
		// The callback writes this and the test thread polls it, so the write has to be visible
		// across threads.
		final AtomicReference<BaseResult<User>> answer = new AtomicReference<>();
		OkGo.<BaseResult<User>>post(Urls.LOGIN_URL)
				.upJson("{\"mobilePhone\":\"13800138000\",\"password\":\"" + password + "\",\"regType\":\"0\"}")
				.isMultipart(false)
				.execute(new DialogCallback<BaseResult<User>>(null) {
					// Only success is handled, so on a failed request answer stays null and the
					// wait below fails the test.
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
		// Checks that requests go to the local machine over HTTPS before any are sent.
		assertTrue(Urls.LOGIN_URL.startsWith("https://127.0.0.1:"));
		BaseResult<User> ok = okGoLogin("123456");
		assertTrue(ok.success);
		assertEquals(1001, ok.data.getUserId());
		// The same phone with a wrong password must fail, so the answer depends on the request
		// body.
		assertFalse(okGoLogin("wrong").success);
	}

	@Test
	public void myBaseDaoFormPostIsAnsweredFromTheRequest() throws Exception {
		QueryOrderVo query = new QueryOrderVo();
		query.setOrderId("260001");
		query.setUserInfoId(1001);
		// The result is typed Object because a failure returns a ResultDesc; assertEquals then
		// fails instead of a cast throwing.
		Object phone = BackendsTest.<String>answer(callback -> new OrderDao(Screens.app()).getOrderPhone(query, callback));
		assertEquals("17000001234", phone);
	}

	@Test
	public void configMethodPostIsAnsweredFromTheRequest() {
		User user = new User();
		user.setMobilePhone("13800138001");
		user.setPassword("654321");
		UserDao dao = new UserDao(Screens.app());
		// login returns its result directly, so no wait is needed. This phone accepts 654321 and
		// rejects 123456, so credentials are checked per phone.
		assertTrue(dao.login(user).isSuccess());
		user.setPassword("123456");
		assertFalse(dao.login(user).isSuccess());
	}

	@Test
	public void formPostsSignedWithAnotherKeyAreRefused() throws Exception {
		java.lang.reflect.Field key = com.mivonia.base.base.Config.class.getDeclaredField("debugKey");
		key.setAccessible(true);
		// Reflection replaces the private debugKey on the app's Config. The credentials accepted
		// above must now be refused.
		key.set(((com.mivonia.base.base.MyApplication) Screens.app()).getConfig(), "otherkey");
		User user = new User();
		user.setMobilePhone("13800138001");
		user.setPassword("654321");
		assertFalse(new UserDao(Screens.app()).login(user).isSuccess());
	}

	/** Waits for the callback's answer: the result of either branch. */
	private static <B> Object answer(java.util.function.Consumer<MyBaseDao.HttpCallback<B>> call) throws Exception {
		// Either branch sets this, so a failure also ends the wait.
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
		return answer.get();
	}

	@Test
	public void feedbackDaoBuiltWithTheContextAloneAnswers() throws Exception {
		QuestionMessage message = new QuestionMessage();
		message.setQuestion_user_id("1001");
		message.setQuestion_content("打印机不出纸");
		// The cast holds on both branches because success data is a ResultDesc here too.
		ResultDesc sent = (ResultDesc) BackendsTest.<ResultDesc>answer(callback -> new FeedbackDao(Screens.app()).submit(message, callback));
		assertTrue(sent.isSuccess());
	}
}
