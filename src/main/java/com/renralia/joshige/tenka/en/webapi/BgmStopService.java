/*
 * Stops the shared BgmPlayer when run, either at once or with a fade-out, then reports completion;
 * the choice comes from an optional "fadeOut" flag read at construction.
 */
package com.renralia.joshige.tenka.en.webapi;

import com.renralia.joshige.tenka.en.bgm.BgmPlayer;
import com.renralia.joshige.tenka.en.delegate.ServiceControlDelegate;

import org.json.JSONObject;

/**
 * BGMの停止.
 *
 */
public class BgmStopService extends BaseService {
    boolean isFadeOut = true;

    public BgmStopService(final WebDTO dto, final ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setFadeOut(dto);
    }

    @Override
    public void run() {
        // Only an explicit false skips the fade, because the field starts true and setFadeOut
        // keeps true whenever the read fails.
        if(!isFadeOut) {
            BgmPlayer.getInstance().stopPlay();
            onCompleted();
            return;
        }

        BgmPlayer.getInstance().fadeOutStop();
        onCompleted();
    }

    /**
     * WebDTOからBGMのパラメータ(フェードアウト)を取得する
     *
     * @param webDto
     */
    private void setFadeOut(final WebDTO webDto) {
        try {
            final JSONObject param = webDto.getParams();
            isFadeOut = param.getBoolean("fadeOut");
        } catch (Exception ex) {
            isFadeOut = true;
        }
    }
}
