/*
 * Parses JSON text with a single recursive reader whose position moves forward as values are read,
 * rejects any non-space text after the top value, and writes Maps, Lists, numbers, booleans and
 * other objects back out as JSON text.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small JSON reader/writer for the backend stand-in (BBBackend), which runs outside Android and so
 * has no org.json. Objects are Maps, arrays Lists, numbers Long or Double. The writer never emits
 * null: a null value is written as "".
 */
public class BBJson {

	private final String mText;
	private int mPos;

	private BBJson(String text) {
		mText = text;
	}

	/** 解析JSON文本 */
	public static Object parse(String text) {
		BBJson reader = new BBJson(text);
		Object value = reader.readValue();
		reader.skipSpace();
		if (reader.mPos != text.length()) {
			throw reader.error("trailing text");
		}
		return value;
	}

	/** 生成JSON文本 */
	public static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeString(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object item : (List<?>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, item);
			}
			sb.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else {
			writeString(sb, value == null ? "" : value.toString());
		}
	}

	private static void writeString(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	private Object readValue() {
		skipSpace();
		if (mPos >= mText.length()) {
			throw error("unexpected end");
		}
		char c = mText.charAt(mPos);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			mPos++;
			skipSpace();
			if (peek('}')) {
				return map;
			}
			do {
				skipSpace();
				String key = readString();
				skipSpace();
				expect(':');
				map.put(key, readValue());
				skipSpace();
			} while (peek(','));
			expect('}');
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<Object>();
			mPos++;
			skipSpace();
			if (peek(']')) {
				return list;
			}
			do {
				list.add(readValue());
				skipSpace();
			} while (peek(','));
			expect(']');
			return list;
		}
		if (c == '"') {
			return readString();
		}
		if (mText.startsWith("true", mPos)) {
			mPos += 4;
			return Boolean.TRUE;
		}
		if (mText.startsWith("false", mPos)) {
			mPos += 5;
			return Boolean.FALSE;
		}
		if (mText.startsWith("null", mPos)) {
			mPos += 4;
			// A JSON null reads back as Java null, so a key holding null stays in the map with a
			// null value; org.json instead gives JSONObject.NULL here.
			return null;
		}
		int start = mPos;
		while (mPos < mText.length() && "+-0123456789.eE".indexOf(mText.charAt(mPos)) >= 0) {
			mPos++;
		}
		String num = mText.substring(start, mPos);
		if (num.isEmpty()) {
			throw error("unexpected character");
		}
		if (num.contains(".") || num.contains("e") || num.contains("E")) {
			return Double.valueOf(num);
		}
		return Long.valueOf(num);
	}

	private String readString() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (mPos < mText.length()) {
			char c = mText.charAt(mPos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = mText.charAt(mPos++);
			switch (e) {
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'u':
				sb.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16));
				mPos += 4;
				break;
			default: sb.append(e);
			}
		}
		throw error("unterminated string");
	}

	private void skipSpace() {
		while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
			mPos++;
		}
	}

	private boolean peek(char c) {
		if (mPos < mText.length() && mText.charAt(mPos) == c) {
			mPos++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!peek(c)) {
			throw error("expected '" + c + "'");
		}
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + mPos);
	}
}
