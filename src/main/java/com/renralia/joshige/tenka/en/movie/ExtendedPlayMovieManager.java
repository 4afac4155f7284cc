/*
 * Plays a movie chosen by a server-side JSON setting. playMovieWithServerSetting fetches
 * movie_setting.json from the contents URL on the task executor and reads the season type and
 * controller flag from it. The season type then passes through playMovie, which this class
 * overrides to map it to a raw resource id before the base class builds the path and launches the
 * player.
 */
package com.renralia.joshige.tenka.en.movie;

import android.content.Context;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.task.LoadFileTask;
import com.renralia.joshige.tenka.en.task.TaskExecutor;
import com.renralia.joshige.tenka.en.util.JsgCommonHelper;
import com.renralia.joshige.tenka.en.util.SeasonType;

import org.json.JSONObject;

public class ExtendedPlayMovieManager extends PlayMovieManager {

	private Context context;
	private boolean launchNonmember;

	public ExtendedPlayMovieManager(Context context, boolean launchNonmember) {
		super(context, launchNonmember);
	}

	public void playMovieWithServerSetting() {
		TaskExecutor.execute(new LoadFileTask(){
			protected void onPostExecute(String result) {

				// Any failure here, such as unparsable JSON or a missing movie_type key, falls
				// back to SeasonType.FIRST_SEASON with the controller hidden.
				try {
					
					JSONObject json = new JSONObject(result);
					int movieType = json.getInt("movie_type");

					boolean visibleController = false;
					// visible_controller is optional; only the value 1 turns the controller on, so
					// 0, 2 or absence all leave it hidden.
					if (json.has("visible_controller")) {
						int isExistsTracker = json.getInt("visible_controller");
						if (isExistsTracker == 1) {
							visibleController = true;
						}
					}

					playMovie(movieType, visibleController);

				} catch (Exception ex) {
					playMovie(SeasonType.FIRST_SEASON.getType(), false);
				}

			}
		}, new JsgCommonHelper(App.getInstance()).getAccessUrlForContents("/files/appli_downloads/movie_setting.json"));
	}

	/**
	 * Turns the season type into a raw resource id before the base class builds the path.
	 */
	@Override
	public void playMovie(int type, boolean visibleController) {
		super.playMovie(SeasonType.getMovieResourceId(type), visibleController);
	}

}
