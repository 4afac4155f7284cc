/*
 * Reads an audio name from the request when built and, when run, starts it on the shared
 * VoicePlayer instance and reports completion; an empty name is reported as PARAM_ERROR instead.
 */
package com.renralia.joshige.tenka.en.webapi;

import com.renralia.joshige.tenka.en.bgm.VoicePlayer;
import com.renralia.joshige.tenka.en.delegate.ServiceControlDelegate;

import org.json.JSONObject;

/**
 * Voiceの再生.
 *
 */
public class VoicePlayService extends BaseService {
    private String audioName = "";

    public VoicePlayService(final WebDTO dto, final ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setAudioName(dto);
    }

    @Override
    public void run() {
        if(audioName.equals("")) {
            onError(WebApiStatus.PARAM_ERROR);
            return;
        }

        VoicePlayer.getInstance().startPlay(audioName);
        onCompleted();
    }

    /**
     *
     * WebDTOからVoiceファイルデータを取得する
     *
     * @param webDto
     */
    private void setAudioName(final WebDTO webDto) throws Exception {
        final JSONObject param = webDto.getParams();
        // getString throws when "audioName" is absent, so a missing key fails construction and
        // never reaches the empty check in run.
        audioName = param.getString("audioName");
    }
}
