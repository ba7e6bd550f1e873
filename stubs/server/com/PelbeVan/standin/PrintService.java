/*
 * Part of the stand-in for the print service that cannot be had here (see PrintServiceStandIn):
 * its state, kept in memory, and one small handler per call the app makes. Users, codes, tickets,
 * products, pictures, templates, feedback, settings and bound printers are made by the calls;
 * orders, picture categories, store bindings, seeded printers, versions, the launcher ad and the
 * language rows come from seed.json.
 */
package com.PelbeVan.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class PrintService {

	interface Handler {
		Object handle(Call call);
	}

	/** A refused call: message for the user, code for statusCode / ResultDesc.code. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(String message) {
			this(1, message);
		}

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static class Upload {
		final String field;
		final String fileName;
		final byte[] content;

		Upload(String field, String fileName, byte[] content) {
			this.field = field;
			this.fileName = fileName;
			this.content = content;
		}
	}

	/** What a request carries; body is the JSON body or the "method" parameter. */
	static class Call {
		Headers headers;
		String host;
		Map<String, String> form;
		List<Upload> files;
		JsonObject json;
		JsonElement body;
		String message;
		String session;

		String arg(String key) {
			String value = body != null && body.isJsonObject() ? str(body.getAsJsonObject(), key) : null;
			return value != null ? value : form.get(key);
		}

		String need(String key, String what) {
			String value = arg(key);
			if (value == null || value.trim().isEmpty() || value.equals("null")) {
				throw new Fail("缺少" + what);
			}
			return value.trim();
		}

		int needInt(String key, String what) {
			try {
				return Integer.parseInt(need(key, what));
			} catch (NumberFormatException e) {
				throw new Fail(what + "格式错误");
			}
		}
	}

	private static final Charset GBK = Charset.forName("GBK");
	private static final int CANCELLED = 20;
	private final SecureRandom random = new SecureRandom();
	private final int httpPort;

	final Map<String, Handler> json = new HashMap<>();
	final Map<String, Handler> pages = new HashMap<>();
	final Map<String, Handler> methods = new HashMap<>();
	final Map<String, Handler> legacy = new HashMap<>();

	private final List<JsonObject> users = new ArrayList<>();
	private final Map<String, String> authCodes = new HashMap<>();
	private final Map<String, Long> authCodeTimes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<JsonObject> imageTypes = new ArrayList<>();
	private final List<JsonObject> pictures = new ArrayList<>();
	private final List<JsonObject> stores = new ArrayList<>();
	private final List<JsonObject> printers = new ArrayList<>();
	private final Map<Integer, List<JsonObject>> printJobs = new HashMap<>();
	private final List<JsonObject> orders = new ArrayList<>();
	private final List<JsonObject> tickets = new ArrayList<>();
	private final List<JsonObject> products = new ArrayList<>();
	private final Map<Integer, JsonArray> templates = new HashMap<>();
	private final Map<Integer, JsonObject> settings = new HashMap<>();
	private final List<JsonObject> questions = new ArrayList<>();
	private final List<JsonObject> languages = new ArrayList<>();
	/** Users whose push devices were cleared (user/jpushClear), in call order. */
	private final List<String> pushClears = new ArrayList<>();
	private final List<JsonObject> versions = new ArrayList<>();
	private final JsonObject seed;
	private int nextId = 1;

	PrintService(JsonObject seed, String versionMethod, int httpPort) throws IOException {
		this.seed = seed;
		this.httpPort = httpPort;
		for (JsonElement e : seed.getAsJsonArray("files")) {
			JsonObject f = e.getAsJsonObject();
			files.put(str(f, "name"), png(f.get("width").getAsInt(), f.get("height").getAsInt(), str(f, "color")));
		}
		addAll(users, seed, "users");
		addAll(imageTypes, seed, "imageTypes");
		addAll(pictures, seed, "pictures");
		addAll(stores, seed, "stores");
		addAll(printers, seed, "printers");
		addAll(languages, seed, "languages");
		addAll(versions, seed, "versions");
		addAll(questions, seed, "questions");
		Calendar today = Calendar.getInstance();
		for (JsonElement e : seed.getAsJsonArray("orders")) {
			JsonObject order = e.getAsJsonObject().deepCopy();
			Calendar day = (Calendar) today.clone();
			day.add(Calendar.DAY_OF_MONTH, -order.remove("daysAgo").getAsInt());
			order.addProperty("orderCreateTime", date(day.getTime(), "yyyy-MM-dd") + " " + order.remove("time").getAsString());
			orders.add(order);
		}
		for (JsonObject v : versions) {
			files.put(str(v, "file"), apk(v));
		}
		for (List<JsonObject> list : Arrays.asList(users, pictures, stores, printers)) {
			for (JsonObject o : list) {
				for (String key : new String[]{"userId", "pictureId", "storeId", "id"}) {
					if (o.has(key)) {
						nextId = Math.max(nextId, o.get(key).getAsInt() + 1);
					}
				}
			}
		}

		json.put("user/loginUser", this::login);
		json.put("user/sendAuthCode", this::sendAuthCode);
		json.put("user/registerUser", this::register);
		json.put("user/resetPassword", this::resetPassword);
		json.put("user/completeInfo", this::completeInfo);
		json.put("user/changePassword", this::changePassword);
		json.put("user/jpushClear", c -> {
			pushClears.add(str(user(c, "userId"), "userId"));
			return null;
		});
		json.put("picture/listAllImageType", c -> imageTypes);
		json.put("picture/listAllImage", this::listAllImage);
		json.put("picture/listQZImage", this::listCircleImage);
		json.put("picture/fileUpload", this::uploadPicture);
		json.put("picture/savePicture", this::savePicture);
		json.put("storebind/getStoreBind", this::storeBind);
		json.put("storebind/meituan/bind", c -> authorizeUrl(c, 1));
		json.put("storebind/eleme/bind", c -> authorizeUrl(c, 2));
		json.put("storebind/baidu/bind", c -> authorizeUrl(c, 3) + "&storeId=" + c.need("storeId", "门店ID"));
		json.put("storebind/meituan/unbind", this::unbindStore);
		json.put("storebind/baidu/unbind", this::unbindStore);
		json.put("storebind/listBindPrinter", c -> userPrinters(user(c, "userInfoId")));
		json.put("order/listOrder", this::listOrder);
		json.put("order/getOrderDetail", this::orderDetail);
		json.put("order/cloudPrintBT", c -> hex(orderTicket(order(c.need("orderCode", "订单号")))));
		json.put("order/cloudPrint", this::cloudPrintOrder);
		json.put("order/getBusStat", c -> busStat(user(c, "userId"), false));
		json.put("order/getCurrentBusStat", c -> busStat(user(c, "userId"), true));
		json.put("order/getAutoOrderStatus", c -> settings(user(c, "userInfoId")));
		json.put("order/configAutoOrder", this::configAutoOrder);
		json.put("sysconfig/getCutSwitch", c -> settings(user(c, "userId")));
		json.put("sysconfig/saveCutSwitch", this::saveCutSwitch);
		json.put("order/listTemplate", this::listTemplate);
		json.put("order/saveTemplate", this::saveTemplate);
		json.put("ticket/listTicketByUser", c -> page(owned(tickets, "userId", user(c, "userId")), c));
		json.put("ticket/saveTicket", this::saveTicket);
		json.put("ticket/deleteTicket", this::deleteTicket);
		json.put("product/listProductByUser", c -> owned(products, "userID", user(c, "userID")));
		json.put("product/saveProduct", this::saveProduct);
		json.put("product/deleteProduct", this::deleteProduct);
		json.put("printer/getActiveConfig", c -> {
			user(c, "userInfoId");
			return seed.get("activeConfig");
		});
		json.put("printer/bindDevice", this::bindDevice);
		json.put("printer/unbindDevice", this::unbindDevice);
		json.put("printer/printTest", this::print);
		json.put("printer/printImage", this::print);
		json.put("printer/cleanTask", this::cleanTask);
		json.put("printer/getVersion", c -> version(printer(c)));
		json.put("printer/setVolume", this::setVolume);
		pages.put("storebind/authorize", this::authorizePage);
		pages.put("storebind/unbound", c -> page("解绑", "门店 " + c.form.get("storeId") + " 已解除绑定", null));

		methods.put("loginUser", this::loginMethod);
		methods.put("findPassword", this::findPassword);
		methods.put("launcherAd", this::launcherAd);
		methods.put("question/commitQuestionContent", this::commitQuestion);
		methods.put("question/questionList", this::questionList);
		methods.put("question/statisUserUnread", this::unreadCount);
		methods.put("common/fileUploadList", c -> storeUploads(c, "files"));
		methods.put("get.langdata", this::languageData);
		methods.put("common.cud", this::languageInsert);
		methods.put(versionMethod, this::findMaxVersion);

		legacy.put("/api/service/meituan/business/getRealPhone", this::realPhone);
		legacy.put("/api/service/core/ticketTemplate/testPrintTemplate", this::testPrintTemplate);
	}

	byte[] file(String name) {
		synchronized (this) {
			return files.get(name);
		}
	}

	/* ================= users and codes ================= */

	private JsonObject login(Call c) {
		String phone = c.need("mobilePhone", "手机号");
		String password = c.need("password", "密码");
		JsonObject user = byPhone(phone);
		if (user == null) {
			// a third-party account has no phone yet: it signs in with its account name (the stand-in for the
			// third-party sign-in the app lacks), and the app then asks for a phone (PerfectActivity)
			user = byAccount(phone);
		}
		if (user == null || !password.equals(str(user, "password"))) {
			throw new Fail("手机号或密码错误");
		}
		return user;
	}

	private JsonObject loginMethod(Call c) {
		JsonObject user = login(c);
		c.session = str(user, "authToken");
		return user;
	}

	/** A new code for the phone, at most one a minute; the app reads it back from the answer (AuthCodeBean.authCode). */
	private JsonObject sendAuthCode(Call c) {
		String phone = c.need("mobilePhone", "手机号");
		if (!phone.matches("\\d{5,15}")) {
			throw new Fail("手机号格式错误");
		}
		Long sent = authCodeTimes.get(phone);
		if (sent != null && System.currentTimeMillis() - sent < 60000) {
			throw new Fail("验证码已发送, 请60秒后再试");
		}
		authCodeTimes.put(phone, System.currentTimeMillis());
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		authCodes.put(phone, code);
		JsonObject bean = new JsonObject();
		bean.addProperty("mobilePhone", phone);
		bean.addProperty("authCode", code);
		return bean;
	}

	/** The phone must have asked for a code, and the code sent must be that code. A call that succeeds uses it up. */
	private void checkCode(String phone, String code) {
		String expected = authCodes.get(phone);
		if (expected == null) {
			throw new Fail("请先获取验证码");
		}
		if (!code.equals(expected)) {
			throw new Fail("验证码错误");
		}
	}

	private JsonObject register(Call c) {
		String phone = c.need("mobilePhone", "手机号");
		String password = c.need("password", "密码");
		checkCode(phone, c.need("authCode", "验证码"));
		if (byPhone(phone) != null) {
			throw new Fail("该手机号已注册");
		}
		JsonObject user = new JsonObject();
		user.addProperty("userId", nextId++);
		user.addProperty("mobilePhone", phone);
		user.addProperty("password", password);
		user.addProperty("nickName", c.arg("nickName"));
		user.addProperty("country", c.arg("country"));
		user.addProperty("regType", 0);
		user.addProperty("woid", "");
		user.addProperty("authToken", UUID.randomUUID().toString());
		users.add(user);
		authCodes.remove(phone);
		return user;
	}

	private JsonObject resetPassword(Call c) {
		String phone = c.need("mobilePhone", "手机号");
		String password = c.need("newPassword", "新密码");
		checkCode(phone, c.need("authCode", "验证码"));
		if (!password.equals(c.arg("confirmPassword"))) {
			throw new Fail("两次密码不一致");
		}
		return setPassword(phone, password);
	}

	/** The form service's reset: User {mobilePhone, password, verificationCode}. */
	private JsonObject findPassword(Call c) {
		String phone = c.need("mobilePhone", "手机号");
		checkCode(phone, c.need("verificationCode", "验证码"));
		return setPassword(phone, c.need("password", "新密码"));
	}

	private JsonObject setPassword(String phone, String password) {
		JsonObject user = byPhone(phone);
		if (user == null) {
			throw new Fail("该手机号未注册");
		}
		user.addProperty("password", password);
		authCodes.remove(phone);
		return user;
	}

	/** A third-party account gets a phone and password, with the code texted to that phone. */
	private JsonObject completeInfo(Call c) {
		JsonObject user = user(c, "userId");
		String phone = c.need("mobilePhone", "手机号");
		checkCode(phone, c.need("authCode", "验证码"));
		JsonObject other = byPhone(phone);
		if (other != null && other != user) {
			throw new Fail("该手机号已注册");
		}
		user.addProperty("mobilePhone", phone);
		user.addProperty("password", c.need("password", "密码"));
		user.addProperty("nickName", c.arg("nickName"));
		user.addProperty("country", c.arg("country"));
		user.addProperty("regType", c.arg("regType"));
		authCodes.remove(phone);
		return user;
	}

	private JsonObject changePassword(Call c) {
		JsonObject user = user(c, "userId");
		if (!str(user, "password").equals(c.arg("password"))) {
			throw new Fail("原密码错误");
		}
		String newPassword = c.arg("newPassword");
		if (newPassword != null && !newPassword.isEmpty()) {
			user.addProperty("password", newPassword);
		}
		if (c.arg("nickName") != null) {
			user.addProperty("nickName", c.arg("nickName"));
		}
		return user;
	}

	/** The code last sent to the phone and not used yet (what the user reads in the SMS), or null. */
	String sentCode(String phone) {
		return authCodes.get(phone);
	}

	private JsonObject byAccount(String account) {
		for (JsonObject user : users) {
			if (account.equals(str(user, "account"))) {
				return user;
			}
		}
		return null;
	}

	private JsonObject byPhone(String phone) {
		for (JsonObject user : users) {
			if (phone.equals(str(user, "mobilePhone"))) {
				return user;
			}
		}
		return null;
	}

	/** The user named by the key (userInfoId, userId...), else by the "token" header. */
	private JsonObject user(Call c, String key) {
		String id = c.arg(key);
		String token = c.headers.getFirst("token");
		for (JsonObject user : users) {
			if (id != null ? id.equals(str(user, "userId")) : token != null && token.equals(str(user, "authToken"))) {
				return user;
			}
		}
		throw new Fail("用户不存在");
	}

	private JsonObject userById(int id) {
		for (JsonObject user : users) {
			if (user.get("userId").getAsInt() == id) {
				return user;
			}
		}
		throw new Fail("用户不存在");
	}

	/* ================= pictures ================= */

	/** One object: imageHost and the categories asked for (typeId 0: every one), paths relative to imageHost. */
	private Object listAllImage(Call c) {
		int typeId = c.needInt("typeId", "分类");
		JsonArray groups = new JsonArray();
		for (JsonObject type : imageTypes) {
			int id = type.get("pictureTypeId").getAsInt();
			if (typeId == 0 || typeId == id) {
				JsonObject group = new JsonObject();
				group.addProperty("name", str(type, "name"));
				group.addProperty("pictureTypeId", id);
				JsonArray images = new JsonArray();
				for (JsonObject image : page(visiblePictures(id, false, c), c)) {
					images.add(image);
				}
				group.add("pictureVOList", images);
				groups.add(group);
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("imageHost", fileUrl(c, ""));
		result.add("pictureTypeVOList", groups);
		if (typeId != 0 && groups.size() == 0) {
			throw new Fail("没有该分类");
		}
		return result;
	}

	private Object listCircleImage(Call c) {
		return page(visiblePictures(c.needInt("typeId", "分类"), true, c), c);
	}

	/**
	 * Seed and saved pictures of the type, for everyone (the list calls carry no user); imagePath is
	 * the stored file's URL, or its name when the answer gives the imageHost.
	 */
	private List<JsonObject> visiblePictures(int typeId, boolean fullPath, Call c) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject p : pictures) {
			if (p.get("typeId").getAsInt() == typeId) {
				JsonObject image = p.deepCopy();
				image.addProperty("imagePath", fullPath ? fileUrl(c, str(image, "file")) : str(image, "file"));
				image.remove("file");
				list.add(image);
			}
		}
		return list;
	}

	/** Multipart part "file"; the answer is the stored file's URL. */
	private String uploadPicture(Call c) {
		if (c.headers.getFirst("token") != null) {
			user(c, "userId");
		}
		return storeUploads(c, "file").get(0);
	}

	private List<String> storeUploads(Call c, String field) {
		List<String> urls = new ArrayList<>();
		for (Upload upload : c.files) {
			if (upload.field.equals(field)) {
				String name = (nextId++) + "-" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
				files.put(name, upload.content);
				urls.add(fileUrl(c, name));
			}
		}
		if (urls.isEmpty()) {
			throw new Fail("没有上传文件");
		}
		return urls;
	}

	private JsonObject savePicture(Call c) {
		JsonObject user = user(c, "userId");
		int typeId = c.needInt("typeId", "分类");
		String path = c.need("imagePath", "图片地址");
		String file = path.substring(path.lastIndexOf('/') + 1);
		if (files.get(file) == null) {
			throw new Fail("图片未上传");
		}
		boolean known = typeId == -1;
		for (JsonObject type : imageTypes) {
			known |= type.get("pictureTypeId").getAsInt() == typeId;
		}
		if (!known) {
			throw new Fail("没有该分类");
		}
		JsonObject picture = new JsonObject();
		picture.addProperty("pictureId", nextId++);
		picture.addProperty("typeId", typeId);
		picture.addProperty("userId", user.get("userId").getAsInt());
		picture.addProperty("userName", c.arg("userName"));
		picture.addProperty("file", file);
		picture.addProperty("auditStatus", c.arg("auditStatus"));
		picture.addProperty("status", c.arg("status"));
		picture.addProperty("createTime", date(new Date(), "yyyy-MM-dd HH:mm:ss"));
		pictures.add(picture);
		return picture;
	}

	private JsonObject launcherAd(Call c) {
		JsonObject ad = seed.getAsJsonObject("launcherAd").deepCopy();
		ad.addProperty("imagePath", fileUrl(c, str(ad, "file")));
		ad.addProperty("url", fileUrl(c, str(ad, "file")));
		ad.remove("file");
		return ad;
	}

	/* ================= store bindings ================= */

	private JsonObject storeBind(Call c) {
		JsonObject user = user(c, "userInfoId");
		JsonObject result = new JsonObject();
		String[] names = {"mt", "elm", "bd"};
		for (int platform = 1; platform <= 3; platform++) {
			JsonArray list = new JsonArray();
			for (JsonObject store : owned(stores, "userId", user)) {
				if (store.get("platformId").getAsInt() == platform) {
					list.add(store);
				}
			}
			result.addProperty(names[platform - 1] + "BindStatus", list.size() > 0 ? 1 : 0);
			result.add(names[platform - 1] + "StoreList", list);
		}
		return result;
	}

	private String authorizeUrl(Call c, int platform) {
		return "http://" + c.host + ":" + httpPort + "/printapp/storebind/authorize?platformId=" + platform
				+ "&userInfoId=" + user(c, "userInfoId").get("userId").getAsInt();
	}

	/** The platform's authorization page: binds the platform's first free store (or the store asked for) to the user. */
	private String authorizePage(Call c) {
		JsonObject user;
		try {
			user = user(c, "userInfoId");
		} catch (Fail e) {
			return page("授权", e.getMessage(), "app.onError('" + e.getMessage() + "')");
		}
		for (JsonObject store : stores) {
			if (!store.has("userId") && String.valueOf(store.get("platformId").getAsInt()).equals(c.form.get("platformId"))
					&& (c.form.get("storeId") == null || c.form.get("storeId").equals(str(store, "storeId")))) {
				store.addProperty("userId", user.get("userId").getAsInt());
				store.addProperty("bindStatus", 1);
				store.addProperty("bindTime", date(new Date(), "yyyy-MM-dd HH:mm:ss"));
				store.addProperty("authToken", UUID.randomUUID().toString());
				return page("授权", "门店 " + str(store, "storeName") + " 已授权", "app.onSuccess()");
			}
		}
		return page("授权", "没有可授权的门店", "app.onError('没有可授权的门店')");
	}

	private String unbindStore(Call c) {
		JsonObject user = user(c, "userInfoId");
		String storeId = c.need("storeId", "门店");
		for (JsonObject store : owned(stores, "userId", user)) {
			if (storeId.equals(str(store, "storeId"))) {
				store.remove("userId");
				store.addProperty("bindStatus", 0);
				return "http://" + c.host + ":" + httpPort + "/printapp/storebind/unbound?storeId=" + storeId;
			}
		}
		throw new Fail("该门店未绑定");
	}

	private static String page(String title, String text, String script) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><p>" + text + "</p>"
				+ (script == null ? "" : "<script>if (window.app) { " + script + "; }</script>") + "</body></html>";
	}

	/* ================= orders ================= */

	private List<JsonObject> listOrder(Call c) {
		JsonObject user = user(c, "userInfoId");
		String day = c.need("date", "日期");
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject order : owned(orders, "userInfoId", user)) {
			if (str(order, "orderCreateTime").startsWith(day)) {
				JsonObject item = new JsonObject();
				for (String key : new String[]{"orderId", "oCode", "platformType", "serialNo", "storeName", "userName",
						"userAddress", "totalFee", "orderCreateTime", "isPre", "preTime"}) {
					item.add(key, order.get(key));
				}
				item.add("orderStatus", order.get("listStatus"));
				list.add(item);
			}
		}
		return list;
	}

	private JsonObject orderDetail(Call c) {
		JsonObject detail = order(c.need("orderId", "订单号")).deepCopy();
		detail.remove("listStatus");
		detail.remove("realPhone");
		return detail;
	}

	private JsonObject order(String code) {
		for (JsonObject order : orders) {
			if (code.equals(str(order, "oCode")) || code.equals(str(order, "orderId"))) {
				return order;
			}
		}
		throw new Fail("订单不存在");
	}

	private JsonObject realPhone(Call c) {
		JsonObject user = user(c, "userInfoId");
		JsonObject order = order(c.need("orderId", "订单号"));
		if (order.get("userInfoId").getAsInt() != user.get("userId").getAsInt() || !order.has("realPhone")) {
			throw new Fail("无法查看该订单号码");
		}
		JsonObject result = new JsonObject();
		result.add("receiptRealPhone", order.get("realPhone"));
		return result;
	}

	private Object cloudPrintOrder(Call c) {
		JsonObject user = user(c, "userInfoId");
		JsonObject order = order(c.need("orderCode", "订单号"));
		if (order.get("userInfoId").getAsInt() != user.get("userId").getAsInt()) {
			throw new Fail("订单不存在");
		}
		return queue(c, userPrinters(user), orderTicket(order), 0);
	}

	/** Turnover of the orders not cancelled: today, and with the list per day when asked. */
	private JsonObject busStat(JsonObject user, boolean perDay) {
		Map<String, double[]> days = new TreeMap<>();
		for (JsonObject order : owned(orders, "userInfoId", user)) {
			if (order.get("listStatus").getAsInt() != CANCELLED) {
				double[] day = days.computeIfAbsent(str(order, "orderCreateTime").substring(0, 10), k -> new double[2]);
				day[0] += order.get("totalFee").getAsDouble();
				day[1]++;
			}
		}
		double[] today = days.getOrDefault(date(new Date(), "yyyy-MM-dd"), new double[2]);
		JsonObject result = new JsonObject();
		result.addProperty("todaySumMoney", String.format(Locale.ROOT, "%.2f", today[0]));
		result.addProperty("todaySumOrder", String.valueOf((int) today[1]));
		if (perDay) {
			JsonArray list = new JsonArray();
			for (Map.Entry<String, double[]> day : ((TreeMap<String, double[]>) days).descendingMap().entrySet()) {
				JsonObject item = new JsonObject();
				item.addProperty("date", day.getKey());
				item.addProperty("fee", String.format(Locale.ROOT, "%.2f", day.getValue()[0]));
				list.add(item);
			}
			result.add("busStatList", list);
		}
		return result;
	}

	/** ESC/POS bytes of an order ticket (GBK text). */
	private byte[] orderTicket(JsonObject order) {
		Escpos p = new Escpos();
		p.center().big().line("#" + txt(order, "serialNo") + " " + platformName(order.get("platformType").getAsInt())).normal();
		p.line(txt(order, "storeName"));
		if (order.get("orderStatus").getAsInt() == 5) {
			p.big().line("** 订单已取消 **").normal();
		}
		p.left().line("订单号: " + txt(order, "orderId")).line("下单时间: " + txt(order, "orderCreateTime"));
		if (order.get("isPre").getAsInt() == 1) {
			p.line("预订送达: " + txt(order, "preTime"));
		}
		p.line("--------------------------------");
		for (JsonElement e : order.getAsJsonArray("productList")) {
			JsonObject product = e.getAsJsonObject();
			p.line(txt(product, "productName") + "  x" + txt(product, "productNum") + "  " + txt(product, "productPrice"));
		}
		p.line("--------------------------------");
		p.line("配送费: " + txt(order, "sendFee")).line("包装费: " + txt(order, "packageFee"));
		p.big().line("合计: " + txt(order, "totalFee")).normal();
		p.line("--------------------------------");
		p.line(txt(order, "userAddress")).line(txt(order, "userName") + " " + txt(order, "userPhone"));
		if (!txt(order, "remark").isEmpty()) {
			p.line("备注: " + txt(order, "remark"));
		}
		return p.cut();
	}

	private static String platformName(int type) {
		return type == 1 ? "美团外卖" : type == 2 ? "饿了么" : type == 3 ? "饿百零售" : "外卖";
	}

	/* ================= settings ================= */

	private JsonObject settings(JsonObject user) {
		int id = user.get("userId").getAsInt();
		JsonObject s = settings.get(id);
		if (s == null) {
			s = seed.getAsJsonObject("settings").deepCopy();
			s.addProperty("userInfoId", id);
			settings.put(id, s);
		}
		return s;
	}

	private JsonObject configAutoOrder(Call c) {
		JsonObject s = settings(user(c, "userId"));
		s.addProperty("autoPrinting", zeroOrOne(c, "autoPrinting", "自动接单"));
		return s;
	}

	private JsonObject saveCutSwitch(Call c) {
		JsonObject s = settings(user(c, "userId"));
		int lines = c.needInt("paperWalk", "走纸行数");
		if (lines < 0) {
			throw new Fail("走纸行数格式错误");
		}
		s.addProperty("status", zeroOrOne(c, "cut", "切纸"));
		s.addProperty("attrValue1", String.valueOf(lines));
		return s;
	}

	private static int zeroOrOne(Call c, String key, String what) {
		int value = c.needInt(key, what);
		if (value != 0 && value != 1) {
			throw new Fail(what + "格式错误");
		}
		return value;
	}

	/* ================= cloud ticket templates ================= */

	/** The user's saved groups, else the seed's default groups for the user. */
	private JsonArray listTemplate(Call c) {
		JsonObject user = user(c, "userInfoId");
		JsonArray saved = templates.get(user.get("userId").getAsInt());
		if (saved != null) {
			return saved.deepCopy();
		}
		JsonArray list = seed.getAsJsonArray("templates").deepCopy();
		for (JsonElement e : list) {
			e.getAsJsonObject().addProperty("userInfoId", user.get("userId").getAsInt());
		}
		return list;
	}

	/** {"data": JSON text of the whole group list}; every group names its user. */
	private Object saveTemplate(Call c) {
		JsonArray list;
		try {
			list = JsonParser.parseString(c.need("data", "模板")).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new Fail("模板格式错误");
		}
		Integer owner = null;
		for (JsonElement e : list) {
			int id = e.getAsJsonObject().get("userInfoId").getAsInt();
			if (owner != null && owner != id) {
				throw new Fail("模板用户不一致");
			}
			owner = id;
		}
		if (owner == null) {
			throw new Fail("缺少模板");
		}
		userById(owner);
		templates.put(owner, list);
		return null;
	}

	/** The form service's template test: prints the group on the user's cloud printers. */
	private Object testPrintTemplate(Call c) {
		JsonObject user = user(c, "userInfoId");
		JsonObject vo = c.body.getAsJsonObject();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int copies = Math.max(1, vo.has("printCount") ? vo.get("printCount").getAsInt() : 1);
		for (int i = 0; i < copies; i++) {
			Escpos p = new Escpos();
			p.center();
			if (!txt(vo, "printCustomImg").isEmpty()) {
				p.raw(unhex(txt(vo, "printCustomImg")));
			}
			p.line(txt(vo, "customHeader"));
			p.big().line("测试打印").normal().line("模板 " + txt(vo, "usedCode") + " 样式 " + txt(vo, "styleCode"));
			p.line(txt(vo, "customTail"));
			byte[] bytes = p.cut();
			out.write(bytes, 0, bytes.length);
		}
		return queue(c, userPrinters(user), out.toByteArray(), 0);
	}

	/* ================= tickets and products ================= */

	private JsonObject saveTicket(Call c) {
		JsonObject user = user(c, "userId");
		String name = c.need("name", "名称");
		String dataJson = c.need("dataJson", "小票数据");
		JsonObject ticket = null;
		String dataId = c.arg("dataId");
		for (JsonObject t : owned(tickets, "userId", user)) {
			if (str(t, "dataId").equals(dataId)) {
				ticket = t;
			}
		}
		if (ticket == null) {
			ticket = new JsonObject();
			ticket.addProperty("dataId", nextId++);
			ticket.addProperty("userId", user.get("userId").getAsInt());
			tickets.add(ticket);
		}
		ticket.addProperty("name", name);
		ticket.addProperty("dataJson", dataJson);
		ticket.addProperty("remarks", c.arg("remarks"));
		ticket.addProperty("date", date(new Date(), "yyyy-MM-dd HH:mm:ss"));
		return ticket;
	}

	private Object deleteTicket(Call c) {
		remove(tickets, owned(tickets, "userId", user(c, "userId")), "dataId", c.need("dataId", "小票"));
		return null;
	}

	/** Saved by name: a name the user already has gets the new price. */
	private JsonObject saveProduct(Call c) {
		JsonObject user = user(c, "userID");
		String name = c.need("productName", "商品名称");
		double price;
		try {
			price = Double.parseDouble(c.need("productPrice", "价格"));
		} catch (NumberFormatException e) {
			throw new Fail("价格格式错误");
		}
		JsonObject product = null;
		for (JsonObject p : owned(products, "userID", user)) {
			if (name.equals(str(p, "productName"))) {
				product = p;
			}
		}
		if (product == null) {
			product = new JsonObject();
			product.addProperty("productId", nextId++);
			product.addProperty("userID", user.get("userId").getAsInt());
			product.addProperty("productName", name);
			product.addProperty("top", 0);
			products.add(product);
		}
		product.addProperty("productPrice", String.format(Locale.ROOT, "%.2f", price));
		return product;
	}

	private Object deleteProduct(Call c) {
		return remove(products, owned(products, "userID", user(c, "userID")), "productId", c.need("productId", "商品"));
	}

	/* ================= cloud printers ================= */

	private List<JsonObject> userPrinters(JsonObject user) {
		return owned(printers, "userInfoId", user);
	}

	/** The user's printer whose deviceId is deviceMasterId. */
	private JsonObject printer(Call c) {
		String deviceId = c.need("deviceMasterId", "设备");
		for (JsonObject printer : userPrinters(user(c, "userInfoId"))) {
			if (deviceId.equals(str(printer, "deviceId"))) {
				return printer;
			}
		}
		throw new Fail("设备未绑定");
	}

	private JsonObject bindDevice(Call c) {
		JsonObject user = user(c, "userInfoId");
		int deviceType = c.needInt("deviceType", "设备类型");
		JsonElement devices = c.body.getAsJsonObject().get("devices");
		JsonArray ids = devices != null && devices.isJsonArray() ? devices.getAsJsonArray()
				: devices != null ? JsonParser.parseString(devices.getAsString()).getAsJsonArray() : new JsonArray();
		if (ids.size() == 0) {
			throw new Fail("缺少设备");
		}
		List<String> terminalIds = new ArrayList<>();
		for (JsonElement e : ids) {
			String id = e.getAsString().toUpperCase(Locale.ROOT);
			if (!id.matches("[0-9A-F]{2}(-[0-9A-F]{2}){7}")) {
				throw new Fail("设备号错误: " + id);
			}
			for (JsonObject printer : printers) {
				if (str(printer, "terminalIds").contains(id.replace("-", ""))) {
					throw new Fail("设备已被绑定: " + id);
				}
			}
			terminalIds.add(id.replace("-", ""));
		}
		JsonObject printer = new JsonObject();
		printer.addProperty("id", nextId++);
		printer.addProperty("userInfoId", user.get("userId").getAsInt());
		printer.addProperty("deviceName", c.arg("deviceName"));
		printer.addProperty("deviceId", ids.get(0).getAsString().toUpperCase(Locale.ROOT));
		printer.addProperty("terminalIds", String.join(",", terminalIds));
		printer.addProperty("deviceType", deviceType);
		printer.addProperty("bindStatus", 1);
		printer.addProperty("lineStatus", 0);
		printer.addProperty("version", str(seed, "newDeviceVersion"));
		printer.addProperty("volumeValue", 2);
		printers.add(printer);
		return printer;
	}

	private Object unbindDevice(Call c) {
		JsonObject printer = printer(c);
		printers.remove(printer);
		printJobs.remove(printer.get("id").getAsInt());
		return null;
	}

	/** printTest / printImage: hex ESC/POS "datas" for one printer (deviceMasterId) or all of the user's. */
	private Object print(Call c) {
		JsonObject user = user(c, "userInfoId");
		List<JsonObject> targets = new ArrayList<>();
		if (c.arg("deviceMasterId") != null) {
			targets.add(printer(c));
		} else {
			targets.addAll(userPrinters(user));
		}
		return queue(c, targets, unhex(c.need("datas", "打印数据")), c.needInt("dataType", "数据类型"));
	}

	private JsonObject queue(Call c, List<JsonObject> targets, byte[] bytes, int dataType) {
		if (targets.isEmpty()) {
			throw new Fail("没有绑定云打印机");
		}
		JsonObject job = new JsonObject();
		job.addProperty("jobId", nextId++);
		job.addProperty("dataType", dataType);
		job.addProperty("size", bytes.length);
		job.addProperty("data", hex(bytes));
		List<String> names = new ArrayList<>();
		for (JsonObject printer : targets) {
			printJobs.computeIfAbsent(printer.get("id").getAsInt(), k -> new ArrayList<>()).add(job);
			names.add(str(printer, "deviceName"));
		}
		c.message = "数据已提交到打印机 " + String.join(", ", names) + " (" + bytes.length + " 字节)";
		JsonObject result = new JsonObject();
		result.addProperty("jobId", job.get("jobId").getAsInt());
		result.addProperty("size", bytes.length);
		return result;
	}

	/** The ids of the users whose push devices were cleared, in call order. */
	List<String> pushClears() {
		return new ArrayList<>(pushClears);
	}

	/** The jobs queued for a cloud printer and not cleared, oldest first. */
	List<JsonObject> jobs(int printerId) {
		return new ArrayList<>(printJobs.getOrDefault(printerId, new ArrayList<>()));
	}

	private Object cleanTask(Call c) {
		List<JsonObject> jobs = printJobs.remove(printer(c).get("id").getAsInt());
		c.message = "已清除 " + (jobs == null ? 0 : jobs.size()) + " 个打印任务";
		return null;
	}

	private static JsonObject version(JsonObject printer) {
		JsonObject result = new JsonObject();
		result.add("version", printer.get("version"));
		return result;
	}

	private Object setVolume(Call c) {
		JsonObject printer = printer(c);
		int volume = c.needInt("volumeValue", "音量");
		if (volume < 0 || volume > 3) {
			throw new Fail("音量超出范围");
		}
		printer.addProperty("volumeValue", volume);
		return null;
	}

	/* ================= feedback ================= */

	/** QuestionMessage {question_user_id, question_content, user_name, question_id, content_type}. */
	private JsonObject commitQuestion(Call c) {
		JsonObject user = user(c, "question_user_id");
		String content = c.need("question_content", "内容");
		JsonObject thread = thread(user, c.arg("question_id"));
		if (thread == null) {
			thread = new JsonObject();
			thread.addProperty("question_id", String.valueOf(nextId++));
			thread.addProperty("question_user_id", str(user, "userId"));
			thread.add("questionContentList", new JsonArray());
			questions.add(thread);
		}
		JsonObject message = new JsonObject();
		message.add("question_id", thread.get("question_id"));
		message.addProperty("question_user_id", str(user, "userId"));
		message.addProperty("user_name", c.arg("user_name"));
		message.addProperty("question_content", content);
		message.addProperty("content_type", c.arg("content_type") == null ? 0 : Integer.parseInt(c.arg("content_type")));
		message.addProperty("create_time", date(new Date(), "yyyy-MM-dd HH:mm:ss"));
		message.addProperty("read", true);
		thread.getAsJsonArray("questionContentList").add(message);
		JsonObject result = new JsonObject();
		result.add("question_id", thread.get("question_id"));
		return result;
	}

	/** The asked thread of the user (else the user's last one); none: code 201. */
	private JsonObject questionList(Call c) {
		JsonObject thread = thread(user(c, "question_user_id"), c.arg("question_id"));
		if (thread == null) {
			throw new Fail(201, "暂无反馈记录");
		}
		for (JsonElement e : thread.getAsJsonArray("questionContentList")) {
			e.getAsJsonObject().addProperty("read", true);
		}
		return thread;
	}

	/** Messages to the user (from others) not yet read through questionList. */
	private int unreadCount(Call c) {
		JsonObject user = user(c, "userId");
		int count = 0;
		for (JsonObject thread : owned(questions, "question_user_id", user)) {
			for (JsonElement e : thread.getAsJsonArray("questionContentList")) {
				JsonObject m = e.getAsJsonObject();
				if (!str(m, "question_user_id").equals(str(user, "userId")) && !m.get("read").getAsBoolean()) {
					count++;
				}
			}
		}
		return count;
	}

	private JsonObject thread(JsonObject user, String questionId) {
		JsonObject found = null;
		for (JsonObject thread : owned(questions, "question_user_id", user)) {
			if (questionId == null || questionId.isEmpty() || questionId.equals(str(thread, "question_id"))) {
				found = thread;
			}
		}
		return found;
	}

	/* ================= language rows and versions ================= */

	/** ParameterSql {pageNum (from 1), pageSize}: {rows, total, totalPage}. */
	private JsonObject languageData(Call c) {
		int pageNum = c.arg("pageNum") == null ? 1 : Math.max(1, Integer.parseInt(c.arg("pageNum")));
		int pageSize = c.arg("pageSize") == null ? 200 : Math.max(1, Integer.parseInt(c.arg("pageSize")));
		JsonArray rows = new JsonArray();
		for (int i = (pageNum - 1) * pageSize; i < Math.min(languages.size(), pageNum * pageSize); i++) {
			rows.add(languages.get(i));
		}
		JsonObject result = new JsonObject();
		result.add("rows", rows);
		result.addProperty("total", languages.size());
		result.addProperty("totalPage", (languages.size() + pageSize - 1) / pageSize);
		return result;
	}

	/** A list of ParameterSql {tablename, add: [{column: value}]}: new rows of the language table. */
	private Object languageInsert(Call c) {
		int added = 0;
		for (JsonElement e : c.body.getAsJsonArray()) {
			JsonObject sql = e.getAsJsonObject();
			if (!str(seed, "languageTable").equalsIgnoreCase(str(sql, "tablename"))) {
				throw new Fail("不能写入表 " + str(sql, "tablename"));
			}
			for (JsonElement row : sql.has("add") ? sql.getAsJsonArray("add") : new JsonArray()) {
				JsonObject language = new JsonObject();
				language.addProperty("_id", languages.size() + 1);
				for (Map.Entry<String, JsonElement> field : row.getAsJsonObject().entrySet()) {
					if (field.getKey().matches("strid|lan\\d")) {
						language.add(field.getKey(), field.getValue());
					}
				}
				languages.add(language);
				added++;
			}
		}
		return added;
	}

	/** Version {appType, customer, versionCode}: the highest seed version for that app. */
	private JsonObject findMaxVersion(Call c) {
		JsonObject best = null;
		for (JsonObject v : versions) {
			if ((!v.has("appType") || str(v, "appType").equals(c.arg("appType")))
					&& (!v.has("customer") || str(v, "customer").equals(c.arg("customer")))
					&& (best == null || v.get("versionCode").getAsInt() > best.get("versionCode").getAsInt())) {
				best = v;
			}
		}
		if (best == null) {
			throw new Fail("没有版本信息");
		}
		JsonObject version = new JsonObject();
		for (String key : new String[]{"versionCode", "versionName", "updateContent"}) {
			version.add(key, best.get(key));
		}
		// Mandatory when any version newer than the caller's is.
		boolean mandatory = false;
		for (JsonObject v : versions) {
			mandatory |= v.get("mandatory").getAsBoolean() && v.get("versionCode").getAsInt() > Integer.parseInt(c.arg("versionCode"));
		}
		version.addProperty("mandatory", mandatory);
		version.addProperty("url", fileUrl(c, str(best, "file")));
		version.addProperty("appURL", fileUrl(c, str(best, "file")));
		return version;
	}

	/** The download: a zip holding the version's description. */
	private static byte[] apk(JsonObject version) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.json"));
			zip.write(version.toString().getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/* ================= helpers ================= */

	private String fileUrl(Call c, String name) {
		return "http://" + c.host + ":" + httpPort + "/files/" + name;
	}

	private static List<JsonObject> owned(List<JsonObject> list, String key, JsonObject user) {
		List<JsonObject> result = new ArrayList<>();
		for (JsonObject o : list) {
			if (o.has(key) && str(o, key).equals(str(user, "userId"))) {
				result.add(o);
			}
		}
		return result;
	}

	private static Object remove(List<JsonObject> list, List<JsonObject> owned, String key, String id) {
		for (JsonObject o : owned) {
			if (id.equals(str(o, key))) {
				list.remove(o);
				return o;
			}
		}
		throw new Fail("记录不存在");
	}

	/** pageNo from 0, pageSize; all when not asked. */
	private static List<JsonObject> page(List<JsonObject> list, Call c) {
		if (c.arg("pageSize") == null) {
			return list;
		}
		int size = Math.max(1, Integer.parseInt(c.arg("pageSize")));
		int from = Math.max(0, c.arg("pageNo") == null ? 0 : Integer.parseInt(c.arg("pageNo"))) * size;
		return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
	}

	private static void addAll(List<JsonObject> list, JsonObject seed, String key) {
		for (JsonElement e : seed.getAsJsonArray(key)) {
			list.add(e.getAsJsonObject().deepCopy());
		}
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String txt(JsonObject o, String key) {
		String s = str(o, key);
		return s == null ? "" : s;
	}

	private static String date(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.ROOT).format(date);
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			s.append(String.format(Locale.ROOT, "%02X", b & 0xff));
		}
		return s.toString();
	}

	private static byte[] unhex(String text) {
		String hex = text.replaceAll("\\s", "");
		if (hex.isEmpty() || hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]+")) {
			throw new Fail("打印数据格式错误");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static byte[] png(int width, int height, String color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Integer.parseInt(color, 16)));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A few ESC/POS commands: init, alignment, double size, GBK text lines, feed and cut. */
	private static class Escpos {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Escpos() {
			raw(new byte[]{0x1B, 0x40});
		}

		Escpos raw(byte[] bytes) {
			out.write(bytes, 0, bytes.length);
			return this;
		}

		Escpos center() {
			return raw(new byte[]{0x1B, 0x61, 1});
		}

		Escpos left() {
			return raw(new byte[]{0x1B, 0x61, 0});
		}

		Escpos big() {
			return raw(new byte[]{0x1D, 0x21, 0x11});
		}

		Escpos normal() {
			return raw(new byte[]{0x1D, 0x21, 0});
		}

		Escpos line(String text) {
			return raw((text + "\n").getBytes(GBK));
		}

		byte[] cut() {
			raw("\n\n\n".getBytes(GBK));
			raw(new byte[]{0x1D, 0x56, 0x42, 0});
			return out.toByteArray();
		}
	}
}
