/*
 * Plays one video full screen, driven only by Intent extras: movie_path is parsed as the URI, and
 * three boolean flags (each default false) choose a MediaController, a loading dialog and whether
 * NonmemberActivity opens after playback. Playback starts from the prepared callback, which also
 * drops the loading dialog, and completion always finishes the activity. The prepared, error and
 * destroy paths all go through cancelLoadingDialog, which can run more than once because it nulls
 * the field and returns early on null.
 */
package com.renralia.joshige.tenka.en;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.renralia.joshige.tenka.en.bgm.BgmPlayer;
import com.renralia.joshige.tenka.en.dialog.progress.LoadingProgressDialog;

/**
 * 動画再生Activity
 */
public class MoviePlayerActivity extends BaseActivity {
	VideoView video;	//動画再生View
	/**
	 * Set only when visible_dialog is true, and back to null once cancelled, so a null here means
	 * there is nothing to dismiss.
	 */
	private LoadingProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//背景を透明にする
        Window window = getWindow();
        window.setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_movieplayer);
        RelativeLayout moviePlayer = (RelativeLayout)findViewById(R.id.moviePlayer);
        moviePlayer.setBackgroundColor(Color.BLACK);
        video = (VideoView)findViewById(R.id.videoView);
        final Intent intent = getIntent();
        String movie_path = intent.getStringExtra("movie_path");
        final boolean visible_controller = intent.getBooleanExtra("visible_controller", false);
        final boolean visible_dialog = intent.getBooleanExtra("visible_dialog", false);
        final boolean launchNonmember = intent.getBooleanExtra("launch_nonmember", false);
        Uri uri = Uri.parse(movie_path);
        video.setVideoURI(uri);
        // A controller is also attached whenever the debug_flag string resource is "1", whatever
        // the extra says.
        if (visible_controller || getString(R.string.debug_flag).equals("1")) {
        	MediaController controller = new MediaController(this);
        	video.setMediaController(controller);
        }
        if (visible_dialog) {
            dialog = new LoadingProgressDialog(this);
            dialog.show();
		}

        video.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback is started here rather than in onCreate because the player is only
				// ready once this callback fires.
				cancelLoadingDialog();
				mp.start();
			}
		});
        video.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (launchNonmember) {
					//非会員Activity起動
			    	Intent newIntent = new Intent(MoviePlayerActivity.this, NonmemberActivity.class);
			    	MoviePlayerActivity.this.startActivity(newIntent);
					finish();
				} else {
					finish();
				}
			}
		});
        video.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				cancelLoadingDialog();
				// Returning false does not mark the error as handled, so VideoView goes on with
				// its own error handling after the dialog is dropped.
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		//BGM一時停止
		BgmPlayer.getInstance().pause();
        // Clears the WebviewActivity notify flag on every resume of this screen.
        WebviewActivity.startNotify = false;
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();
        cancelLoadingDialog();
    }

    private void cancelLoadingDialog() {
    	if (dialog == null) return;
        if (dialog.isShowing()) {
            dialog.cancel();
        }
        dialog = null;
    }

}
