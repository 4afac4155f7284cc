/*
 * Stops playback on the shared VoicePlayer instance when run and reports completion at once; it
 * reads no parameters from the request.
 */
package com.renralia.joshige.tenka.en.webapi;

import com.renralia.joshige.tenka.en.bgm.VoicePlayer;
import com.renralia.joshige.tenka.en.delegate.ServiceControlDelegate;

/**
 * Voiceの停止.
 *
 */
public class VoiceStopService extends BaseService {

    public VoiceStopService(final WebDTO dto, final ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
    }

    @Override
    public void run() {
        VoicePlayer.getInstance().stopPlay();
        onCompleted();
    }
}
