/*
 * Fades a sound player's volume down in timed steps. The Runnable from getFadeOutTask and
 * updateVolume share the player and the level fVolume. Callers set the start level with setFVolume
 * and turn fading on with setNeedsFadeOut before posting the task.
 */
package com.renralia.joshige.tenka.en.bgm;

import android.os.Handler;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;

public class VolumeController
{
	private SoundPlayer player;
	private final float FLOAT_VOLUME_CHANGE = .01f;
	private static final int FLOAT_VOLUME_MIN = 0;
	private static final int FLOAT_VOLUME_MAX = 1;
	private float fVolume;
	private boolean needsFadeOutTask = false;

	public VolumeController()
	{
	}

	/**
	 * The resource name is captured here, so a later run can tell whether the player has since
	 * switched to another sound.
	 */
	public Runnable getFadeOutTask(final SoundPlayer soundPlayer, final Handler handler)
	{
		this.player = soundPlayer;
		final String resName = player.getSoundResource();
		return new Runnable()
		{
			public void run()
			{
				try
				{
					if (player == null)
					{
						handler.removeCallbacks(this);
						return;
					}
					// With fading off, the task stops; if the same sound is still loaded, it is
					// rewound and its own volume is reapplied.
					if ( !needsFadeOutTask)
					{
						handler.removeCallbacks(this);
						if (resName.equals(player.getSoundResource()))
						{
							player.seekTo(0);
							player.setVolume(player.getVolume());
						}
					}
					else
					{
						// Each run lowers the level by 0.01 and reposts itself after 25 ms, so
						// from 1.0 playback stops after about 101 steps, roughly 2.5 seconds.
						updateVolume(-FLOAT_VOLUME_CHANGE);
						if (player.getSoundResource().equals(""))
						{
							handler.removeCallbacks(this);
						}
						else
						{
							handler.postDelayed(this, 25L);
						}
					}
				}
				catch (Exception e)
				{
					Log.e("VolumeException", !StringUtils.isEmpty(e.getMessage()) ? e.getMessage() : "for Sound Fade Out Error");
				}
			}
		};
	}

	/**
	 * Clamps the level to 0..1 and calls stopPlay only when the sum drops below 0; if fVolume was
	 * never set, it starts at 0 and the first step stops playback.
	 */
	private void updateVolume(float change) throws Exception
	{
		fVolume = (fVolume + change);
		if (fVolume < VolumeController.FLOAT_VOLUME_MIN)
		{
			fVolume = VolumeController.FLOAT_VOLUME_MIN;
			if (player == null) return;
			player.stopPlay();
		}
		else if (fVolume > VolumeController.FLOAT_VOLUME_MAX)
		{
			fVolume = VolumeController.FLOAT_VOLUME_MAX;
		}
		if (player == null) return;
		player.setVolume(fVolume);
	}

	public void setFVolume(float volume)
	{
		fVolume = volume;
	}

	public void setNeedsFadeOut(boolean needs)
	{
		this.needsFadeOutTask = needs;
	}
}
