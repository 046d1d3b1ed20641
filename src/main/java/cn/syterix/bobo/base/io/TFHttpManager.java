/*
 * Sends GET or POST requests through one shared Apache HttpClient and returns the reply as a
 * String or a Bitmap. init must run before sendMessage, because init creates the static client and
 * its connection manager. For GET requests, a 200 reply is stored in TFHttpResourceCache together
 * with its Last-Modified value. Later calls send that value as If-Modified-Since, and a 304 reply
 * is answered from the cache. If the cache read fails, the request is sent again without the
 * condition. Any other status, or a missing response, ends in an IOException.
 */
package cn.syterix.bobo.base.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.syterix.bobo.base.utils.TFDeviceInfo;
import cn.syterix.bobo.base.utils.TFHttpResourceCache;
import cn.syterix.bobo.base.utils.TFLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class TFHttpManager {
	/** Get请求 */
	public static final String GET = "GET";
	/** POST请求 */
	public static final String POST = "POST";

	public static final String ACCPET_CONTENT = "*/*";
	public static final String ACCPET_KEY = "accpet";
	public static final String CHARSET_KEY = "charset";

	/**
	 * Shared with TFFileUploadTask, which sends the same content type.
	 */
	public static final String CONTENT_TYPE_VALUE = "text/xml";
	public static final String CONTENT_TYPE_VALUE2 = "multipart/form-data;boundary=";

	public static final String GZIP = "gzip";

	public static final String IF_MODIFIED_SINCE = "If-Modified-Since";
	public static final String LAST_MODIFIED = "Last-Modified";

	/** 请求类型 */
	public static final String CONTENT_TYPE_KEY = "Content-Type";

	// 连接超时
	public static final int HTTP_TIME_OUT = 1000 * 60;
	/**
	 * Stays null until init runs, so calling sendMessage before init fails.
	 */
	public static HttpClient mClient;
	private static HttpParams params;

	/**
	 * Sets both connect and read timeouts to 60000 ms and uses a thread-safe connection manager,
	 * so concurrent calls can share mClient; calling init again replaces the client.
	 */
	public static void init(Context context) {
		// Http连接信息设定
		params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, HTTP_TIME_OUT);
		HttpConnectionParams.setSoTimeout(params, HTTP_TIME_OUT);

		TFLog.w("TFHttpManager,sys agent", System.getProperty("http.agent"));
		TFLog.w("TFHttpManager,浏览器 agent", TFDeviceInfo.getUserAgent(context));

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// 注册https协议
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager connManager = new ThreadSafeClientConnManager(params, schemeRegistry);

		mClient = new DefaultHttpClient(connManager, params);

	}

	/**
	 * Uses the defaults of string response, conditional request and caching all turned on.
	 */
	public static final Object sendMessage(final String url, final String message, String method,
		HashMap<String, String> header) throws SSLHandshakeException, IOException {
		return sendMessage(url, message, method, header, true, true, true);
	}

	public static final Object sendMessage(final String baseURL, final String message, String method,
		HashMap<String, String> header, boolean modifiedCheck, boolean isStringType, boolean needCache)
		throws SSLHandshakeException, IOException {

		// url may get the message appended for GET, while baseURL is kept unchanged for the retry,
		// so the message is not appended twice.
		String url = baseURL;

		TFLog.d("sendMessage:" + url + ", " + method + ", " + message);

		// A null or empty URL fails at once with an IOException that has no message.
		if (TextUtils.isEmpty(url)) {
			throw new IOException();
		}

		HttpUriRequest request = null;
		StringEntity entity = null;
		if (!TextUtils.isEmpty(message)) {
			entity = new StringEntity(message, HTTP.UTF_8);
		}

		// Matching ignores case, and any method other than POST, including null, is sent as GET.
		if (POST.equalsIgnoreCase(method)) {
			HttpPost post = new HttpPost(url);
			if (entity != null) {
				post.setEntity(entity);
			}
			request = post;
		} else {
			if (!TextUtils.isEmpty(message)) {
				url = url + message;
			}

			request = new HttpGet(url.trim());

			// The cache key and stored date both use the full URL with the message appended.
			if (modifiedCheck && needCache) {
				String lastModified = TFHttpResourceCache.getFormatLastModified(url);

				TFLog.d("Http resouce last modified:" + lastModified);
				request.addHeader(IF_MODIFIED_SINCE, lastModified);
			}
		}

		if (header != null) {

			Iterator<String> iterator = header.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = header.get(key);

				// addHeader appends rather than replaces, and caller headers come before the fixed
				// ones below, so a caller's Content-Type is sent alongside "text/xml".
				request.addHeader(key, value);

			}
		}
		request.addHeader(ACCPET_KEY, ACCPET_CONTENT);
		request.addHeader(CONTENT_TYPE_KEY, CONTENT_TYPE_VALUE);
		request.addHeader(CHARSET_KEY, HTTP.UTF_8);

		HttpResponse httpResponse = mClient.execute(request);

		if (httpResponse != null) {
			StatusLine statusLine = httpResponse.getStatusLine();
			int statusCode = statusLine.getStatusCode();

			Object result = null;
			String responseString = "";
			if (HttpStatus.SC_OK == statusCode) {

				if (isStringType) {
					responseString = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					TFLog.d("response:" + responseString);

					result = responseString;

					// Caches only GET results when needCache is set; the date is recorded only if
					// saving the body succeeded.
					if (GET.equalsIgnoreCase(method) && needCache) {

						String lastModified = "";
						Header lastModifiedHeader = httpResponse.getLastHeader(LAST_MODIFIED);

						if (lastModifiedHeader != null) {
							lastModified = lastModifiedHeader.getValue();

							if (!TextUtils.isEmpty(lastModified)) {
								TFLog.d("Http resouce start cache");
								if (TFHttpResourceCache.saveResourceUTF8(url, responseString)) {
									TFLog.d("Http resouce cache success:" + lastModified);
									TFHttpResourceCache.setFormatLastModified(url, lastModified);
								}
							}
						} else {
							// With no Last-Modified header, the body is cached with an empty date
							// only when modifiedCheck is false, as on the retry path.
							if (!modifiedCheck && TFHttpResourceCache.saveResourceUTF8(url, responseString)) {
								TFLog.d("Http resouce cache success:" + url);
								TFHttpResourceCache.setFormatLastModified(url, "");
							}
						}

					}

				} else {
					try {
						// Buffers the whole body in memory before decoding; if decodeStream
						// returns null, the null result is returned uncached.
						HttpEntity bufferedEntity = new BufferedHttpEntity(httpResponse.getEntity());

						Bitmap bitmap = BitmapFactory.decodeStream(bufferedEntity.getContent());
						result = bitmap;

						TFLog.d("response:" + result);

						if (GET.equalsIgnoreCase(method)) {
							// cache
							if (result != null && needCache) {
								String lastModified = "";
								Header lastModifiedHeader = httpResponse.getLastHeader(LAST_MODIFIED);
								if (lastModifiedHeader != null) {
									lastModified = lastModifiedHeader.getValue();
									// Unlike the string path, an empty Last-Modified value is
									// still stored here.
									if (TFHttpResourceCache.cacheBitmap(url, bitmap)) {
										TFLog.d("url image cache success:" + url);
										TFHttpResourceCache.setFormatLastModified(url, lastModified);

									}
								} else {
									if (!modifiedCheck && TFHttpResourceCache.cacheBitmap(url, bitmap)) {
										TFLog.d("url image cache success:" + url);
										TFHttpResourceCache.setFormatLastModified(url, "");
									}
								}

							}
						}


					} catch (Exception e) {
						e.printStackTrace();
						// Decode and cache failures are rethrown as an IOException without the
						// original cause.
						throw new IOException();
					}

				}
			} else if (HttpStatus.SC_NOT_MODIFIED == statusCode) {

				TFLog.d("Http resouce not modified");
				HttpEntity tempEntry = httpResponse.getEntity();
				if (tempEntry != null) {
					// Drains the body so the connection goes back to the pool before the cache
					// read or retry.
					tempEntry.consumeContent();
				}
				if (GET.equalsIgnoreCase(method)) {

					if (isStringType) {
						try {
							responseString = TFHttpResourceCache.getResourceUTF8(url);
							result = responseString;
						} catch (IOException e) {
							e.printStackTrace();

							TFLog.e("read cache failed, ready for reload");
							// Retries with modifiedCheck false, so the new request carries no
							// If-Modified-Since.
							result = sendMessage(baseURL, message, method, header, false, isStringType, needCache);
						}

					} else {
						result = TFHttpResourceCache.getBitmap(url);
						if (result == null) {
							TFLog.e("read cache failed, ready for reload");
							result = sendMessage(baseURL, message, method, header, false, isStringType, needCache);
						}
					}

				} else {
					// A 304 reply is only expected for GET, so it is treated as a failure for
					// POST.
					throw new IOException();
				}

			}

			// 释放entity
			else {
				HttpEntity tempEntry = httpResponse.getEntity();
				if (tempEntry != null) {
					tempEntry.consumeContent();
				}
				// Other statuses have their body drained before the IOException is thrown.
				throw new IOException();
			}

			return result;
		} else {
			throw new IOException();
		}

	}

}
