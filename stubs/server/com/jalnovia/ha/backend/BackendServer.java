/*
 * Backend replacement for the app's server (not part of the app): a plain JDK HTTP server
 * (com.sun.net.httpserver) at the address and paths of config.properties (HttpBLEConf.BASE_URL,
 * picUrl, apkUrl). It takes the signed form POST that HttpCall sends, checks the signature with
 * HttpMessageUtils.checkSign, reads the hand-built msg leniently with org.json and computes the
 * answer {"returninfo":{"code","detail","data"}} from what the app sends; code "0000" is success.
 * Starting data (users, lottery activities, app version) comes from stubs/server/backend-data.json;
 * everything else lives in memory for the life of the process.
 * Start: mvn -B -q test-compile exec:java -Dexec.mainClass=com.jalnovia.ha.backend.BackendServer -Dexec.classpathScope=test
 */
package com.jalnovia.ha.backend;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.HttpMessageUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

	private static final String DATA_FILE = "stubs/server/backend-data.json";
	// setVersion keeps the announced version in system properties, so it reaches the running server
	// even when that server was started by another class loader (another Robolectric sandbox).
	private static final String VERSION_CODE = "ylkq.backend.versionCode";
	private static final String UPDATE_CONTENT = "ylkq.backend.updateContent";

	private static HttpServer server;
	private static Path picDir;
	private static JSONObject seedVersion, office;
	private static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private static final Map<String, JSONObject> activities = new LinkedHashMap<String, JSONObject>();
	private static final List<JSONObject> punches = new ArrayList<JSONObject>();
	private static final List<JSONObject> leaves = new ArrayList<JSONObject>();
	private static final List<JSONObject> notices = new ArrayList<JSONObject>();
	private static final List<JSONObject> draws = new ArrayList<JSONObject>();
	private static final Set<String> pics = new HashSet<String>();
	private static final Random random = new Random();
	private static int nextUserId = 1, nextApplyId = 1, nextMsgId = 1;

	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		if (server == null) {
			System.err.println("Port of " + HttpBLEConf.BASE_URL + " is already in use");
			return;
		}
		System.out.println("Backend replacement: " + HttpBLEConf.BASE_URL + " (pictures " + HttpBLEConf.picUrl
				+ ", APK " + HttpBLEConf.apkUrl + "); Ctrl+C stops it");
		new CountDownLatch(1).await();
	}

	/** Starts the server on config.properties' port unless it runs already. */
	public static synchronized void ensureStarted() {
		if (server != null) {
			return;
		}
		try {
			URI base = URI.create(HttpBLEConf.BASE_URL);
			HttpServer s = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
			load();
			s.createContext(base.getPath(), BackendServer::handleApp);
			s.createContext(URI.create(HttpBLEConf.picUrl).getPath(), BackendServer::handlePic);
			s.createContext(URI.create(HttpBLEConf.apkUrl).getPath(), BackendServer::handleApk);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "ylkq-backend");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
		} catch (BindException e) {
			// another class loader (or process) serves this port already
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException(DATA_FILE + ": " + e.getMessage(), e);
		}
	}

	/** Announces another app version to ha.ylkq.checkVersion. */
	public static void setVersion(String code, String text) {
		System.setProperty(VERSION_CODE, code);
		System.setProperty(UPDATE_CONTENT, text);
	}

	private static void load() throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
		seedVersion = data.getJSONObject("version");
		office = data.optJSONObject("office");
		JSONArray us = data.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject u = us.getJSONObject(i);
			users.put(u.getString("account"), u);
			nextUserId = Math.max(nextUserId, Integer.parseInt(u.getString("userid")) + 1);
		}
		JSONArray as = data.getJSONArray("activities");
		for (int i = 0; i < as.length(); i++) {
			JSONObject a = as.getJSONObject(i);
			JSONArray rs = (JSONArray) a.remove("results");
			activities.put(a.getString("param_id"), a);
			for (int j = 0; rs != null && j < rs.length(); j++) {
				JSONObject r = rs.getJSONObject(j);
				draws.add(draw(a, r.getString("account"), r.getString("activity_result"), r.getString("activity_time")));
			}
		}
		picDir = Files.createTempDirectory("ylkq-pic");
		picDir.toFile().deleteOnExit();
	}

	// ---------------------------------------------------------------- HTTP

	private static void handleApp(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		JSONObject answer;
		try {
			String[] signed = { form.get("apptx"), form.get("time"), form.get("msg"), form.get("method"), form.get("userPic") };
			if (!HttpMessageUtils.checkSign(signed, form.get("encryptype"), form.get("encrypt"), HttpBLEConf.securityKey)) {
				answer = refuse("9001", "签名错误,请求被拒绝");
			} else {
				JSONObject msg;
				try {
					msg = new JSONObject(form.get("msg"));
				} catch (JSONException | NullPointerException e) {
					msg = null;
				}
				if (msg == null) {
					answer = refuse("9002", "请求内容格式错误");
				} else {
					synchronized (BackendServer.class) {
						answer = dispatch(form.get("method"), msg, form.get("userPic"));
					}
				}
			}
		} catch (Exception e) {
			answer = refuse("9999", "服务器处理出错:" + e);
		}
		String body;
		try {
			body = new JSONObject().put("returninfo", answer).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
		send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void handlePic(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(URI.create(HttpBLEConf.picUrl).getPath().length());
		boolean known;
		synchronized (BackendServer.class) {
			known = pics.contains(name);
		}
		if (known) {
			send(ex, 200, "image/jpeg", Files.readAllBytes(picDir.resolve(name)));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A small zip built here, standing for the APK of the announced version. */
	private static void handleApk(HttpExchange ex) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write(("Manifest-Version: 1.0\r\nCreated-By: ylkq backend replacement\r\nVersion-Code: "
					+ System.getProperty(VERSION_CODE, seedVersion.optString("versionCode")) + "\r\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		send(ex, 200, "application/vnd.android.package-archive", bytes.toByteArray());
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static JSONObject ok(String detail, Object data) throws JSONException {
		return new JSONObject().put("code", "0000").put("detail", detail).put("data", data);
	}

	private static JSONObject refuse(String code, String detail) {
		try {
			return new JSONObject().put("code", code).put("detail", detail).put("data", "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject dispatch(String method, JSONObject m, String userPic) throws Exception {
		switch (String.valueOf(method)) {
		case "ha.ylkq.login": return login(m);
		case "ha.ylkq.regist": return regist(m, userPic);
		case "ha.ylkq.findpw": return findpw(m);
		case "ha.ylkq.chgpass": return chgpass(m);
		case "ha.ylkq.updateuser": return updateuser(m, userPic);
		case "ha.ylkq.gpskaoqin": return kaoqin(m, true);
		case "ha.ylkq.kaoqin": return kaoqin(m, false);
		case "ha.ylkq.queryKaoqinList": return queryKaoqinList(m);
		case "ha.ylkq.queryKaoqinInfo": return queryKaoqinInfo(m);
		case "ha.kq.querykqinfo": return querykqinfo(m);
		case "ha.ylkq.qingjia": return qingjia(m);
		case "ha.ylkq.queryshenpi": return queryshenpi(m);
		case "ha.ylkq.updateshenpi": return updateshenpi(m);
		case "ha.ylkq.publishMsg": return publishMsg(m);
		case "ha.ylkq.queryMsgList": return queryMsgList(m);
		case "ha.ylkq.activityQuery": return activityQuery(m);
		case "ha.ylkq.activityStart": return activityStart(m);
		case "ha.ylkq.activityResult": return activityResult(m);
		case "ha.ylkq.checkVersion":
			return ok("查询成功", new JSONObject()
					.put("versionCode", System.getProperty(VERSION_CODE, seedVersion.getString("versionCode")))
					.put("updateContent", System.getProperty(UPDATE_CONTENT, seedVersion.getString("updateContent"))));
		default: return refuse("9003", "未知的接口:" + method);
		}
	}

	// ---------------------------------------------------------------- accounts

	private static JSONObject login(JSONObject m) throws JSONException {
		JSONObject u = users.get(m.optString("user"));
		if (u == null || !u.getString("password").equals(m.optString("pass"))) {
			return refuse("1001", "账号或密码错误");
		}
		JSONObject approver = users.get(u.getString("approver"));
		return ok("登录成功", new JSONObject().put("userid", u.getString("userid")).put("account", u.getString("account"))
				.put("realname", u.getString("realname")).put("mobile", u.getString("mobile"))
				.put("userpic", u.getString("userpic")).put("email", u.getString("email")).put("role", u.getString("role"))
				.put("section", u.getString("section")).put("parentid", approver == null ? "0" : approver.getString("userid")));
	}

	private static JSONObject regist(JSONObject m, String userPic) throws IOException, JSONException {
		String account = m.optString("user");
		if (account.isEmpty()) {
			return refuse("1002", "账号不能为空");
		}
		if (users.containsKey(account)) {
			return refuse("1003", "账号" + account + "已被注册");
		}
		String userid = String.valueOf(nextUserId++);
		JSONObject u = new JSONObject().put("userid", userid).put("account", account).put("password", m.optString("pass"))
				.put("realname", m.optString("realname")).put("mobile", m.optString("mobile")).put("email", "")
				.put("role", "1").put("section", "").put("approver", "").put("sim", m.optString("sim"));
		u.put("userpic", storePic(userid, userPic, ""));
		users.put(account, u);
		return ok("注册成功,请登录", new JSONObject().put("userpic", u.getString("userpic")));
	}

	/** userPic: a Base64 JPEG is stored as a new file; a stored file name stays; anything else keeps current. */
	private static String storePic(String userid, String userPic, String current) throws IOException {
		if (userPic != null && pics.contains(userPic)) {
			return userPic;
		}
		if (userPic == null || !userPic.matches("[A-Za-z0-9+/=\\s]{16,}")) {
			return current;
		}
		String name = "u" + userid + "_" + System.currentTimeMillis() + ".jpg";
		Files.write(picDir.resolve(name), Base64.getMimeDecoder().decode(userPic));
		pics.add(name);
		return name;
	}

	private static JSONObject findpw(JSONObject m) throws JSONException {
		JSONObject u = users.get(m.optString("user"));
		if (u == null || !u.getString("mobile").equals(m.optString("mobile"))) {
			return refuse("1004", "账号与绑定手机号不匹配");
		}
		u.put("password", m.optString("pass"));
		return ok("密码重置成功,请用新密码登录", "");
	}

	private static JSONObject chgpass(JSONObject m) throws JSONException {
		JSONObject u = users.get(m.optString("user"));
		if (u == null || !u.getString("password").equals(m.optString("orginpwd"))) {
			return refuse("1005", "原密码错误");
		}
		u.put("password", m.optString("pass"));
		return ok("密码修改成功", "");
	}

	private static JSONObject updateuser(JSONObject m, String userPic) throws IOException, JSONException {
		JSONObject u = users.get(m.optString("account"));
		if (u == null) {
			return refuse("1006", "账号不存在");
		}
		u.put("email", m.optString("email")).put("realname", m.optString("realname")).put("mobile", m.optString("mobile"));
		u.put("userpic", storePic(u.getString("userid"), userPic, u.getString("userpic")));
		return ok("个人信息修改成功", new JSONObject().put("userpic", u.getString("userpic")));
	}

	// ---------------------------------------------------------------- attendance

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** Sign-in (opt_type 1) is 正常 up to 08:30:00, else 迟到; sign-out (2) is 正常 from 18:00:00, else 早退. */
	private static JSONObject kaoqin(JSONObject m, boolean gps) throws JSONException {
		JSONObject u = users.get(m.optString("user"));
		String type = m.optString("opt_type");
		if (u == null) {
			return refuse("2001", gps ? "账号不存在,打卡失败" : "账号不存在,蓝牙自动打卡失败");
		}
		if (!type.equals("1") && !type.equals("2")) {
			return refuse("2002", gps ? "打卡类型错误" : "打卡类型错误,蓝牙自动打卡失败");
		}
		Date at = new Date();
		String time = new SimpleDateFormat("HH:mm:ss").format(at);
		String state = type.equals("1") ? (time.compareTo("08:30:00") <= 0 ? "正常" : "迟到")
				: (time.compareTo("18:00:00") >= 0 ? "正常" : "早退");
		punches.add(new JSONObject().put("account", u.getString("account"))
				.put("day", new SimpleDateFormat("yyyyMMdd").format(at))
				.put("at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at)).put("time", time)
				.put("optType", type).put("optState", state).put("optDesc", gps ? m.optString("opt_desc") : "")
				.put("address", gps ? m.optString("address") : "").put("dakaType", gps ? "GPS" : "蓝牙")
				.put("distance", gps ? distance(m.optString("latitude"), m.optString("longitude")) : "")
				.put("bleId", gps ? m.optString("bleId") : m.optString("ble_id")));

		// today's times and states, and this week's (Monday to today) late arrivals, early leaves and leaves
		LocalDate today = LocalDate.now();
		LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		int late = 0, early = 0, leave = 0;
		for (LocalDate d = monday; !d.isAfter(today); d = d.plusDays(1)) {
			JSONObject day = daySummary(u.getString("account"), d.format(DateTimeFormatter.BASIC_ISO_DATE));
			late += day.getString("qiandaoState").equals("迟到") ? 1 : 0;
			early += day.getString("qiantuiState").equals("早退") ? 1 : 0;
		}
		String weekStart = monday + " 00:00", weekEnd = monday.plusDays(7) + " 00:00";
		for (JSONObject l : leaves) {
			if (l.getString("account").equals(u.getString("account")) && l.getString("auditState").equals("通过")
					&& l.getString("applyStarttime").compareTo(weekEnd) < 0 && l.getString("applyEndtime").compareTo(weekStart) > 0) {
				leave++;
			}
		}
		JSONObject data = daySummary(u.getString("account"), new SimpleDateFormat("yyyyMMdd").format(at))
				.put("time", new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(at))
				.put("sbcd_count", String.valueOf(late)).put("xbzt_count", String.valueOf(early))
				.put("bzqj_count", String.valueOf(leave));
		return ok((type.equals("1") ? "签到成功," : "签退成功,") + "打卡时间" + time + "[" + state + "]", data);
	}

	/** A day's first sign-in and last sign-out, times as HH:mm:ss ("" when none). */
	private static JSONObject daySummary(String account, String day) throws JSONException {
		String inTime = "", inState = "", outTime = "", outState = "";
		for (JSONObject p : punches) {
			if (p.getString("account").equals(account) && p.getString("day").equals(day)) {
				if (p.getString("optType").equals("1") && inTime.isEmpty()) {
					inTime = p.getString("time");
					inState = p.getString("optState");
				} else if (p.getString("optType").equals("2")) {
					outTime = p.getString("time");
					outState = p.getString("optState");
				}
			}
		}
		return new JSONObject().put("qiandaoTime", inTime).put("qiandaoState", inState)
				.put("qiantuiTime", outTime).put("qiantuiState", outState);
	}

	/** Metres from the office of the data file, "" when the position is unknown. */
	private static String distance(String latitude, String longitude) {
		try {
			double lat1 = Math.toRadians(Double.parseDouble(latitude)), lat2 = Math.toRadians(office.getDouble("latitude"));
			double dLat = lat2 - lat1;
			double dLon = Math.toRadians(office.getDouble("longitude") - Double.parseDouble(longitude));
			double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
			return String.valueOf(Math.round(2 * 6371000 * Math.asin(Math.sqrt(h))));
		} catch (Exception e) {
			return "";
		}
	}

	private static JSONObject queryKaoqinList(JSONObject m) throws JSONException {
		JSONObject u = users.get(m.optString("account"));
		if (u == null) {
			return refuse("2003", "账号不存在");
		}
		TreeSet<String> days = new TreeSet<String>();
		for (JSONObject p : punches) {
			if (p.getString("account").equals(u.getString("account"))) {
				days.add(p.getString("day"));
			}
		}
		JSONArray list = new JSONArray();
		for (String day : days.descendingSet()) {
			list.put(daySummary(u.getString("account"), day).put("realname", u.getString("realname"))
					.put("userpic", u.getString("userpic")).put("createTime", day));
		}
		return ok("查询成功", list);
	}

	private static JSONObject queryKaoqinInfo(JSONObject m) throws JSONException {
		JSONObject u = users.get(m.optString("account"));
		if (u == null) {
			return refuse("2003", "账号不存在");
		}
		JSONArray list = new JSONArray();
		for (JSONObject p : punches) {
			if (p.getString("account").equals(u.getString("account")) && p.getString("day").equals(m.optString("createTime"))) {
				list.put(new JSONObject().put("account", u.getString("account")).put("realname", u.getString("realname"))
						.put("createTime", p.getString("at")).put("optType", p.getString("optType").equals("1") ? "签到" : "签退")
						.put("optState", p.getString("optState")).put("optDesc", p.getString("optDesc"))
						.put("address", p.getString("address")).put("dakaType", p.getString("dakaType"))
						.put("distance", p.getString("distance")).put("bleId", p.getString("bleId")));
			}
		}
		return ok("查询成功", list);
	}

	/** RecordQuery reads UserResultKQ beside code and detail: the account's punches, newest first. */
	private static JSONObject querykqinfo(JSONObject m) throws JSONException {
		JSONObject u = users.get(m.optString("user"));
		if (u == null) {
			return refuse("2003", "账号不存在");
		}
		JSONArray list = new JSONArray();
		for (int i = punches.size() - 1; i >= 0; i--) {
			if (punches.get(i).getString("account").equals(u.getString("account"))) {
				list.put(new JSONObject().put("REALNAME", u.getString("realname")).put("CREATE_TIME", punches.get(i).getString("at")));
			}
		}
		return ok("查询成功", list).put("UserResultKQ", list);
	}

	// ---------------------------------------------------------------- leave

	private static JSONObject qingjia(JSONObject m) throws JSONException {
		JSONObject u = users.get(m.optString("account"));
		if (u == null) {
			return refuse("3001", "账号不存在");
		}
		JSONObject approver = users.get(u.getString("approver"));
		if (approver == null) {
			return refuse("3002", "没有设置审批人,无法提交请假申请");
		}
		Date start = parseMinute(m.optString("apply_starttime")), end = parseMinute(m.optString("apply_endtime"));
		if (start == null || end == null) {
			return refuse("3003", "请假时间格式错误");
		}
		if (!end.after(start)) {
			return refuse("3004", "结束时间必须晚于开始时间");
		}
		leaves.add(new JSONObject().put("applyId", String.valueOf(nextApplyId++)).put("account", u.getString("account"))
				.put("applyStarttime", m.optString("apply_starttime")).put("applyEndtime", m.optString("apply_endtime"))
				.put("applyType", m.optString("apply_type")).put("applyDesc", m.optString("apply_desc"))
				.put("auditState", "待审批").put("applyTime", now("yyyy-MM-dd HH:mm")).put("applyAt", System.currentTimeMillis())
				.put("auditUser", approver.getString("account")).put("auditDesc", "").put("auditTime", ""));
		return ok("请假申请已提交,等待" + approver.getString("realname") + "审批", "");
	}

	private static Date parseMinute(String text) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setLenient(false);
		try {
			return f.parse(text);
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	/**
	 * queryType 0: the account's own requests; 1: those it must approve; newest first. applyTimeTotal,
	 * commintTime (since applying) and overTime (until the end, "0" once over) are whole minutes.
	 */
	private static JSONObject queryshenpi(JSONObject m) throws JSONException {
		String account = m.optString("account");
		boolean toApprove = m.optString("queryType").equals("1");
		JSONArray list = new JSONArray();
		long now = System.currentTimeMillis();
		for (int i = leaves.size() - 1; i >= 0; i--) {
			JSONObject l = leaves.get(i);
			if (!(toApprove ? l.getString("auditUser") : l.getString("account")).equals(account)) {
				continue;
			}
			JSONObject u = users.get(l.getString("account")), a = users.get(l.getString("auditUser"));
			long start = parseMinute(l.getString("applyStarttime")).getTime(), end = parseMinute(l.getString("applyEndtime")).getTime();
			list.put(new JSONObject().put("userId", u.getString("userid")).put("account", u.getString("account"))
					.put("userpic", u.getString("userpic")).put("realname", u.getString("realname"))
					.put("applyId", l.getString("applyId")).put("applyStarttime", l.getString("applyStarttime"))
					.put("applyEndtime", l.getString("applyEndtime")).put("applyType", l.getString("applyType"))
					.put("applyDesc", l.getString("applyDesc")).put("auditState", l.getString("auditState"))
					.put("applyTimeTotal", String.valueOf((end - start) / 60000)).put("applyTime", l.getString("applyTime"))
					.put("auditUser", a.getString("account")).put("commintTime", String.valueOf((now - l.getLong("applyAt")) / 60000))
					.put("auditUserPic", a.getString("userpic")).put("overTime", String.valueOf(Math.max(0, (end - now) / 60000)))
					.put("auditUserRealName", a.getString("realname")).put("auditDesc", l.getString("auditDesc"))
					.put("auditTime", l.getString("auditTime")));
		}
		return ok("查询成功", list);
	}

	/** auditState 1 approves, 2 rejects (the approver), 3 withdraws (the applicant) a pending request. */
	private static JSONObject updateshenpi(JSONObject m) throws JSONException {
		JSONObject l = null;
		for (JSONObject x : leaves) {
			if (x.getString("applyId").equals(m.optString("applyId"))) {
				l = x;
			}
		}
		if (l == null) {
			return refuse("3005", "申请单不存在");
		}
		if (!l.getString("auditState").equals("待审批")) {
			return refuse("3006", "该申请已处理,当前状态:" + l.getString("auditState"));
		}
		String action = m.optString("auditState"), user = m.optString("auditUser"), state, detail;
		if (action.equals("1") || action.equals("2")) {
			if (!user.equals(l.getString("auditUser"))) {
				return refuse("3007", "您不是该申请的审批人");
			}
			state = action.equals("1") ? "通过" : "未通过";
			detail = action.equals("1") ? "审批通过" : "审批不通过";
		} else if (action.equals("3")) {
			if (!user.equals(l.getString("account"))) {
				return refuse("3008", "只有申请人可以撤销");
			}
			state = "撤销";
			detail = "请假申请已撤销";
		} else {
			return refuse("3009", "审批状态错误");
		}
		l.put("auditState", state).put("auditDesc", m.optString("auditDesc")).put("auditTime", now("yyyy-MM-dd HH:mm"));
		return ok(detail, "");
	}

	// ---------------------------------------------------------------- notices

	private static JSONObject publishMsg(JSONObject m) throws JSONException {
		JSONObject u = users.get(m.optString("account"));
		if (u == null || !(u.getString("role").equals("3") || u.getString("role").equals("4"))) {
			return refuse("4001", "没有发布通知的权限");
		}
		notices.add(new JSONObject().put("msgId", String.valueOf(nextMsgId++)).put("msgType", m.optString("msgtype", "0"))
				.put("msgTitle", m.optString("msgtitle")).put("msgTime", now("yyyy-MM-dd HH:mm:ss"))
				.put("msgContent", m.optString("msgcontent")));
		return ok("通知发布成功", "");
	}

	private static JSONObject queryMsgList(JSONObject m) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = notices.size() - 1; i >= 0; i--) {
			if (notices.get(i).getString("msgType").equals(m.optString("msgtype", "0"))) {
				list.put(notices.get(i));
			}
		}
		return ok("查询成功", list);
	}

	// ---------------------------------------------------------------- lottery

	private static JSONObject draw(JSONObject a, String account, String points, String time) throws JSONException {
		JSONObject u = users.get(account);
		return new JSONObject().put("param_id", a.getString("param_id")).put("param_name", a.getString("param_name"))
				.put("activity_account", account).put("realname", u == null ? "" : u.getString("realname"))
				.put("activity_result", points).put("activity_time", time);
	}

	private static JSONObject activityQuery(JSONObject m) {
		JSONArray list = new JSONArray();
		for (JSONObject a : activities.values()) {
			if (m.optString("activityType").isEmpty() || m.optString("activityType").equals(a.optString("param_id"))) {
				list.put(a);
			}
		}
		try {
			return ok("查询成功", list);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One draw per account and activity, between min_number and max_number; a refusal carries the account's draws. */
	private static JSONObject activityStart(JSONObject m) throws JSONException {
		String account = m.optString("account");
		JSONObject a = activities.get(m.optString("activityType"));
		JSONArray mine = new JSONArray();
		for (JSONObject d : draws) {
			if (a != null && d.getString("param_id").equals(a.getString("param_id")) && d.getString("activity_account").equals(account)) {
				mine.put(d);
			}
		}
		if (a == null || !users.containsKey(account)) {
			return refuse("5001", a == null ? "活动不存在" : "账号不存在").put("data", mine);
		}
		if (!a.getString("param_state").equals("1")) {
			return refuse("5002", "该活动不在摇号中").put("data", mine);
		}
		if (mine.length() > 0) {
			return refuse("5003", "您已参加过本次抽奖").put("data", mine);
		}
		int min = Integer.parseInt(a.getString("min_number")), max = Integer.parseInt(a.getString("max_number"));
		JSONObject d = draw(a, account, String.valueOf(min + random.nextInt(max - min + 1)), now("yyyy-MM-dd HH:mm:ss"));
		draws.add(d);
		mine.put(d);
		return ok("抽奖成功,您的点数为" + d.getString("activity_result"), mine);
	}

	/** Everyone's draws of the activity, best first: rule_type "-1" highest points, else lowest. */
	private static JSONObject activityResult(JSONObject m) throws JSONException {
		JSONObject a = activities.get(m.optString("activityType"));
		if (a == null) {
			return refuse("5001", "活动不存在");
		}
		int sign = a.getString("rule_type").equals("-1") ? -1 : 1;
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject d : draws) {
			if (d.getString("param_id").equals(a.getString("param_id"))) {
				list.add(d);
			}
		}
		list.sort((x, y) -> sign * Integer.compare(Integer.parseInt(x.optString("activity_result")),
				Integer.parseInt(y.optString("activity_result"))));
		return ok("查询成功", new JSONArray(list));
	}
}
