/*
 * Downloads the resource files listed in the request, each with a path and a version, on an
 * AsyncTask and reports the outcome as a status code in the result parameters. Every outcome ends
 * in onCompleted rather than onError, so the caller reads success or failure from the added
 * "status" value. The constructor reads the list; run either rejects an empty list or starts the
 * task, whose onPostExecute adds the status and completes.
 */
package com.renralia.joshige.tenka.en.webapi;

import android.os.AsyncTask;

import com.renralia.joshige.tenka.en.delegate.ServiceControlDelegate;
import com.renralia.joshige.tenka.en.download.DLSetting;
import com.renralia.joshige.tenka.en.download.ResourceDownloader;
import com.renralia.joshige.tenka.en.task.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * リソースをダウンロードするサービス.
 *
 */
public class ResourceDownloadService extends BaseService {
    /**
     * These codes are written as "status" in the result parameters and are separate from
     * WebApiStatus.
     */
    private static final int SUCCESS = 0;
    private static final int FAILED = 1;
    private static final int PARAMETER_ERROR = 2;

    private JSONArray fileList = new JSONArray();

    /**
     * コンストラクタ
     */
    public ResourceDownloadService(final WebDTO dto,
                                   final ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setFileList(dto);
    }

    @Override
    public void run() {
        // リソース情報無し(エラー)
        if(fileList.length() <= 0) {
            // 設定値を追加して完了
            addParams(getParam(PARAMETER_ERROR));
            // An empty list, e.g. "fileList":[], yields [{"status":2}] and completes at once
            // without starting a task.
            onCompleted();

            return;
        }

        // 非同期処理
        final AsyncTask<JSONArray, Integer, Boolean> resourceDownloadTask = getTask();
        TaskExecutor.execute(resourceDownloadTask, new JSONArray[]{fileList});
    }

    /**
     * WebDTOからパラメータ(ダウンロードするリソース)を取得する
     *
     * @param webDto
     */
    private void setFileList(final WebDTO webDto) throws Exception {
        final JSONObject param = webDto.getParams();
        // A missing or non-array "fileList" throws and fails construction, so the empty check in
        // run only sees an explicit empty array.
        fileList = param.getJSONArray("fileList");
    }

    /**
     * リソースダウンロードタスクを取得する
     */
    private AsyncTask<JSONArray, Integer, Boolean> getTask() {
        return new AsyncTask<JSONArray, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(final JSONArray... jsonArrays) {
                final JSONArray files = jsonArrays[0];
                try {
                    // Files are handled in order, each needing "path" and a numeric "version"; the
                    // first exception stops the loop and returns false, and files handled before
                    // it stay downloaded.
                    for(int count = 0; count < files.length(); count++) {
                        final JSONObject fileInfo = files.getJSONObject(count);
                        final String filePath = fileInfo.getString("path");
                        final long version = fileInfo.getLong("version");

                        final DLSetting dlSetting = new DLSetting(filePath, version);
                        final ResourceDownloader resourceDownloader = new ResourceDownloader(dlSetting);
                        resourceDownloader.downloadIfNeededAfterCheckManagementFile();
                    }

                    return true;

                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(final Boolean aBoolean) {
                // This runs only after doInBackground returns, so the status is added and
                // completion reported once all downloads end; true gives status 0 and false gives
                // 1.
                if(aBoolean) {
                    // 成功
                    addParams(getParam(SUCCESS));

                } else {
                    // 失敗
                    addParams(getParam(FAILED));
                }

                // 完了
                onCompleted();
            }
        };
    }

    /**
     * HG側から結果を確認するためのパラメータを作成する
     *
     * @param statusCode ステータスコード
     */
    private JSONArray getParam(final int statusCode) {
        // Builds a one-element array such as [{"status":0}]; if building throws, an empty array is
        // returned instead.
        try {
            final JSONArray resultArray = new JSONArray();
            final JSONObject obj = new JSONObject();
            obj.put("status", statusCode);
            resultArray.put(obj);

            return resultArray;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new JSONArray();
    }
}
