package com.renralia.joshige.tenka.en;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

/** A test of the app as a user runs it, with Robolectric as its host and the stand-in servers up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected GameServer server;
    protected Host host;

    @Before
    public void startHost() throws Exception {
        server = new GameServer();
        host = new Host();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
