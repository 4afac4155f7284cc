package com.renralia.joshige.tenka.en;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;
import standin.PlayStore;

/**
 * Starts the app as Android does, with Robolectric as the host and the stand-in servers of
 * stubs/ running, and prints each screen and dialog until the app waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        GameServer server = new GameServer();
        try {
            Host host = new Host(new PlayStore(RuntimeEnvironment.getApplication()), true);
            host.launch();
            host.run();
            System.out.println("waiting for the user on " + host.current().getClass().getSimpleName());
            System.out.println("requests: " + String.join("\n          ", server.requests));
        } finally {
            server.stop();
        }
    }
}
