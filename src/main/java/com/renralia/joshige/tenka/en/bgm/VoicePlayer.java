/*
 * Singleton voice player that plays named clips through VoiceLoader, or picks one at random from a
 * list on the server. Random play fetches a JSON list, chooses an entry and builds a
 * ForcedDownloadResourceLoader for it, which it keeps in loader. It then starts playback by that
 * loader's file name, so getLoader returns the same loader. stopPlay drops the held loader.
 */
package com.renralia.joshige.tenka.en.bgm;

import android.content.res.AssetManager;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.R;
import com.renralia.joshige.tenka.en.download.ForcedDownloadResourceLoader;
import com.renralia.joshige.tenka.en.download.ResourceLoader;
import com.renralia.joshige.tenka.en.download.VoiceLoader;
import com.renralia.joshige.tenka.en.task.LoadFileTask;
import com.renralia.joshige.tenka.en.task.TaskExecutor;
import com.renralia.joshige.tenka.en.util.JsgCommonHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoicePlayer extends SoundPlayer {

    private static VoicePlayer instance = new VoicePlayer();
    private SoundStatus soundStatus = new SoundStatus();
    private List<String> hasResourceList;
    /**
     * Held only until playback starts, because the base class calls stopPlay before starting a new
     * track, and that clears it.
     */
    private ResourceLoader loader; // ランダム再生時のローダ
    private VoicePlayer() {
        if (hasResourceList == null) {
            AssetManager as = App.getInstance().getAssets();
            try {
                String[] list = as.list("voice");
                hasResourceList = Arrays.asList(list);
            } catch (IOException e) {
            }
        }
    }

    public static VoicePlayer getInstance() {
        return instance;
    }

    @Override
    protected ResourceLoader getLoader(String name) throws Exception {
        // A held random-play loader is used only for its own name; any other name gets a VoiceLoader.
        return loader != null && loader.getFileName().equals(name) ? loader : new VoiceLoader(name);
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
        player.setLooping(false);
    }

    @Override
    public void stopPlay() {
        super.stopPlay();
        // Also cleared when play stops the current track because a new request cannot start.
        this.loader = null;
    }

    public void startRandomPlay(final String key) {

        LoadFileTask task = new LoadFileTask() {
            @Override
            protected void onPostExecute(String str) {
                try {
                    // The response must be a JSON object with an array under key. A missing key,
                    // malformed text or an empty array (nextInt(0) throws) ends here with only a
                    // stack trace.
                    JSONObject object = new JSONObject(str);
                    JSONArray jsonArray = object.getJSONArray(key);
                    // Picks an index from 0 to length-1; with three entries that is 0, 1 or 2.
                    int num = new Random().nextInt(jsonArray.length());

                    String siteUrl = App.getInstance().getString(R.string.site_url);
                    if (App.getInstance().getString(R.string.debug_flag).equals("1")) {
                        siteUrl = App.getInstance().getString(R.string.site_test_url);
                    }
                    // Each entry is appended to the site URL as a path, with the timestamp as the
                    // t query value.
                    String resUrl = siteUrl + jsonArray.get(num).toString() + "?t=" + new JsgCommonHelper(App.getInstance()).getTimeStamp();
                    // ローダだけ保持してクラスのローカル変数に持つようにする
                    VoicePlayer.this.loader = new ForcedDownloadResourceLoader(resUrl, "voice");
                    VoicePlayer.this.startPlay(VoicePlayer.this.loader.getFileName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // まずURL取得（通信）
        String siteUrl = App.getInstance().getString(R.string.site_url);
        if (App.getInstance().getString(R.string.debug_flag).equals("1")) {
            siteUrl = App.getInstance().getString(R.string.site_test_url);
        }

        // The list is fetched from /files/appli_downloads on the live site, or on the test site
        // when debug_flag is "1". The timestamp query gives each request a different URL.
        TaskExecutor.execute(task, new String[]{siteUrl+ "/files/appli_downloads/voice_file_list.json?t=" + new JsgCommonHelper(App.getInstance()).getTimeStamp()});
    }
}
