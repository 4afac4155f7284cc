package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.view.View;

import com.renralia.joshige.tenka.en.notification.LocalPushSingleton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.GameServer;

/** J13's rules: a date or a delay, the seven-day bound, the stamina tags 1 and 2, cancel, and the user's setting. */
public class LocalNotificationRulesTest extends AppTest {

    @Test
    public void dateOrDelayTagsCancelAndTheSetting() throws Exception {
        host.newGame();
        // The page stops the music: the host's looping player slows down with every loop.
        host.appcall("bgm/stop", "{\"fadeOut\":false}", "quiet");
        // A date fires at 10:00 that day, and only within seven days.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        assertEquals(status(0, "near"), set("{\"message\":\"Sale\",\"type\":2,\"date\":\"" + date(day) + "\"}", "near"));
        assertEquals(day.getTimeInMillis(), alarm(2).getTriggerAtMs(), 2000);
        day.add(Calendar.DATE, 5);
        assertEquals(status(201, "far"), set("{\"message\":\"Sale\",\"type\":1,\"date\":\"" + date(day) + "\"}", "far"));
        assertNull(alarm(1));

        // Stamina pages: the first season sets tag 1, the second tag 2 (replacing the dated one),
        // each with its message and the heroine's name; an interval of 0 cancels.
        page("?stamina_recovery_interval=120&original_chara_id=1");
        assertEquals(System.currentTimeMillis() + 120_000, alarm(1).getTriggerAtMs(), 2000);
        assertEquals("Yuki: Come back, your energy has recovered.", message());
        page("?stamina_recovery_interval=300&second_chara_id=0&heroin_name=Mika");
        assertEquals(System.currentTimeMillis() + 300_000, alarm(2).getTriggerAtMs(), 2000);
        assertEquals("Mika: Season two energy is full!", message());
        page("?stamina_recovery_interval=0&second_chara_id=0");
        assertNull(alarm(2));
        assertEquals(status(0, "cancel"), host.appcall("localNotification/cancel", "{\"type\":1}", "cancel"));
        assertTrue(host.alarms().isEmpty());

        // The user turns notifications off: the page sets nothing.
        host.click(R.id.localPushOnButton);
        set("{\"message\":\"Hi\",\"type\":1,\"delay\":60}", "off");
        assertTrue(host.alarms().isEmpty());
        // Turning them on while the system blocks them only shows the dialog; once allowed, they are on.
        shadowOf(host.app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        host.click(R.id.localPushOffButton);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.localPushOffButton).getVisibility());
        shadowOf(host.app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        host.click(R.id.localPushOffButton);
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.localPushOnButton).getVisibility());
        assertEquals(status(0, "on"), set("{\"message\":\"Hi\",\"type\":1,\"delay\":60}", "on"));
    }

    private String set(String params, String callback) {
        return host.appcall("localNotification/set", params, callback);
    }

    private static String status(int status, String callback) {
        return "javascript:NativeApi.call(" + status + ",\"" + callback + "\",[]);";
    }

    private static String date(Calendar day) {
        return new SimpleDateFormat("yyyyMMdd").format(day.getTime());
    }

    private void page(String query) {
        host.navigate(host.webView(), GameServer.SITE + "/mypage" + query);
        host.run();
    }

    /** The alarm set for this tag, or null. */
    private ScheduledAlarm alarm(int tag) {
        for (ScheduledAlarm alarm : host.alarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == tag) {
                return alarm;
            }
        }
        return null;
    }

    /** The message of the notification set last. */
    private static String message() {
        return LocalPushSingleton.getInstance().localPushIntent.getStringExtra("message");
    }
}
