package com.evberia.utils.util;

import java.io.File;

/**
 * 按扩展名取文件的MIME类型
 */
public class MiMe {

	private static final String[][] MIME_MAP = {
			{ ".doc", "application/msword" },
			{ ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ ".xls", "application/vnd.ms-excel" },
			{ ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ ".ppt", "application/vnd.ms-powerpoint" },
			{ ".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
			{ ".pdf", "application/pdf" },
			{ ".txt", "text/plain" },
			{ ".htm", "text/html" },
			{ ".html", "text/html" },
			{ ".jpg", "image/jpeg" },
			{ ".jpeg", "image/jpeg" },
			{ ".png", "image/png" },
			{ ".gif", "image/gif" },
			{ ".bmp", "image/bmp" },
			{ ".mp3", "audio/x-mpeg" },
			{ ".mp4", "video/mp4" },
			{ ".zip", "application/zip" },
			{ ".rar", "application/x-rar-compressed" },
			{ ".apk", "application/vnd.android.package-archive" } };

	public static String getMIMEType(File file) {
		String name = file.getName().toLowerCase();
		int dot = name.lastIndexOf(".");
		if (dot < 0) {
			return "*/*";
		}
		String end = name.substring(dot);
		for (String[] m : MIME_MAP) {
			if (m[0].equals(end)) {
				return m[1];
			}
		}
		return "*/*";
	}
}
