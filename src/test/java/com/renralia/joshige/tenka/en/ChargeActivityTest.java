package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.tenka.en.util.JsgChargeHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J17: the one-step charge screen buys through Play and hands the outcome back to its caller. */
public class ChargeActivityTest extends AppTest {

    @Test
    public void chargeScreenReturnsPlaysAnswer() {
        WebviewActivity game = host.newGame();
        // Nothing owned to restart: the screen says so and returns.
        game.startActivityForResult(new Intent(game, ChargeActivity.class).putExtra("isRestartIncompletePurchase", true), 5);
        host.run();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        host.run();
        assertEquals(Activity.RESULT_OK, host.results.get(0)[2]);
        // A charge request saved as the page's request saves it: the screen buys, and Play refuses.
        new JsgChargeHelper(game, "101", "0", "1").handlingJsgUrl(PurchaseTest.chargeRequest(server.players.values().iterator().next(), "C7"));
        game.startActivityForResult(new Intent(game, ChargeActivity.class), 6);
        host.run();

        Object[] result = host.results.get(host.results.size() - 1);
        assertEquals(6, result[1]);
        assertEquals(Activity.RESULT_OK, result[2]);
        Intent data = (Intent) result[3];
        assertEquals(6, data.getIntExtra("RESPONSE_CODE", -1));
        assertEquals(PurchaseTest.ITEM1, data.getStringExtra(host.app.getString(R.string.product_id)));
        assertEquals(1, server.requestsTo("POST /jsg/android_app/charge_start_history").size());
        assertEquals(JsgChargeHelper.ACTION_CHARGE_JSG_RESPONSE, new JsgChargeHelper(game, "101", "0", "1").getAction());
    }
}
