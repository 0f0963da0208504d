/*
 * Builds and checks MD5 request signatures. Values are paired by position with the names in
 * HttpBLEConf.reqVo into a name=value&... string. That string is signed by appending the hex MD5
 * of the key and hashing again. createReqMessage appends the signature and sign type to the
 * string, and checkSign rebuilds it the same way to compare.
 */
package com.jalnovia.ha.comm;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class HttpMessageUtils {

	/**
	 * 创建签名对应的待传内容
	 * 
	 * @param valueVo
	 * @param signType
	 * @param securityKey
	 * @return
	 */
	public static String createReqMessage(String[] valueVo,String signType,String securityKey) {

		// valueVo needs at least reqVo.length entries in reqVo's order (apptx, time, msg, method,
		// userPic); a null entry yields an empty "name=" pair and extra entries are ignored.
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < HttpBLEConf.reqVo.length; i++) {
			String value = valueVo[i];
			b.append(HttpBLEConf.reqVo[i]);
			b.append('=');
			if (value != null) {
				b.append(value);
			}
			if (i < HttpBLEConf.reqVo.length - 1) {
				b.append('&');
			}
		}

		String signature = signMap(b.toString(), signType, securityKey);

		// The result has the shape
		// apptx=..&time=..&msg=..&method=..&userPic=..&encrypt=<hex>&encryptype=MD5; the signature
		// covers only the part before &encrypt.
		return b.append('&').append(HttpBLEConf.encrypt).append('=')
				.append(signature).append('&').append(HttpBLEConf.encryptype)
				.append('=').append(signType) 
				.toString();
	}

	/**
	 * Signature is md5(value + md5(securityKey)); any method other than MD5, ignoring case, yields
	 * an empty string.
	 */
	private static String signMap(String value, String signMethod, String securityKey) {
		String s = "";
		String strBeforeMd5 = null;
		if ("MD5".equalsIgnoreCase(signMethod)) {
			strBeforeMd5 = value + md5(securityKey);
			s = md5(strBeforeMd5);
		}
		return s;
	}

	/**
	 * Joins entries in the map's keySet iteration order as key=value separated by connector; a
	 * null value gives "key=" and an empty map gives "".
	 */
	private static String joinMapValue(Map<String, String> map, char connector) {
		StringBuffer b = new StringBuffer();
		Object[] keys = map.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			String value = map.get(keys[i]);
			b.append(keys[i]);
			b.append('=');
			if (value != null) {
				b.append(value);
			}
			if (i < keys.length - 1) {
				b.append(connector);
			}
		}
		return b.toString();
	}

	private static String md5(String str) {

		if (str != null) {
			try {
				// 创建一个提供信息摘要算法的对象，初始化为md5算法对象
				MessageDigest md = MessageDigest.getInstance("MD5");

				md.reset();
				
				md.update(str.getBytes("UTF-8"));
				
				// 计算后获得字节数组
				byte[] bytes = md.digest();

				// 把数组每一字节换成16进制连成md5字符串
				StringBuffer md5StrBuff = new StringBuffer();

				for (int i = 0; i < bytes.length; i++) {
					// Each byte is masked to 0..255 and padded to two hex digits, so byte 0x0A
					// becomes "0a" and the digest is 32 lowercase characters.
					if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
						md5StrBuff.append("0").append(
								Integer.toHexString(0xFF & bytes[i]));
					} else {
						md5StrBuff.append(Integer.toHexString(0xFF & bytes[i]));
					}
				}

				str = md5StrBuff.toString();

			} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
				// If MD5 or UTF-8 is unavailable, the input comes back unhashed; a null input is
				// returned as null.
				return str;
			}
		}
		return str;
	}

	/**
	 * 验证签名是否正确
	 * 
	 * @param valueVo
	 * @param signMethod
	 * @param signature
	 * @param securityKey
	 */
	public static boolean checkSign(String[] valueVo,String signMethod, String signature,String securityKey) {

		boolean flag = false;
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < HttpBLEConf.reqVo.length; i++) {
			String value = valueVo[i];
			b.append(HttpBLEConf.reqVo[i]);
			b.append('=');
			if (value != null) {
				b.append(value);
			}
			if (i < HttpBLEConf.reqVo.length - 1) {
				b.append('&');
			}
		}

		// A null signature or a non-MD5 method returns false; otherwise the signature is compared
		// against one rebuilt with the same field order as createReqMessage, so matching values
		// and key verify.
		if (signature != null && "MD5".equalsIgnoreCase(signMethod)) {
			Charset utf8 = Charset.forName("UTF-8");
			flag = MessageDigest.isEqual(signature.getBytes(utf8),
					signMap(b.toString(), signMethod, securityKey).getBytes(utf8));
		}
		return flag;
	}

	public static void main(String[] args) {
		
			String[] valueVo = {"62941311523102014", "20141023153141", "{user:demouser,pass:123456}", "ha.kq.login", "null"};
			System.out.println(HttpMessageUtils.createReqMessage(valueVo, "MD5","8888"));

			System.out.println(HttpMessageUtils.checkSign(valueVo, "MD5","76cdba4e24fb319f06b0dcdd24620ddc","8888"));

	}
}
