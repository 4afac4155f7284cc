/*
 * Allows sound only while BaseActivity.isMe() returns true.
 */
package com.renralia.joshige.tenka.en.bgm;

import com.renralia.joshige.tenka.en.BaseActivity;

/**
 * SoundPlayerの音をだすかどうかの設定用
 *
 */
public class SoundStatus {
	public boolean isPlayable() {
		if (!BaseActivity.isMe()) {
			return false;
		}
		return true;
	}

}
