package com.evberia.utils.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 以multipart/form-data方式提交表单(阻塞，须在子线程调用)
 */
public class HttpMultiFilePostUtil {

	private static final String BOUNDARY = "----zbajFormBoundary7MA4YWxkTrZu0gW";
	private String url;
	private Map<String, String> textParams = new LinkedHashMap<String, String>();

	public HttpMultiFilePostUtil(String url) {
		this.url = url;
	}

	public void addTextParameter(String name, String value) {
		textParams.put(name, value);
	}

	/**
	 * 发送请求，返回服务器应答的内容
	 */
	public byte[] send() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(HttpUtil.DEFAULT_CONN_TIMEOUT);
		conn.setReadTimeout(HttpUtil.DEFAULT_CONN_TIMEOUT);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> e : textParams.entrySet()) {
			String part = "--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ (e.getValue() == null ? "" : e.getValue()) + "\r\n";
			out.write(part.getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.flush();
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return bos.toByteArray();
	}
}
