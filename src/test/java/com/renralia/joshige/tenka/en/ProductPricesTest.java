package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J16: the page asks for product prices; Play's catalog answers through the billing service. */
public class ProductPricesTest extends AppTest {

    @Test
    public void pageGetsThePricesPlayKnows() {
        host.newGame();
        assertEquals("javascript:NativeApi.call(0,\"prices\",[[{\"productId\":\"com.renralia.joshige.tenka.en.item2\",\"price\":\"¥480\"}]]);",
                host.appcall("productItem/loadDetails", "{\"itemList\":\"[\\\"com.renralia.joshige.tenka.en.item2\\\",\\\"no.such.item\\\"]\"}", "prices"));
    }
}
