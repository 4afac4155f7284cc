/*
 * Plays a movie either by a numeric type or by a path shown with a spinner, as chosen from the
 * request, then reports the type and path back. setMovieSettings fills the three fields once at
 * construction; run picks the type when it is above zero, else a non-empty path, else reports
 * PARAM_ERROR.
 */
package com.renralia.joshige.tenka.en.webapi;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.delegate.ServiceControlDelegate;
import com.renralia.joshige.tenka.en.movie.ExtendedPlayMovieManager;
import com.renralia.joshige.tenka.en.util.SeasonType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Movieの再生.
 *
 */
public class MoviePlayService extends BaseService {

    // ムービー種類
    private int seasonType = SeasonType.FIRST_SEASON.getType();
    // スプライト付きムービーのパス
    private String path = "";
    // コントローラー
    private boolean visibleController = true;

    public MoviePlayService(final WebDTO dto, final ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setMovieSettings(dto);
    }

    @Override
    public void run() {
        final ExtendedPlayMovieManager manager = new ExtendedPlayMovieManager(App
                .getActivity().getApplicationContext(), false);

        // A type above zero wins even when a path is also given, e.g. {"movie_type":2,"path":"x"}
        // plays type 2.
        if(seasonType>0){
            manager.playMovie(seasonType, visibleController);
            onCompletedPlayMovie();
            return;
        }

        if (StringUtils.isEmpty(path) == false) {
            manager.playMovieWithSpinner(path, visibleController);
            onCompletedPlayMovie();
            return;
        }

        onError(WebApiStatus.PARAM_ERROR);
    }

    /**
     * ムービー設定を保持.
     *
     * @param dto
     */
    private void setMovieSettings(final WebDTO dto) {
        try {
            // An absent "movie_type" becomes 0, which sends run to the path branch, so
            // {"path":"x"} alone plays "x" with a spinner.
            seasonType = dto.getParams().has("movie_type") ? dto.getParams().getInt("movie_type") : 0;
            path = dto.getParams().has("path") ? dto.getParams().getString("path") : "";
            // When the key is absent the controller is shown; when present, only 1 shows it and
            // any other number hides it.
            visibleController = dto.getParams().has("visible_controller") == false ? true
                    : dto.getParams().getInt("visible_controller") == 1;
        }catch (Exception e) {
            // If any read throws, for example on a non-numeric "movie_type", all three fields go
            // back to their declared starting values.
            seasonType = SeasonType.FIRST_SEASON.getType();
            path = "";
            visibleController = true;
        }
    }

    /**
     * Movie再生完了.
     */
    private void onCompletedPlayMovie() {
        // Produces a one-element array such as [{"movie_type":2,"path":""}], which is added to the
        // DTO before completion is reported.
        addParams(paramToJsonArray(new HashMap<String, Object>(){{
            put("movie_type", seasonType);
            put("path", path);
        }}));

        onCompleted();
    }

    private JSONArray paramToJsonArray(final HashMap<String, Object> params) {
        try {
            // 設定値を作成
            final JSONArray resultArray = new JSONArray();
            final JSONObject obj = new JSONObject();
            for (Map.Entry<String, Object> entryData : params.entrySet()) {
                obj.put(entryData.getKey(), entryData.getValue());
            }
            resultArray.put(obj);

            return resultArray;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new JSONArray();
    }
}
