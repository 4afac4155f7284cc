/*
 * Converts FooterButtonSettings objects to and from JSON, handing the nested image and action
 * objects to FooterImageSettingGen and FooterButtonActionSettingGen on the same parser or writer.
 * The string and stream overloads all create a parser and end in get(parser, listener). getList
 * reads array elements with get, and get passes each key to parseValue, which reads plain values
 * itself or calls the nested Gen for objects. The encoders choose how a null target or list is
 * written, then encodeNullToNull wraps encodeValue's fields in braces. The listener is passed on
 * to the nested parsers, so it hears about nested objects as well as outer ones.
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
 * FooterButtonSettingsとjsonの相互変換を行う
 * 
 */
public class FooterButtonSettingsGen {
    /**
     * json文字列からList<FooterButtonSettings>の取得
     */
    public static List<FooterButtonSettings> getList(String json) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(json), null);
    }

    /**
     * json文字列からList<FooterButtonSettings>の取得
     */
    public static List<FooterButtonSettings> getList(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(json), listener);
    }

    /**
     * json文字列からList<FooterButtonSettings>の取得
     */
    public static List<FooterButtonSettings> getList(InputStream is) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(is), null);
    }

    /**
     * json文字列からList<FooterButtonSettings>の取得
     */
    public static List<FooterButtonSettings> getList(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        return getList(JsonPullParser.newParser(is), listener);
    }

    /**
     * json文字列からList<FooterButtonSettings>の取得
     */
    public static List<FooterButtonSettings> getList(JsonPullParser parser) throws IOException, JsonFormatException {
        return getList(parser, null);
    }

    /**
     * json文字列からList<FooterButtonSettings>の取得
     */
    public static List<FooterButtonSettings> getList(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        List<FooterButtonSettings> list = new ArrayList<FooterButtonSettings>();
        JsonPullParser.State eventType = parser.getEventType();
        // A top-level null returns null, not an empty list, and the listener gets onAdd(null). A
        // '{' is rejected with a hint to parse a single object instead.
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
        // lookAhead leaves the next element unconsumed so get can see its opening '{' or null. An
        // input of [] returns an empty list, and a null element is stored as null.
        while (parser.lookAhead() != JsonPullParser.State.END_ARRAY) {
            FooterButtonSettings temp = get(parser, listener);
            list.add(temp);
        }
        // 配列を終了
        parser.getEventType();
        // The getEventType call before this consumed the closing ']', so any enclosing reader
        // carries on after the array.
        return list;
    }

    /**
     * json文字列からFooterButtonSettingsの取得
     */
    public static FooterButtonSettings get(String json) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(json), null);
    }

    /**
     * json文字列からFooterButtonSettingsの取得
     */
    public static FooterButtonSettings get(String json, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(json), listener);
    }

    /**
     * json文字列からFooterButtonSettingsの取得
     */
    public static FooterButtonSettings get(InputStream is) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(is), null);
    }

    /**
     * json文字列からFooterButtonSettingsの取得
     */
    public static FooterButtonSettings get(InputStream is, OnJsonObjectAddListener listener) throws IOException, JsonFormatException {
        return get(JsonPullParser.newParser(is), listener);
    }

    /**
     * json文字列からFooterButtonSettingsの取得
     */
    public static FooterButtonSettings get(JsonPullParser parser) throws IOException, JsonFormatException {
        return get(parser, null);
    }

    /**
     * JsonPullParserからFooterButtonSettingsの取得
     */
    public static FooterButtonSettings get(JsonPullParser parser, OnJsonObjectAddListener listener) throws IOException,
            IllegalStateException, JsonFormatException {
        FooterButtonSettings target = new FooterButtonSettings();
        JsonPullParser.State eventType = parser.getEventType();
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
        // else throws. discardValue skips the whole value of an unknown key, so
        // {"note":{"a":1},"sort_number":2} ignores note and still reads sort_number as 2.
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
        // The outer object is reported after its nested image and action objects, because those
        // were reported by their own get calls inside parseValue.
        if (listener != null) {
            listener.onAdd(target);
        }
        return target;
    }

    /**
     * 与えられたkeyに対応する値の解析を試みる。
     */
    public static boolean parseValue(JsonPullParser parser, OnJsonObjectAddListener listener, String key, FooterButtonSettings target)
            throws IOException, JsonFormatException {
        // Number keys move onto their value with getEventType before reading it, and the long is
        // cast to int, keeping only the low 32 bits. Object keys do not move first: the nested get
        // reads the '{' or null itself, and a null action comes back as null, for which getAction
        // later supplies an empty object. Returning false leaves the value for get to discard.
        if ("sort_number".equals(key)) {
            parser.getEventType();
            target.setSortNumber((int) parser.getValueLong());
        } else if ("enable_flag".equals(key)) {
            parser.getEventType();
            target.setEnableFlag((int) parser.getValueLong());
        } else if ("image".equals(key)) {
            target.setImage(FooterImageSettingGen.get(parser, listener));
        } else if ("active_image".equals(key)) {
            target.setActiveImage(FooterImageSettingGen.get(parser, listener));
        } else if ("inactive_image".equals(key)) {
            target.setInactiveImage(FooterImageSettingGen.get(parser, listener));
        } else if ("action".equals(key)) {
            target.setAction(FooterButtonActionSettingGen.get(parser, listener));
        } else {
            return false;
        }
        return true;
    }

    /**
     * json文字列に変換
     */
    public static void encodeList(OutputStream os, List<? extends FooterButtonSettings> target) throws IOException {
        // The OutputStreamWriter uses JsonPullParser.DEFAULT_CHARSET. It is flushed but not
        // closed, so the stream stays open.
        encodeListNullToBlank(new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET), target);
    }

    /**
     * json文字列に変換
     */
    public static void encodeList(Writer writer, List<? extends FooterButtonSettings> target) throws IOException {
        encodeListNullToBlank(writer, target);
    }

    /**
     * nullだったら'[]'を書き込む。基本はこっちを呼べばいい。
     *
     */
    public static void encodeListNullToBlank(Writer writer, List<? extends FooterButtonSettings> target) throws IOException {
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
    public static void encodeListNullToNull(Writer writer, List<? extends FooterButtonSettings> target) throws IOException {
        if (target == null) {
            writer.write("null");
            writer.flush();
            return;
        }
        JsonUtil.startArray(writer);
        // Separators go only between elements. A null element is written as null, and an empty
        // list as [].
        for (int i = 0, end = target.size(); i < end; i++) {
            encodeNullToNull(writer, target.get(i));
            if (i + 1 < end) {
                JsonUtil.addSeparator(writer);
            }
        }
        JsonUtil.endArray(writer);
        // This flush also covers a null element, which encodeNullToNull writes without flushing.
        writer.flush();
    }

    /**
     * json文字列に変換
     */
    public static void encode(OutputStream os, FooterButtonSettings target) throws IOException {
        encodeNullToBlank(new OutputStreamWriter(os, JsonPullParser.DEFAULT_CHARSET), target);
    }

    /**
     * json文字列に変換
     */
    public static void encode(Writer writer, FooterButtonSettings target) throws IOException {
        encodeNullToBlank(writer, target);
    }

    /**
     * nullだったら'{}'を書き込む。基本はこっちを呼べばいい。
     */
    public static void encodeNullToBlank(Writer writer, FooterButtonSettings target) throws IOException {
        if (target == null) {
            writer.write("{}");
            writer.flush();
            return;
        }
        encodeNullToNull(writer, target);
    }

    /**
     * nullだったら'null'を書き込む。基本は{@link #encodeNullToBlank(Writer, FooterButtonSettings)}を呼べばいい。
     */
    public static void encodeNullToNull(Writer writer, FooterButtonSettings target) throws IOException {
        // This null branch does not flush, unlike the others; the list encoder's final flush
        // covers it.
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
    public static boolean encodeValue(Writer writer, FooterButtonSettings target) throws IOException {
        // Writes the six fields in a fixed order with separators only between them;
        // encodeNullToNull supplies the braces. The image and action getters replace null with a
        // new empty object, so the nested encoders never get null here and a missing nested object
        // is written as an empty one. The key names match those parseValue reads. Always returns
        // true.
        JsonUtil.putKey(writer, "sort_number");
        JsonUtil.put(writer, target.getSortNumber());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "enable_flag");
        JsonUtil.put(writer, target.getEnableFlag());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "image");
        FooterImageSettingGen.encodeNullToNull(writer, target.getImage());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "active_image");
        FooterImageSettingGen.encodeNullToNull(writer, target.getActiveImage());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "inactive_image");
        FooterImageSettingGen.encodeNullToNull(writer, target.getInactiveImage());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "action");
        FooterButtonActionSettingGen.encodeNullToNull(writer, target.getAction());
        return true;
    }
}
