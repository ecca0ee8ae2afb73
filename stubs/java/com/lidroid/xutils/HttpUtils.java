// Stand-in replacing xUtils 2 (not served by any registry): HTTP over HttpURLConnection on a worker thread,
// the RequestCallBack methods posted to the main thread (onStart first, then success or failure).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	/** where the requests run; public so that a test can wait until none is left */
	public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "xutils-standin");
		t.setDaemon(true);
		return t;
	});
	private final int timeout;

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	private interface Work<T> {
		T run(RequestCallBack<T> callBack) throws Exception;
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			RequestCallBack<T> callBack) {
		// No response cache or retry is applied, and no upload progress is reported; xUtils
		// HttpUtils retries failed requests and caches GET replies for a short time.
		start(callBack, cb -> {
			boolean get = method == HttpRequest.HttpMethod.GET;
			String u = url;
			if (get && params != null && !params.isEmpty())
				u += (u.contains("?") ? "&" : "?") + params.toFormString();
			HttpURLConnection conn = open(u, method.name());
			if (!get) {
				conn.setDoOutput(true);
				RequestParams p = params == null ? new RequestParams() : params;
				conn.setRequestProperty("Content-Type", p.getContentType());
				OutputStream out = conn.getOutputStream();
				p.writeBody(out);
				out.close();
			}
			InputStream in = check(conn);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(in, body, -1, null);
			@SuppressWarnings("unchecked")
			T result = (T) body.toString("UTF-8");
			return result;
		});
	}

	public void download(final String url, final String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		// autoResume and autoRename are ignored, so the file is always written from the start
		// under target; xUtils resumes with a Range request and can rename from the response
		// headers.
		start(callBack, cb -> {
			HttpURLConnection conn = open(url, "GET");
			InputStream in = check(conn);
			File file = new File(target);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out, conn.getContentLength(), cb);
			} finally {
				out.close();
			}
			return file;
		});
	}

	private <T> void start(final RequestCallBack<T> callBack, final Work<T> work) {
		if (callBack != null)
			post(callBack::onStart);
		EXECUTOR.execute(() -> {
			try {
				final T result = work.run(callBack);
				if (callBack != null)
					post(() -> callBack.onSuccess(new ResponseInfo<T>(result)));
			} catch (Exception e) {
				final HttpException he = e instanceof HttpException ? (HttpException) e : new HttpException(e);
				final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
				if (callBack != null)
					post(() -> callBack.onFailure(he, msg));
			}
		});
	}

	private HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod(method);
		return conn;
	}

	private static InputStream check(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		if (code < 200 || code > 299) {
			String msg = conn.getResponseMessage();
			conn.disconnect();
			throw new HttpException(code + " " + (msg == null ? "" : msg));
		}
		return conn.getInputStream();
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	static void copy(InputStream in, OutputStream out, final long total, final RequestCallBack<?> cb)
			throws IOException {
		try {
			byte[] buf = new byte[8192];
			long current = 0;
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				current += n;
				final long c = current;
				if (cb != null)
					post(() -> cb.onLoading(total, c, false));
			}
		} finally {
			in.close();
		}
	}
}
