/*
 * Maps a numeric season id to fixed data for that season: a text prefix, a hex color string and a
 * raw movie resource id. The static getters take a raw int and resolve it through toEnum, so an
 * unknown id never fails and falls back to the first season's data.
 */
package com.renralia.joshige.tenka.en.util;

import com.renralia.joshige.tenka.en.R;

/**
 * シーズンのIDとEnum
 */
public enum SeasonType {
    FIRST_SEASON(1, "first_season_", "#ffffff", R.raw.first_season_opmv),
    SECOND_SEASON(2, "second_season_", "#5f5bba", R.raw.second_season_opmv);

    private final int type;
    private final String typeStr;
    private final String color;
    private final int movieResourceId;

    private SeasonType(int type, String typeStr, String color, int movieResourceId) {
        this.type = type;
        this.typeStr = typeStr;
        this.color = color;
        this.movieResourceId = movieResourceId;
    }

    /**
     * Linear scan over values(): 2 gives SECOND_SEASON, while 0 or 3 gives FIRST_SEASON.
     */
    private final static SeasonType toEnum(int type) {
        for (SeasonType e : SeasonType.values()){
            if (e.type == type) {
                return e;
            }
        }
        // デフォルトはfirst seasonとして返す
        return FIRST_SEASON;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Normalizes an id: getType(2) is 2, but getType(7) is 1 because of the fallback.
     */
    public final static int getType(int type) {
        return toEnum(type).type;
    }

    public final static String getTypeStr(int type) {
        return toEnum(type).typeStr;
    }

    public final static String getColor(int type) {
        return toEnum(type).color;
    }

    public final static int getMovieResourceId(int type) {
        return toEnum(type).movieResourceId;
    }

}
