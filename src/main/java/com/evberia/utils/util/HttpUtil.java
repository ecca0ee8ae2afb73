/*
 * Network settings shared across the app, with the server base and line IP read from system
 * properties and falling back to defaults.
 */
package com.evberia.utils.util;

public class HttpUtil {
	public static String SERVER_ADDRESS = System.getProperty("zbaj.server", "http://203.0.113.10:9000/zbaj/");//服务器地址(公网)
	/**
	 * Concatenated once when the class loads, so reassigning SERVER_ADDRESS later leaves this and
	 * LOGIN_URL unchanged.
	 */
	public static String DOWN_PATCH = SERVER_ADDRESS+"upload/uploaddoc/";//下载地址
	public static String ICT_IP = System.getProperty("zbaj.ict", "203.0.113.11");    //数据专线IP地址
	
	public static String LOGIN_URL=HttpUtil.SERVER_ADDRESS+"appStatic/mobilelogin/login";
	
	//默认连接超时时间为90秒
	public static int DEFAULT_CONN_TIMEOUT = 90*1000;
	
}
