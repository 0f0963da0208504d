package com.jalnovia.ha.backend;

import static org.junit.Assert.assertEquals;
import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.utils.HttpCall;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpHttpCallCheck {
	@Test
	public void viaHttpCall() throws Exception {
		BackendServer.ensureStarted();
		String acct = "tmp" + System.nanoTime();
		HashMap<String, String> p = new HashMap<>();
		p.put("method", "ha.ylkq.regist");
		p.put("userPic", android.util.Base64.encodeToString(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 }, android.util.Base64.DEFAULT));
		p.put("msg", "{user:" + JSONObject.quote(acct) + ";pass:\"111111\";mobile:\"13900000000\";realname:\"测试\";sim:\"46000\"}");
		Map r = new HttpCall().execute(HttpBLEConf.BASE_URL, p);
		System.out.println("REGIST " + r);
		assertEquals("0000", new JSONObject(r.get("returninfo").toString()).getString("code"));
		p = new HashMap<>();
		p.put("method", "ha.ylkq.queryKaoqinInfo");
		p.put("msg", "{account:zhangsan,createTime:20240101}");
		System.out.println("INFO " + new HttpCall().execute(HttpBLEConf.BASE_URL, p));
		BackendServer.setVersion("101", "x");
		p = new HashMap<>();
		p.put("method", "ha.ylkq.checkVersion");
		p.put("msg", "{versionCode:100}");
		System.out.println("VER " + new HttpCall().execute(HttpBLEConf.BASE_URL, p));
		BackendServer.setVersion("100", "x");
	}
}
