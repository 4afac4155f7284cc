/*
 * Launches MoviePlayerActivity with the movie path and display flags packed as intent extras; both
 * public entry points funnel into one private playMovie, and they differ only in whether the
 * loading dialog is shown.
 */
package com.renralia.joshige.tenka.en.movie;

import android.content.Context;
import android.content.Intent;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.MoviePlayerActivity;
import com.renralia.joshige.tenka.en.R;

public class PlayMovieManager {

	private Context context;
	private boolean launchNonmember;

	public PlayMovieManager(Context context, boolean launchNonmember) {
		this.context = context;
		this.launchNonmember = launchNonmember;
	}

	/**
	 * The path is the movie_path resource with the raw resource id appended, e.g. id 3 gives
	 * movie_path followed by "3".
	 */
	public void playMovie(int movieResId, boolean visibleController) {
		playMovie(App.getInstance().getString(R.string.movie_path) + String.valueOf(movieResId),
				visibleController, false);
	}

	/**
	 * Takes a ready path instead of a resource id and shows the loading indicator, which
	 * playMovie(int, boolean) never does.
	 */
	public void playMovieWithSpinner(String path, boolean visibleController) {
		playMovie(path, visibleController, true);
	}

	private void playMovie(String path, boolean visibleController, boolean visibleIndicator) {

		// These extra keys must match what MoviePlayerActivity reads; launch_nonmember is
		// forwarded as given at construction.
		Intent intent = new Intent(context, MoviePlayerActivity.class);
		intent.putExtra("movie_path", path);
		intent.putExtra("visible_controller", visibleController);
		intent.putExtra("visible_dialog", visibleIndicator);
		intent.putExtra("launch_nonmember", launchNonmember);

		// The new-task flag is set only for member launches; nonmember launches start without it.
		if (!launchNonmember) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		context.startActivity(intent);

	}

}
