package cn.syterix.bobo.base.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数: the parameters of a GET request. toString() gives the query string
 * "k1=v1&k2=v2" in insertion order, with values URL-encoded as UTF-8; a null value is sent empty.
 */
public class TFRequestParams {

	private LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		mParams.put(key, value);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : mParams.entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			try {
				builder.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported
				throw new IllegalStateException(e);
			}
		}
		return builder.toString();
	}
}
