/*
 * Converts between JSON and FooterImageSetting using the pull parser. The getList and get
 * overloads wrap a String or InputStream in a parser and delegate to the parser-taking versions,
 * which walk the events and hand each recognised key to parseValue. The encode and encodeList
 * overloads write the reverse direction through JsonUtil, and differ in whether a null input
 * becomes an empty container or the literal null. An optional OnJsonObjectAddListener is told
 * about each object completed while decoding, including null values.
 */
package com.renralia.joshige.tenka.en.footer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class FooterImageSettingGen {

	public static List<FooterImageSetting> getList(String source) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(source);
		return getList(parser);
	}

	public static List<FooterImageSetting> getList(String source, OnJsonObjectAddListener onAdd) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(source);
		return getList(parser, onAdd);
	}

	public static List<FooterImageSetting> getList(InputStream is) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(is);
		return getList(parser);
	}

	public static List<FooterImageSetting> getList(InputStream is, OnJsonObjectAddListener onAdd) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(is);
		return getList(parser, onAdd);
	}

	public static List<FooterImageSetting> getList(JsonPullParser parser) throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	public static List<FooterImageSetting> getList(JsonPullParser parser, OnJsonObjectAddListener onAdd) throws IOException, JsonFormatException {

		List<FooterImageSetting> list = new ArrayList<FooterImageSetting>();

		// The first event must open an array or be JSON null; null returns null rather than an
		// empty list, after the listener is notified.
		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (onAdd != null) {
				onAdd.onAdd(null);
			}

			return null;
		}
		else if (state == State.START_ARRAY) {

			// lookAhead peeks without consuming, so each element is read by get, which consumes it
			// up to its closing brace; for "[]" the loop ends at once and an empty list is
			// returned.
			while (parser.lookAhead() != State.END_ARRAY) {
				FooterImageSetting obj = get(parser, onAdd);
				list.add(obj);
			}

			// Consumes the END_ARRAY that lookAhead only peeked at, leaving the parser positioned
			// after the array.
			parser.getEventType();

			return list;
		}
		else if (state == State.START_HASH) {
			throw new JsonFormatException("not started '['!, Do you want the json hash?");
		}
		else {
			throw new JsonFormatException("not started '['!");
		}
	}

	public static FooterImageSetting get(String source) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(source);
		return get(parser);
	}

	public static FooterImageSetting get(String source, OnJsonObjectAddListener onAdd) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(source);
		return get(parser, onAdd);
	}

	public static FooterImageSetting get(InputStream is) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(is);
		return get(parser);
	}

	public static FooterImageSetting get(InputStream is, OnJsonObjectAddListener onAdd) throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(is);
		return get(parser, onAdd);
	}

	public static FooterImageSetting get(JsonPullParser parser) throws IOException, JsonFormatException {
		return get(parser, null);
	}

	public static FooterImageSetting get(JsonPullParser parser, OnJsonObjectAddListener onAdd) throws IOException, IllegalStateException, JsonFormatException {

		FooterImageSetting obj = new FooterImageSetting();

		State state = parser.getEventType();
		if (state == State.VALUE_NULL) {
			if (onAdd != null) {
				onAdd.onAdd(null);
			}

			return null;
		}
		else if (state == State.START_HASH) {

			// Each pass reads a KEY event, and parseValue then consumes that key's value, so the
			// next getEventType lands on the following key or on END_HASH. A key seen twice
			// overwrites the earlier value through the setter.
			while (true) {
				state = parser.getEventType();
				if (state == State.END_HASH) {
					break;
				}

				if (state != State.KEY) {
					throw new JsonFormatException("expect KEY. we got unexpected value. " + state);
				}

				// 個別処理
				if (parseValue(parser, onAdd, parser.getValueString(), obj) == false) {
					// Unknown keys have their value skipped with discardValue, so parsing
					// continues at the next key instead of failing.
					parser.discardValue();
				}
			}

			// The listener receives the object only after its closing brace, when both fields are
			// filled in; within getList it is called once per element, in array order.
			if (onAdd != null) {
				onAdd.onAdd(obj);
			}
		}
		else if (state == State.START_ARRAY) {
			throw new JsonFormatException("not started '{'! Do you want the json array?");
		}
		else {
			throw new JsonFormatException("not started '{'!");
		}

		return obj;
	}

	/**
	 * <pre>
	 * 値を処理。
	 * falseが帰って来た場合、この行は未対応。
	 * </pre>
	 */
	public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener onAdd, String key, FooterImageSetting obj)
			throws IOException, JsonFormatException {

		// getEventType advances from the key to its value, and getValueString then reads that
		// value as text.
		if ("file_name".equals(key)) {
			State v = parser.getEventType();
			obj.setFileName(parser.getValueString());		// JsonKey[file_name]

		}
		else if ("update_at".equals(key)) {
			State v = parser.getEventType();
			obj.setUpdateAt(parser.getValueString());		// JsonKey[update_at]

		}
		else {
			return false;
		}

		return true;
	}

	public static void encodeList(OutputStream os, List<? extends FooterImageSetting> objList) throws IOException {
		Writer out = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(out, objList);
	}

	public static void encodeList(Writer out, List<? extends FooterImageSetting> objList) throws IOException {
		encodeListNullToBlank(out, objList);
	}

	/**
	 * A null list becomes "[]" here, while encodeListNullToNull writes "null"; both encodeList
	 * overloads use this variant.
	 */
	public static void encodeListNullToBlank(Writer out, List<? extends FooterImageSetting> objList) throws IOException {
		if (objList == null) {
			out.write("[]");
			out.flush();
			return;
		}

		encodeListNullToNull(out, objList);
	}

	public static void encodeListNullToNull(Writer out, List<? extends FooterImageSetting> objList) throws IOException {
		if (objList == null) {
			out.write("null");
			out.flush();
			return;
		}

		JsonUtil.startArray(out);

		int index = 0;
		// Elements go through encodeNullToNull, so a null element is written as null inside the
		// array. A separator is added only between elements, so three elements produce two
		// separators.
		for (int s = objList.size(); index < s; index++) {
			FooterImageSetting value = objList.get(index);
			encodeNullToNull(out, value);

			if (index + 1 < s) {
				JsonUtil.addSeparator(out);
			}
		}

		JsonUtil.endArray(out);
		out.flush();
	}

	public static void encode(OutputStream os, FooterImageSetting obj) throws IOException {
		Writer out = new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(out, obj);
	}

	public static void encode(Writer out, FooterImageSetting obj) throws IOException {
		encodeNullToBlank(out, obj);
	}

	/**
	 * A null object becomes "{}" here but "null" in encodeNullToNull; both encode overloads use
	 * this variant.
	 */
	public static void encodeNullToBlank(Writer out, FooterImageSetting obj) throws IOException {
		if (obj == null) {
			out.write("{}");
			out.flush();
			return;
		}

		encodeNullToNull(out, obj);
	}

	public static void encodeNullToNull(Writer out, FooterImageSetting obj) throws IOException {
		if (obj == null) {
			out.write("null");
			return;
		}

		JsonUtil.startHash(out);

		encodeValue(out, obj);

		JsonUtil.endHash(out);
		out.flush();

	}

	/**
	 * Values come from the getters, so file_name is written with any base URL prefix that
	 * getFileName adds, and missing fields are written as empty strings, not null. The method
	 * always returns true.
	 */
	public static boolean encodeValue(Writer out, FooterImageSetting obj) throws IOException {

		JsonUtil.putKey(out, "file_name");
		JsonUtil.put(out, obj.getFileName());
		JsonUtil.addSeparator(out);

		JsonUtil.putKey(out, "update_at");
		JsonUtil.put(out, obj.getUpdateAt());

		return true;
	}

}
