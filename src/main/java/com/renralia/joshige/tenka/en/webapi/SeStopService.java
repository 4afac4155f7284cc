/*
 * Stops playback on the shared SePlayer instance when run and reports completion at once; it reads
 * no parameters from the request.
 */
package com.renralia.joshige.tenka.en.webapi;

import com.renralia.joshige.tenka.en.bgm.SePlayer;
import com.renralia.joshige.tenka.en.delegate.ServiceControlDelegate;

/**
 * SEの停止.
 *
 */
public class SeStopService extends BaseService {

    public SeStopService(final WebDTO dto, final ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
    }

    @Override
    public void run() {
        SePlayer.getInstance().stopPlay();
        onCompleted();
    }
}
