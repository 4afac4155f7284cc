/*
 * Singleton player for sound effects. It follows the same flow as BgmPlayer, but its tracks come
 * from the "se" asset folder through SeLoader and never loop.
 */
package com.renralia.joshige.tenka.en.bgm;

import android.content.res.AssetManager;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.download.ResourceLoader;
import com.renralia.joshige.tenka.en.download.SeLoader;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class SePlayer extends SoundPlayer {
    private static SePlayer instance = new SePlayer();
    private SoundStatus soundStatus = new SoundStatus();
    private List<String> hasResourceList;

    private SePlayer() {
        if (hasResourceList == null) {
            AssetManager as = App.getInstance().getAssets();
            try {
                String[] list = as.list("se");
                hasResourceList = Arrays.asList(list);
            } catch (IOException e) {
            }
        }
    }

    public static SePlayer getInstance() {
        return instance;
    }

    @Override
    protected ResourceLoader getLoader(String name) throws Exception {
        return new SeLoader(name);
    }

    @Override
    public List<String> getHasResourceList() {
        return hasResourceList;
    }

    @Override
    protected SoundStatus getSoundStatus() {
        return soundStatus;
    }

    @Override
    protected void setLooping() {
        if (player == null) {
            return;
        }
        // Because effects do not loop, the completion listener releases each one when it ends,
        // which clears the names so the same effect can be requested again.
        player.setLooping(false);
    }
}
