/*
 * Drives the backend replacement over real HTTP from a plain JVM. post() signs the five fields as
 * HttpCall does, form-encodes them, sends them to HttpBLEConf.BASE_URL and returns the returninfo
 * object, whose code and detail each test checks. Accounts get a System.nanoTime() suffix, so a
 * test does not collide with an account already registered in the same running server.
 */
package com.jalnovia.ha.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.HttpMessageUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules every screen rests on: the signature, the lenient msg, a refusal. Posts the form as HttpCall signs it. */
public class BackendServerTest {

	@BeforeClass
	public static void start() {
		// This returns at once when the server already runs. When the port is taken, it starts no
		// server of its own, and the tests talk to whatever already listens there.
		BackendServer.ensureStarted();
	}

	/** Signs apptx, time, msg, method, userPic like HttpCall; tamper replaces the signature. */
	private static JSONObject post(String method, String msg, String userPic, boolean tamper) throws Exception {
		// The order must match the one the server passes to checkSign: apptx, time, msg, method,
		// userPic. Here apptx comes out as "2024010112000042".
		String[] values = { "20240101120000" + 42, "20240101120000", msg, method, userPic };
		String signed = HttpMessageUtils.createReqMessage(values, "MD5", HttpBLEConf.securityKey);
		StringBuilder form = new StringBuilder();
		for (String pair : signed.split("&")) {
			// The limit of 2 keeps any = inside a value, such as Base64 padding, in kv[1].
			String[] kv = pair.split("=", 2);
			// A string of 32 hex digits has the shape of an MD5 digest, so only the signature's
			// content is wrong, not its form.
			String value = tamper && kv[0].equals("encrypt") ? "0123456789abcdef0123456789abcdef" : kv[1];
			// Each value is URL-encoded once, and the server decodes it before checking, so the
			// signature covers the raw values.
			form.append(form.length() == 0 ? "" : "&").append(kv[0]).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(HttpBLEConf.BASE_URL).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The server answers refusals with 200 too, so success or failure shows only in
		// returninfo.code.
		assertEquals(200, c.getResponseCode());
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("returninfo");
	}

	@Test
	public void aBadSignatureIsRefused() throws Exception {
		JSONObject answer = post("ha.ylkq.checkVersion", "{versionCode:100}", "null", true);
		assertNotEquals("0000", answer.getString("code"));
		assertTrue(answer.getString("detail").contains("签名"));
		assertEquals("0000", post("ha.ylkq.checkVersion", "{versionCode:100}", "null", false).getString("code"));
	}

	@Test
	public void aMsgWithBareKeysAndSemicolonsIsUnderstood() throws Exception {
		String account = "semi" + System.nanoTime();
		// Bare keys, ; between members, single quotes and an unquoted Chinese value are all
		// accepted by org.json's parser, which the server uses to read msg.
		JSONObject answer = post("ha.ylkq.regist", "{user:" + account + ";pass:'abc123';mobile:\"13900000009\";realname:赵六;sim:\"460001\"}", "no_pic.png", false);
		assertEquals("0000", answer.getString("code"));
		JSONObject data = new JSONObject(post("ha.ylkq.login", "{user:\"" + account + "\",pass:\"abc123\",sim:\"460001\",clienttype:\"ios\"}", "null", false).getString("data"));
		assertEquals(account, data.getString("account"));
		assertEquals("赵六", data.getString("realname"));
		assertEquals("13900000009", data.getString("mobile"));
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
		for (String name : new String[] { "alpha", "beta" }) {
			String account = name + System.nanoTime();
			assertEquals("0000", post("ha.ylkq.regist", "{user:" + JSONObject.quote(account) + ";pass:\"pw-" + name
					+ "\";mobile:\"13900000001\";realname:\"测试\";sim:\"460001\"}", "null", false).getString("code"));
			// The server's login looks only at account and password, so an empty sim does not
			// matter.
			JSONObject refused = post("ha.ylkq.login", "{user:\"" + account + "\",pass:\"wrong\",sim:\"\",clienttype:\"ios\"}", "null", false);
			assertNotEquals("0000", refused.getString("code"));
			assertEquals("账号或密码错误", refused.getString("detail"));
			JSONObject answer = post("ha.ylkq.login", "{user:\"" + account + "\",pass:\"pw-" + name + "\",sim:\"\",clienttype:\"ios\"}", "null", false);
			assertEquals("0000", answer.getString("code"));
			assertEquals(account, new JSONObject(answer.getString("data")).getString("account"));
		}
	}
}
