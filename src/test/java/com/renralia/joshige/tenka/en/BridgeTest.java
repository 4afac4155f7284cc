package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J7: the page reaches the webapi services and gets NativeApi.call(status, callback, params). */
public class BridgeTest extends AppTest {

    @Test
    public void appcallRunsTheNamedServiceAndAnswersThePage() {
        host.newGame();
        assertEquals("javascript:NativeApi.call(0,\"stopped\",[]);", host.appcall("bgm/stop", "{\"fadeOut\":false}", "stopped"));
        assertEquals("javascript:NativeApi.call(101,\"nothing\",[]);", host.appcall("no/such", null, "nothing"));
        assertEquals("javascript:NativeApi.call(201,\"loud\",[]);", host.appcall("bgm/setVolume", "{\"volume\":2}", "loud"));
    }
}
