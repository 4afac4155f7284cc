/*
 * Base activity that tracks, in one static flag, whether an activity of this type has resumed, and
 * pauses or stops shared BGM, voice and sound effects only when none has. onCreate and onResume
 * set the flag, and onPause clears it as its last step. Because the next activity normally resumes
 * before the previous one stops, audio keeps playing when moving between these activities. Adjust
 * lifecycle calls run only when advertisement_flag is "0".
 */
package com.renralia.joshige.tenka.en;

import android.app.Activity;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.renralia.joshige.tenka.en.bgm.BgmPlayer;
import com.renralia.joshige.tenka.en.bgm.SePlayer;
import com.renralia.joshige.tenka.en.bgm.VoicePlayer;
import com.renralia.joshige.tenka.en.download.resource.io.ResourceInfoIO;
import com.renralia.joshige.tenka.en.notification.NotificationSettings;
import com.renralia.joshige.tenka.en.util.JsgCommonHelper;

public class BaseActivity extends Activity {

    /**
     * Static and shared by all subclasses. It is true from the latest onCreate or onResume until
     * the end of the next onPause.
     */
    private static boolean isMyActivity = true;
    protected JsgCommonHelper mJoshigeCommonIf;
    protected static boolean transfer = false;

    public static boolean isMe() {
        if( !isMyActivity ) {
            return false;
        }

        return true;
    }

    public static boolean getTransfer() {
        return transfer;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isMyActivity = true;
        // Subclasses may replace this helper, as AttentionActivity does.
        mJoshigeCommonIf = new JsgCommonHelper(this);

        App.setActivity(this);

        NotificationSettings notify = new NotificationSettings();
        notify.setChannel(this);
    }

    protected void onResume() {
        super.onResume();
        isMyActivity = true;
        BgmPlayer.getInstance().resume();
        VoicePlayer.getInstance().resume();

        if(getString(R.string.advertisement_flag).equals("0")) {
            Adjust.onResume();
        }

    }

    protected void onDestroy() {
        super.onDestroy();

        if (!isMe()) {
            BgmPlayer.getInstance().stopPlay();
            SePlayer.getInstance().stopPlay();
            VoicePlayer.getInstance().stopPlay();
        }
    }

    protected void onPause() {
        super.onPause();

        // Read before the flag is cleared below, so this usually sees true from this activity's
        // own onResume and leaves audio playing.
        if (!isMe()) {
            BgmPlayer.getInstance().pause();
            SePlayer.getInstance().stopPlay();
            VoicePlayer.getInstance().pause();
            ResourceInfoIO.remove();
        }

        if(getString(R.string.advertisement_flag).equals("0")) {
            Adjust.onPause();
        }

        // Cleared last. If no other activity of this type resumes before onStop or onDestroy,
        // those methods pause or stop the audio and call ResourceInfoIO.remove.
        isMyActivity = false;
    }

    protected void onStop() {
        super.onStop();

        if (!isMe()) {
            BgmPlayer.getInstance().pause();
            SePlayer.getInstance().stopPlay();
            VoicePlayer.getInstance().pause();
            ResourceInfoIO.remove();
        }
    }
}
