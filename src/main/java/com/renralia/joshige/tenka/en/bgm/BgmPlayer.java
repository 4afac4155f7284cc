/*
 * Singleton player for looping background music. The constructor lists the bundled "bgm" asset
 * folder, which SoundPlayer passes to the loader when it resolves where a track comes from.
 * startPlay and isPlaying let callers request a track by name and check what is playing now.
 */
package com.renralia.joshige.tenka.en.bgm;

import android.content.res.AssetManager;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.download.BgmLoader;
import com.renralia.joshige.tenka.en.download.ResourceLoader;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class BgmPlayer extends SoundPlayer {
    private static BgmPlayer instance = new BgmPlayer();
    private SoundStatus soundStatus = new SoundStatus();
    private List<String> hasResourceList;

    private BgmPlayer() {
        if(hasResourceList == null) {
            AssetManager as = App.getInstance().getAssets();
            // If listing fails, the list stays null and is handed on as null.
            try {
                String[] list = as.list("bgm");
                hasResourceList = Arrays.asList(list);
            } catch (IOException e) {
            }
        }
    }

    public static BgmPlayer getInstance() {
        return instance;
    }

    @Override
    protected ResourceLoader getLoader(String name) throws Exception{
        return new BgmLoader(name);
    }

    @Override
    public List<String> getHasResourceList(){
        return hasResourceList;
    }

    @Override
    protected void setLooping() {
        if (player == null) {
            return;
        }
        player.setLooping(true);
    }

    @Override
    protected SoundStatus getSoundStatus(){
        return soundStatus;
    }

    // 元playメソッドが子クラスからの起動しか想定されていないため、publicメソッドで独自に用意（再生リソース名リセット用）
    @Override
    public void startPlay(String resourceName){
        // super.startPlay stores the loader's file name as the request; this line overwrites it
        // with the argument exactly as the caller passed it.
        super.startPlay(resourceName);
        this.resourceName = resourceName;
    }

    // フェードアウト後の再生状態は保持したい場合に利用
    public boolean isPlaying(String resPath) {
        String resName="";
        // Only the text after the last '/' is compared. A path without '/' leaves resName empty,
        // which matches only while nothing is playing.
        int i = resPath.lastIndexOf("/");            //i:引数の最後の'/'がある位置
        if (i != -1)
            resName = resPath.substring(i + 1);        //name "data/common.pfil" → "common.pfil"
        return playingResourceName.equals(resName);
    }
}
