/*
 * Shared playback engine behind the BGM, SE and voice singletons, each holding one MediaPlayer.
 * play records a request in resourceName. An AsyncTask then resolves in the background whether the
 * track is downloaded, embedded or streamed, and on the UI thread builds the player, starts it and
 * records playingResourceName. Keeping the requested and playing names apart lets shouldPlay skip
 * a track already playing. pause, stopPlay and completion clear the names so the next request
 * loads again.
 */
package com.renralia.joshige.tenka.en.bgm;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.download.DownloadResourceStatus;
import com.renralia.joshige.tenka.en.download.ResourceLoader;
import com.renralia.joshige.tenka.en.task.TaskExecutor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class SoundPlayer {

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates the player; fadeOutStop schedules its work on it.
     */
    private Handler mHandler;
	protected String playingResourceName;//現在再生中のリソース名
	protected String resourceName;//再生予約中のリソース名
	// ベース用のボイューム
	protected float volume = 1.0f;    // 0.0-1.0の間
	// 再生途中のボリューム（フェード・アウトで変化させる値）
	protected float nowVolume = 1.0f;
    protected VolumeController volumeController;
	protected MediaPlayer player = null;

	public SoundPlayer() {
		super();
		mHandler = new Handler();
		this.playingResourceName = "";
        this.resourceName = "";
        // ベース用のボイューム
        this.volume = 1.0f;    // 0.0-1.0の間
        // 再生途中のボリューム（フェード・アウトで変化させる値）
        this.nowVolume = 1.0f;
        this.player = null;
        volumeController = new VolumeController();
	}

	public String getSoundResource() {
		return this.resourceName;
	}

	/**
	 * ベースボリュームを取得する
	 */
	public float getVolume() {
		return volume;
	}

	/**
	 * Changes only the live volume nowVolume, not the base volume. Values outside 0 to 1 are
	 * ignored, as are calls made while no player exists.
	 */
	public void setVolume(float volume) {
		if (this.player == null) {
			return;
		}

		if (volume > 1 || volume < 0) {
			return;
		}
		this.player.setVolume(volume, volume);
		this.nowVolume = volume;
	}



	/**
	 * An error while creating the loader is printed and the request is dropped, leaving the
	 * current state as it was.
	 */
	public void startPlay(String resourceName) {
		//ダウンロードが終わってからmediaPlayerを使って再生する
		try {
			//リソースのダウンロードを行う
			play(getLoader(resourceName));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	//再生リソースとなるMediaPlayerの準備をする
	//すでにダウンロードされているか確認し、ダウンロードされていればそれを再生
	//ダウンロードされていない場合はダウンロードしてから再生
	private void play(ResourceLoader loader) {
		if (loader.getFileName().equals("")) {
			return;
		}
        // フェードアウト停止の可能性があるので、一旦停止
        volumeController.setNeedsFadeOut(false);
        this.resourceName = loader.getFileName();//ここで再生リソース名をセットすることで再生リクエストが来る度にダウンロードしなくて済む
        // If the track cannot start, a request for a track other than the one playing stops
        // playback. A repeat of the playing track leaves it going: with "a" playing, a request for
        // "a" fails shouldPlay, and because the names match nothing happens.
        if (shouldPlay()) {
            TaskExecutor.execute(getSoundPlayTask(), new ResourceLoader[]{loader});
        } else if(!resourceName.equals(playingResourceName)){
            stopPlay();
        }
    }

	// ひとまずBGMだけ再生再開用で作成
	public void resume() {
		// After pause the playing name is empty, so the stored request passes shouldPlay. With no
		// player it loads again; otherwise the existing player restarts from the beginning, not
		// from where it paused.
		if (!shouldPlay()) {
			return;
		}
		if (this.player == null) {
            startPlay(getSoundResource());
            return;
        }
        this.player.seekTo(0);
        this.player.start();
        this.playingResourceName = getSoundResource();
    }
/*
	 *  再生状態を一旦ポーズする。playingResourceNameをクリアし、次callがあった場合、再度リソースのロード・再生を実行するようにする
	 */
	public void pause() {
        this.playingResourceName = "";
        if (this.player == null) {
            return;
        }
		this.player.pause();
    }

	/**
	 * Clears both names and releases the player. It also runs before each new track starts and
	 * when a non-looping track ends.
	 */
	public void stopPlay(){
		this.playingResourceName = "";//再生中のリソース名をクリア
		this.resourceName = "";
		if(this.player == null){
			return;
		}
		this.player.stop();
		this.player.release();

		this.player = null;
	}

	/**
	 * The value goes straight to MediaPlayer.seekTo, which counts in milliseconds.
	 */
	public void seekTo(int sec) {
		if(this.player == null) {
			return;
		}
		this.player.seekTo(sec);
	}

	private AsyncTask<ResourceLoader, Integer, DownloadResourceStatus> getSoundPlayTask() {
		return new AsyncTask<ResourceLoader, Integer, DownloadResourceStatus>() {
			//リソースをダウンロードする
			ResourceLoader loader;
			@Override
			protected DownloadResourceStatus doInBackground(ResourceLoader... loader) {
				this.loader = loader[0];
				DownloadResourceStatus result = null;
				try {
					// Runs off the UI thread. A failure is logged and yields null, which
					// onPostExecute treats like NOT_FOUND.
					result = this.loader.getDownloadResourceStatus(SoundPlayer.this.getHasResourceList());
				} catch (Exception e) {
					Log.e("SoundException", !StringUtils.isEmpty(e.getMessage()) ? e.getMessage() : "for SoundPlayer Download Resources Error");
				}
				return result;
			}

			@Override
			protected void onPostExecute(DownloadResourceStatus result) {
				if(result == null || result == DownloadResourceStatus.NOT_FOUND){
					return;
				}

				FileInputStream fis = null;
				AssetFileDescriptor afd = null;

				try {
					// Checked again on the UI thread because the request may have changed or been
					// stopped while downloading; a track no longer requested is not played.
					if (!shouldPlay() || !this.loader.getFileName().equals(SoundPlayer.this.resourceName)) {
						return;
					}
					// stopPlay also clears resourceName, so the next line restores the request
					// just confirmed.
					stopPlay();
					SoundPlayer.this.resourceName = this.loader.getFileName();
					SoundPlayer.this.player = new MediaPlayer();

					// DOWNLOADED plays the saved file, EMBEDDED plays the asset
					// "<type>/<name>.m4a", and NONE gives the player the download path to read.
					// With any other status no source is set, so prepare throws and the exception
					// is logged below.
					if (result.equals(DownloadResourceStatus.DOWNLOADED)){
						fis = new FileInputStream(new File(this.loader.getSavePath()));
						FileDescriptor fd = fis.getFD();
						SoundPlayer.this.player.setDataSource(fd);
					}else if (result.equals(DownloadResourceStatus.EMBEDDED)){
						afd = App.getInstance().getAssets().openFd(this.loader.getResourceType() + "/" + this.loader.getFileName() + ".m4a");
						SoundPlayer.this.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					}else if(result.equals(DownloadResourceStatus.NONE)){
						SoundPlayer.this.player.setDataSource(this.loader.getDownloadPath());
					}
						// BGMかSEで処理を分ける？
						setLooping();
						// Applying the base volume here resets nowVolume after any earlier fade.
						SoundPlayer.this.setVolume(SoundPlayer.this.volume);

					// prepare blocks the UI thread until the source is ready.
					SoundPlayer.this.player.prepare();
					SoundPlayer.this.player.start();
					SoundPlayer.this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (mp == null) {
								return;
							}
							// Looping tracks are left running; any other track is released when it
							// ends, which clears its names.
							if (SoundPlayer.this.player.isLooping()) {
								return;
							}
							stopPlay();//ここで音を再生し終わったら一旦クリーンアップする
						}
					});
					// Set only after start succeeds, so a failed setup leaves nothing recorded as
					// playing.
					SoundPlayer.this.playingResourceName = this.loader.getFileName();
				} catch (Exception e) {
					Log.e("SoundException", !StringUtils.isEmpty(e.getMessage()) ? e.getMessage() : "for SoundPlayer Error");
				}finally {
					// Both descriptors are closed whether or not setup succeeded.
					try {
						if (afd != null) {
							afd.close();
						}
						if(fis != null){
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	protected abstract ResourceLoader getLoader(String name) throws Exception;
	protected abstract List<String> getHasResourceList();
	protected abstract void setLooping();
	protected abstract SoundStatus getSoundStatus();

	/**
	* bgmのフェードアウト・ストップ機能
	**/
	public void fadeOutStop() {
		// 既にVolume指定でフェードアウト処理中の時にこのメソッドが呼ばれた時の処理を考慮
		volumeController.setNeedsFadeOut(true);
		// The fade starts from the current live volume, and its task first runs 25 ms later on
		// mHandler. play clears the needs-fade-out flag set here.
		volumeController.setFVolume(nowVolume);
		Runnable task = volumeController.getFadeOutTask(this, mHandler);
	 	mHandler.postDelayed( task, 25L );
	}

    /**
     * 再生可能かどうかチェック
     *
     * @return 再生可能であればtrue
     */
    private boolean shouldPlay() {
        // A track can play only when one is requested, the status allows sound, and it differs
        // from the track already playing.
        if (this.resourceName.equals("")) {
            return false;
        }
        if (!getSoundStatus().isPlayable()) {
            return false;
        }
        if (this.resourceName.equals(this.playingResourceName)) {
            return false;
        }
        return true;
    }
}
