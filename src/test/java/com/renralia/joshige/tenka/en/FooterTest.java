/*
 * Checks the game screen's footer: six buttons named Button1 to Button6, the drawables they fall
 * back to when the site has no images, the action each button runs, the footer/order command that
 * rebuilds or hides the footer, and the maintenance page disabling all but support. The helpers
 * turn a slot number into its view, and tap() runs the clock after each click so page calls and
 * requests exist before the asserts.
 */
package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;

import standin.GameServer;

/** J10: the footer's six buttons, their images and actions, footer/order, and enabling by command. */
public class FooterTest extends AppTest {

    /**
     * Looks the id up by name, so slot 3 means the view whose id is Button3.
     */
    private int id(int slot) {
        return host.app.getResources().getIdentifier("Button" + slot, "id", host.app.getPackageName());
    }

    private Button button(int slot) {
        return host.current().findViewById(id(slot));
    }

    private void tap(int slot) {
        host.click(id(slot));
        host.run();
    }

    @Test
    public void footerButtonsAreBuiltAndEachActionRuns() {
        host.newGame();
        // The site has no button images: each button shows the drawable named after its image.
        assertEquals(1, server.requestsTo("GET /site/img/footer/footer_back_on.png").size());
        // getCurrent() is the drawable for the button's present state, checked against the
        // resource it came from.
        assertEquals(R.drawable.footer_back_on, shadowOf(button(1).getBackground().getCurrent()).getCreatedFromResId());
        assertEquals(R.drawable.footer_support_on, shadowOf(button(6).getBackground().getCurrent()).getCreatedFromResId());

        tap(1);
        assertNotNull(host.pageCall("NativeApi.call(0,\"onBackKey\",[])"));
        tap(2);
        // newGame already loaded the top once, so the tap makes it two.
        assertEquals(2, server.requestsTo("GET /site/top").size());
        tap(5);
        assertNotNull(host.pageCall("NativeApi.call(0,\"onFooterEvent\",[])"));
        tap(6);
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.supportMenuLayout).getVisibility());
        tap(3);
        assertEquals(1, server.requestsTo("GET /site/mypage").size());

        // On a platform page the footer is rebuilt from assets/footer, its background from the site.
        host.navigate(host.webView(), GameServer.JSG + "mypage");
        host.run();
        assertTrue(host.current().findViewById(R.id.menuBarLayout).getBackground() instanceof GlideBitmapDrawable);

        String button = "{\"enable_flag\":%d,\"image\":{\"file_name\":\"/img/footer/footer_event_on.png\"},"
                + "\"action\":{\"command\":\"callback\",\"function\":\"slot%d\"}}";
        StringBuilder footer = new StringBuilder();
        for (int slot = 1; slot <= 6; slot++) {
            // Slot 2 gets enable_flag 0 and the others 1; each slot calls back its own function,
            // so slot 4 answers "slot4".
            footer.append(slot == 1 ? "" : ",").append(String.format(button, slot == 2 ? 0 : 1, slot));
        }
        assertEquals("javascript:NativeApi.call(0,\"order\",[]);",
                host.appcall("footer/order", "{\"visible_flag\":1,\"footer\":[" + footer + "]}", "order"));
        // The disabled flag from the order reaches the view; tapping slot 4 then runs the callback
        // the order gave it.
        assertFalse(button(2).isEnabled());
        tap(4);
        assertNotNull(host.pageCall("NativeApi.call(0,\"slot4\",[])"));
    }

    @Test
    public void footerOrderThatHidesTheFooterAnswersThePage() {
        host.newGame();
        // A hiding order with an empty list is still answered with status 0, and the bar goes
        // GONE.
        assertEquals("javascript:NativeApi.call(0,\"hide\",[]);",
                host.appcall("footer/order", "{\"visible_flag\":0,\"footer\":[]}", "hide"));
        assertEquals(View.GONE, host.current().findViewById(R.id.menuBarLayout).getVisibility());
    }

    @Test
    public void maintenancePageLeavesOnlyTheSupportButtonEnabled() {
        host.newGame();
        // The maintenance page's path comes from the app's resources, under the JSG base.
        host.navigate(host.webView(), GameServer.JSG + host.app.getString(R.string.maintenance_url));
        host.run();
        for (int slot = 1; slot <= 5; slot++) {
            assertFalse(button(slot).isEnabled());
        }
        assertTrue(button(6).isEnabled());
    }
}
