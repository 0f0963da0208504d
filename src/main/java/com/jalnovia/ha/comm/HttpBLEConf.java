/*
 * Holds the settings for request signing and endpoints. A static block loads config.properties
 * from the classpath root before the static finals read baseurl, securityKey, picurl and apkurl
 * from it. Fixed values sit alongside: the charset, sign type, version, signature parameter names,
 * and the field orders used when building signed strings.
 */
package com.jalnovia.ha.comm;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class HttpBLEConf {

	/**
	 * Declared before the static block and the property-reading fields, so it exists and is loaded
	 * before they read it; if load throws IOException, the trace is printed and those lookups
	 * return null.
	 */
	private static Properties config = new Properties();
	static {   
		InputStream in = HttpBLEConf.class.getResourceAsStream("/config.properties");  
		try {   
			config.load(in);
		} catch (IOException e) {   
			e.printStackTrace();   
		} 
	}

	/** 平台请求URL */
	public static final String BASE_URL = config.getProperty("baseurl");

	/** 数据签名加密安客混淆码 */
	public static final String securityKey = config.getProperty("securityKey");

	public static final String charset = "UTF-8";

	public static final String signType = "MD5";

	public static final String version = "1.0.0";

	public static final String encrypt = "encrypt";

	public static final String encryptype = "encryptype";

	/** 数据签名字段顺序 */
	public static final String[] reqVo = { "apptx", "time", "msg", "method", "userPic"};

	public static final String[] rspVo = { "apptx", "time", "returninfo", "method"};

	public static final String picUrl = config.getProperty("picurl");

	public static final String apkUrl = config.getProperty("apkurl");
}
