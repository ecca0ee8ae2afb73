// Stand-in replacing xUtils 2 (not served by any registry): body parameters, sent form-urlencoded, or multipart once a File is added.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	/**
	 * Every multipart body uses this one fixed boundary, while xUtils generates a random boundary
	 * for each multipart entity.
	 */
	private static final String BOUNDARY = "----StandInBoundary7d4a6d158c9";
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();
	private boolean multipart;

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value == null ? "" : value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
		multipart = true;
	}

	public boolean isEmpty() {
		return names.isEmpty();
	}

	public String getContentType() {
		return multipart ? "multipart/form-data; boundary=" + BOUNDARY
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	public String toFormString() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			if (i > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(values.get(i)), "UTF-8"));
		}
		return sb.toString();
	}

	public void writeBody(OutputStream out) throws IOException {
		if (!multipart) {
			out.write(toFormString().getBytes("UTF-8"));
			return;
		}
		for (int i = 0; i < names.size(); i++) {
			Object v = values.get(i);
			StringBuilder head = new StringBuilder("--" + BOUNDARY + "\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
			if (v instanceof File)
				head.append("; filename=\"").append(((File) v).getName())
						.append("\"\r\nContent-Type: application/octet-stream");
			else
				head.append("\r\nContent-Type: text/plain; charset=UTF-8");
			out.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
			if (v instanceof File) {
				InputStream in = new FileInputStream((File) v);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
				} finally {
					in.close();
				}
			} else
				out.write(((String) v).getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}
}
