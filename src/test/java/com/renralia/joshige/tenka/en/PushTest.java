/*
 * Checks both push paths. An incoming message builds a notification on channel general_1 with its
 * title, text and small icon, and tapping it starts LogoActivity carrying the reserve_id. After a
 * new game the Firebase token is sent once to the site's set_device_token API with the player's
 * id, and is handed to Repro.
 */
package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import io.repro.android.Repro;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J14: a push is shown and a tap opens the app; the push token is registered with the site and Repro. */
public class PushTest extends AppTest {

    @Test
    public void pushIsShownAndItsTapOpensTheLauncherActivity() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Tenka");
        data.put("message", "A gift awaits you");
        data.put("reserve_id", "77");
        host.push(data);

        // The message fields map onto the notification: title to EXTRA_TITLE and message to
        // EXTRA_TEXT.
        Notification shown = shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("general_1", shown.getChannelId());
        assertEquals("Tenka", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A gift awaits you", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon_push_small, shown.getSmallIcon().getResId());

        // Tapping notification 100 must start LogoActivity with reserve_id passed through
        // unchanged.
        host.tapNotification(100);
        Intent opened = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("77", opened.getStringExtra("reserve_id"));
    }

    @Test
    public void tokenIsRegisteredWithTheSiteAndReproOnce() {
        // Repro's fields are cleared first, so the asserts see only what this game start sets.
        Repro.pushRegistrationId = null;
        Repro.userId = null;
        host.newGame();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        String snsId = server.players.values().iterator().next();
        List<String> sent = server.requestsTo("GET /site/api/set_device_token");
        assertEquals(1, sent.size());
        // The token and the SnsId go as push_token and sns_id query parameters, in that order.
        assertTrue(sent.get(0).contains("push_token=" + token + "&sns_id=" + snsId));
        assertEquals(token, Repro.pushRegistrationId);
        assertEquals(snsId, Repro.userId);

        // The site took it: the next site page does not send it again.
        host.navigate(host.webView(), standin.GameServer.SITE + "/mypage");
        host.run();
        // A later site page leaves the count at one request.
        assertEquals(1, server.requestsTo("GET /site/api/set_device_token").size());
    }
}
