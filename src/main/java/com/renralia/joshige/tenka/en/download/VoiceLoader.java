/*
 * Describes one voice clip to download. The constructor builds the clip's remote address once and
 * keeps it in a DLSetting, which getSetting returns along with the file name and the fixed
 * resource type.
 */
package com.renralia.joshige.tenka.en.download;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;

/**
 * ベースとなる音声データを管理します。<br>
 */
public class VoiceLoader extends ResourceLoader {

    //音声ファイル名
    private String fileName;
    private DLSetting setting;

    /**
     * コンストラクタ
     * @param fileName ファイル名
     */
    public VoiceLoader(String fileName) throws Exception{
        this.fileName = fileName;
        String siteUrl;
        // The test site is chosen only when the debug_flag string resource is exactly "1". Any
        // other value uses the regular site.
        if(App.getInstance().getString(R.string.debug_flag).equals("1")){
            siteUrl = App.getInstance().getString(R.string.site_test_url);
        }else{
            siteUrl = App.getInstance().getString(R.string.site_url);
        }
        setting = new DLSetting(siteUrl + "/audio/voice/" + fileName + ".m4a", 0L);
    }

    /**
     * ファイル名を取得します<br>
     * @return ファイル名
     */
    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * リソースタイプを取得します<br>
     * @return "voice"
     */
    @Override
    public String getResourceType() {
        return "voice";
    }

    @Override
    public IDLSetting getSetting() {
        return setting;
    }
}
