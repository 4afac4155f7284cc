/*
 * Converts ResourceInfo records to and from JSON and forwards lookups, saves and cleanup to the
 * ResourceListManager singleton. The use date is stored only as year, month and day, so a record
 * read back holds midnight of its use day.
 */
package com.renralia.joshige.tenka.en.download.resource.io;

import com.renralia.joshige.tenka.en.download.resource.ResourceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * ResourceListManagerへ保存されるダウンロードデータのリスト管理用クレスです<br>
 */
public class ResourceInfoIO {


    public static final String VERSION = "version";
    public static final String SAVE_PATH = "save_path";
    public static final String USE_DATE = "use_date";

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

    /**
     * ResourceInfoを取得します。<br>
     * @param fileKeyName リソース情報をaccessするためのキー
     * @return リソース情報
     */
    public static ResourceInfo resolve(String fileKeyName) throws Exception {
        return ResourceListManager.getInstance().getResourceInfo(fileKeyName);
    }

    /**
     * JSONObjectからResourceInfoを生成します。<br>
     * @return リソース情報
     */
    public static ResourceInfo createListValue(String fileKeyName, JSONObject json) throws Exception {

        // A null object gives null. A present object must hold save_path, version and use_date,
        // because the org.json getters throw when a key is missing.
        if (json == null) {
            return null;
        }
        ResourceInfo info = new ResourceInfo(fileKeyName, json.getString(SAVE_PATH));
        info.setVersion(json.getLong(VERSION));
        Date date = sdf.parse(json.getString(USE_DATE));
        info.setUseDate(date);

        return info;
    }


    /**
     * ResourceInfoを保存します。<br>
     * @param newInfo リソース情報
     */
    public static void saveInfo(ResourceInfo newInfo) throws Exception {
        // 最終更新日の設定
        newInfo.setUseDate(new java.util.Date());

        // The manager keeps the record only in memory, in the list chosen by the key's prefix. It
        // reaches preferences only when removeFileIfNeeded next writes the lists.
        ResourceListManager.getInstance().put(newInfo.getSaveFileKeyName(), newInfo);
    }

    /**
     * ResourceInfoをJSONObjectに変換します。<br>
     * @param info リソース情報
     * @return JSONオブジェクト
     */
    public static JSONObject toJsonObject(ResourceInfo info) throws Exception {
        JSONObject json = new JSONObject();
        json.put(VERSION, info.getVersion());
        json.put(SAVE_PATH, info.getSavePath());
        java.util.Date date = info.getUseDate();
        // The record needs a use date here. Both saveInfo and createListValue set one.
        json.put(USE_DATE, sdf.format(date));
        return json;
    }

    /**
     * 設定期間以上経過のリソースを削除し、ResourceInfoListに反映します。<br>
     */
    public static void remove() {
        ResourceListManager.getInstance().removeFileIfNeeded();
    }


    public static void removeAll() throws Exception {
        ResourceListManager.getInstance().removeAllFIleAndList();
    }
}
