/*
 * Converts FooterButtonActionSetting objects to and from JSON using the jsonpullparser streaming
 * parser. Every String and InputStream overload builds a parser and ends in get(parser, listener)
 * or getList(parser, listener). getList reads array elements by calling get, and get passes each
 * key to parseValue, which fills one field and reports whether it knew the key. Encoding runs the
 * other way: the public entry points choose how a null target is written, then encodeNullToNull
 * wraps encodeValue's fields in braces. The optional listener is told about each finished object,
 * null ones included, in the order they complete.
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
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * FooterButtonActionSettingとjsonの相互変換を行う
 * 
 */
public class FooterButtonActionSettingGen {
    /**
     * json文字列からList<FooterButtonActionSetting>の取得
     */
    public static List<FooterButtonActionSetting> getList(String json) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(json), null);
    }

    /**
     * json文字列からList<FooterButtonActionSetting>の取得
     */
    public static List<FooterButtonActionSetting> getList(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(json), listener);
    }

    /**
     * json文字列からList<FooterButtonActionSetting>の取得
     */
    public static List<FooterButtonActionSetting> getList(InputStream is) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(is), null);
    }

    /**
     * json文字列からList<FooterButtonActionSetting>の取得
     */
    public static List<FooterButtonActionSetting> getList(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(is), listener);
    }

    /**
     * json文字列からList<FooterButtonActionSetting>の取得
     */
    public static List<FooterButtonActionSetting> getList(JsonPullParser parser) throws IOException, JsonFormatException {
        return getList(parser, null);
    }

    /**
     * json文字列からList<FooterButtonActionSetting>の取得
     */
    public static List<FooterButtonActionSetting> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        List<FooterButtonActionSetting> list = new ArrayList<FooterButtonActionSetting>();
        // The first event must be '[' or JSON null. A null array returns null rather than an empty
        // list, after the listener gets onAdd(null). A '{' gets its own message hinting that get
        // is the method wanted.
        JsonPullParser.State eventType = parser.getEventType();
        if (eventType == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            return null;
        }
        if (eventType != JsonPullParser.State.START_ARRAY) {
            if (eventType == JsonPullParser.State.START_HASH) {
                throw new JsonFormatException("not started '['!, Do you want the json hash?");
            }
            throw new JsonFormatException("not started '['!");
        }
        // lookAhead peeks without consuming, so the element's own '{' or null is still there for
        // get to read. An input of [] skips the loop and returns an empty list, and a null element
        // is added to the list as null.
        while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
            FooterButtonActionSetting temp = get(parser, listener);
            list.add(temp);
        }
        // 配列を終了
        parser.getEventType();
        // By now the getEventType call above has consumed the closing ']', so an enclosing parse
        // can carry on from just after the array.
        return list;
    }

    /**
     * json文字列からFooterButtonActionSettingの取得
     */
    public static FooterButtonActionSetting get(String json) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(json), null);
    }

    /**
     * json文字列からFooterButtonActionSettingの取得
     */
    public static FooterButtonActionSetting get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(json), listener);
    }

    /**
     * json文字列からFooterButtonActionSettingの取得
     */
    public static FooterButtonActionSetting get(InputStream is) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(is), null);
    }

    /**
     * json文字列からFooterButtonActionSettingの取得
     */
    public static FooterButtonActionSetting get(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(is), listener);
    }

    /**
     * json文字列からFooterButtonActionSettingの取得
     */
    public static FooterButtonActionSetting get(JsonPullParser parser) throws IOException, JsonFormatException {
        return get(parser, null);
    }

    /**
     * JsonPullParserからFooterButtonActionSettingの取得
     */
    public static FooterButtonActionSetting get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
            IllegalStateException, JsonFormatException {
        FooterButtonActionSetting target = new FooterButtonActionSetting();
        JsonPullParser.State eventType = parser.getEventType();
        // A JSON null gives null instead of an empty object. The listener still gets one onAdd
        // call for it, just as it would for a real object.
        if (eventType == JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            return null;
        }
        if (eventType != JsonPullParser.State.START_HASH) {
            if (eventType == JsonPullParser.State.START_ARRAY) {
                throw new JsonFormatException("not started '{'! Do you want the json array?");
            }
            throw new JsonFormatException("not started '{'!");
        }
        boolean isFoundKey = false;
        // Each pass reads one event: '}' ends the object, a KEY goes to parseValue, and anything
        // else is a format error. discardValue skips the whole value of an unknown key, however
        // nested, so it is not read as the next key; for example {"x":[1,2],"url":"a"} ignores x
        // and sets url.
        while (true) {
            eventType = parser.getEventType();
            if (eventType == JsonPullParser.State.END_HASH) {
                break;
            } else if (eventType == JsonPullParser.State.KEY) {
                String value = parser.getValueString();
                isFoundKey = parseValue(parser, listener, value, target);
                if (isFoundKey) {
                    continue;
                }
                parser.discardValue();
                continue;
            }
            throw new JsonFormatException("expect KEY. we got unexpected value. " + eventType);
        }
        // The listener is called only after every field is set, so it always sees the finished
        // object.
        if (listener != null) {
            listener.onAdd(target);
        }
        return target;
    }

    /**
     * 与えられたkeyに対応する値の解析を試みる。
     */
    public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, FooterButtonActionSetting target)
            throws IOException, JsonFormatException {
        // Each known key first moves the parser onto its value with getEventType and then reads
        // it. Returning false leaves the value unread so get can discard it. Key matching is exact
        // and case-sensitive.
        if ("command".equals(key)) {
            parser.getEventType();
            target.setCommand(parser.getValueString());
        } else if ("url".equals(key)) {
            parser.getEventType();
            target.setUrl(parser.getValueString());
        } else if ("type".equals(key)) {
            parser.getEventType();
            // The cast narrows the long to int and keeps only the low 32 bits, so 4294967297
            // becomes 1.
            target.setType((int) parser.getValueLong());
        } else if ("function".equals(key)) {
            parser.getEventType();
            target.setFunction(parser.getValueString());
        } else if ("url_info".equals(key)) {
            parser.getEventType();
            target.setUrlInfo(parser.getValueString());
        } else if ("url_type".equals(key)) {
            parser.getEventType();
            target.setUrlType(parser.getValueString());
        } else {
            return false;
        }
        return true;
    }

    /**
     * json文字列に変換
     */
    public static void encodeList(OutputStream os, List<? extends FooterButtonActionSetting> target) throws IOException {
        // The OutputStreamWriter uses JsonPullParser.DEFAULT_CHARSET. It is flushed but never
        // closed, so the stream stays open.
        encodeListNullToBlank(new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET), target);
    }

    /**
     * json文字列に変換
     */
    public static void encodeList(Writer writer, List<? extends FooterButtonActionSetting> target) throws IOException {
        encodeListNullToBlank(writer, target);
    }

    /**
     * nullだったら'[]'を書き込む。基本はこっちを呼べばいい。
     *
     */
    public static void encodeListNullToBlank(Writer writer, List<? extends FooterButtonActionSetting> target) throws IOException {
        if (target == null) {
            writer.write("[]");
            writer.flush();
            return;
        }
        encodeListNullToNull(writer, target);
    }

    /**
     * nullだったら'null'を書き込む。基本は{@link #encodeListNullToBlank(Writer, List)}を呼べばいい。
     */
    public static void encodeListNullToNull(Writer writer, List<? extends FooterButtonActionSetting> target) throws IOException {
        if (target == null) {
            writer.write("null");
            writer.flush();
            return;
        }
        JsonUtil.startArray(writer);
        // Separators go only between elements, so two elements give [{..},{..}] and an empty list
        // gives []. A null element is written as null.
        for (int i = 0, end = target.size(); i < end; i++) {
            encodeNullToNull(writer, target.get(i));
            if (i + 1 < end) {
                JsonUtil.addSeparator(writer);
            }
        }
        JsonUtil.endArray(writer);
        // This flush also sends out a null element, because encodeNullToNull writes it without
        // flushing.
        writer.flush();
    }

    /**
     * json文字列に変換
     */
    public static void encode(OutputStream os, FooterButtonActionSetting target) throws IOException {
        // Same charset handling as encodeList: the writer is flushed, not closed, and the stream
        // is left open.
        encodeNullToBlank(new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET), target);
    }

    /**
     * json文字列に変換
     */
    public static void encode(Writer writer, FooterButtonActionSetting target) throws IOException {
        encodeNullToBlank(writer, target);
    }

    /**
     * nullだったら'{}'を書き込む。基本はこっちを呼べばいい。
     */
    public static void encodeNullToBlank(Writer writer, FooterButtonActionSetting target) throws IOException {
        if (target == null) {
            writer.write("{}");
            writer.flush();
            return;
        }
        encodeNullToNull(writer, target);
    }

    /**
     * nullだったら'null'を書き込む。基本は{@link #encodeNullToBlank(Writer, FooterButtonActionSetting)}を呼べばいい。
     */
    public static void encodeNullToNull(Writer writer, FooterButtonActionSetting target) throws IOException {
        // Unlike the other null branches, this one does not flush. When it is called from
        // encodeListNullToNull, the list's final flush covers it.
        if (target == null) {
            writer.write("null");
            return;
        }
        JsonUtil.startHash(writer);
        encodeValue(writer, target);
        JsonUtil.endHash(writer);
        writer.flush();
    }

    /**
     * 値を作る。
     */
    public static boolean encodeValue(Writer writer, FooterButtonActionSetting target) throws IOException {
        // Writes all six fields in a fixed order, with separators only between them and no braces;
        // encodeNullToNull adds the braces. The key names match the ones parseValue reads. The
        // method always returns true.
        JsonUtil.putKey(writer, "command");
        JsonUtil.put(writer, target.getCommand());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "url");
        JsonUtil.put(writer, target.getUrl());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "type");
        JsonUtil.put(writer, target.getType());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "function");
        JsonUtil.put(writer, target.getFunction());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "url_info");
        JsonUtil.put(writer, target.getUrlInfo());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "url_type");
        JsonUtil.put(writer, target.getUrlType());
        return true;
    }
}
