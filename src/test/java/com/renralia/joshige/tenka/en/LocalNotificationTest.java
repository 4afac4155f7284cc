/*
 * Follows a notification from the page's localNotification/set call, which schedules an alarm 90
 * seconds ahead. Firing the alarm posts notification 1 on channel contents_1 with the decoded
 * message, and tapping it opens LogoActivity.
 */
package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;

/** J13: the page sets a local notification; its alarm goes off, the receiver posts it, a tap opens the app. */
public class LocalNotificationTest extends AppTest {

    @Test
    public void alarmSetFromThePagePostsANotificationThatOpensTheApp() throws Exception {
        host.newGame();
        long before = System.currentTimeMillis();
        assertEquals("javascript:NativeApi.call(0,\"set\",[]);",
                host.appcall("localNotification/set", "{\"message\":\"Energy%20full\",\"type\":1,\"delay\":90}", "set"));
        long at = host.alarms().get(0).getTriggerAtMs();
        // The trigger time must lie between the time before the call plus 90 s and the time after
        // it plus 90 s, which allows for the time the call took.
        assertTrue(at >= before + 90_000 && at <= System.currentTimeMillis() + 90_000);

        host.fireAlarm();
        Notification shown = shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("contents_1", shown.getChannelId());
        // The message "Energy%20full" from the page is shown decoded as "Energy full".
        assertEquals("Energy full", shown.extras.getString(Notification.EXTRA_TEXT));

        host.tapNotification(1);
        host.step();
        assertEquals(LogoActivity.class, host.current().getClass());
    }
}
