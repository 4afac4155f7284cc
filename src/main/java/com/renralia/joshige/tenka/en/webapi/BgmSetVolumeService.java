/*
 * Reads a volume from the request when built and, when run, applies it to the shared BgmPlayer if
 * it lies in the closed range 0.0 to 1.0, otherwise reports PARAM_ERROR.
 */
package com.renralia.joshige.tenka.en.webapi;

import com.renralia.joshige.tenka.en.bgm.BgmPlayer;
import com.renralia.joshige.tenka.en.delegate.ServiceControlDelegate;

import org.json.JSONObject;

/**
 * BGMの音量調整.
 */
public class BgmSetVolumeService extends BaseService {

    private float volume = 1.0f;

    public BgmSetVolumeService(final WebDTO dto, final ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setAudioVolume(dto);
    }

    @Override
    public void run() {
        // Both ends are allowed: 0.0 and 1.0 pass, while 1.5 or -0.1 are rejected.
        if (volume < 0.0f || volume > 1.0f) {
            onError(WebApiStatus.PARAM_ERROR);
            return;
        }

        BgmPlayer.getInstance().setVolume(volume);
        onCompleted();
    }

    /**
     * WebDTOからBGMのパラメータ(音量大きさ)を取得する
     *
     * @param webDto
     */
    private void setAudioVolume(final WebDTO webDto) throws Exception {
        final JSONObject param = webDto.getParams();
        // The double is narrowed to float; a missing or non-numeric "volume" throws here and fails
        // construction.
        volume = (float) param.getDouble("volume");
    }
}
