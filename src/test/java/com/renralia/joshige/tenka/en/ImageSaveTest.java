/*
 * Checks that a native image/save call and a page link carrying save_image both fetch the image
 * from the test server and add a JPEG entry to the device gallery. Each success shows the
 * image-saved dialog, and a failure shows the failure dialog. The two helpers read the text of the
 * newest dialog and list the gallery's entries. Each test starts a new game first.
 */
package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

/** J11: image/save and the save_image link download the image, save it to the gallery and say so. */
public class ImageSaveTest extends AppTest {

    private String dialog() {
        return Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private Cursor gallery() {
        // With no selection, the query returns every image on the primary external volume, so
        // counts include all earlier saves in the same test.
        return host.app.getContentResolver().query(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE}, null, null, null);
    }

    @Test
    public void imageIsDownloadedSavedToTheGalleryAndReported() {
        host.newGame();
        String url = GameServer.SITE + "/img/card/card01.png";
        // The returned string is the JavaScript sent back to the page: status 0 and the callback
        // name given.
        assertEquals("javascript:NativeApi.call(0,\"saved\",[]);",
                host.appcall("image/save", "{\"save_image\":\"" + url + "\"}", "saved"));
        assertEquals(1, server.requestsTo("GET /site/img/card/card01.png").size());
        assertTrue(dialog().contains(host.app.getString(R.string.image_saved_message)));
        try (Cursor images = gallery()) {
            assertEquals(1, images.getCount());
            images.moveToFirst();
            // Although the source is a PNG, the stored entry has a .jpg name and the image/jpeg
            // type.
            assertTrue(images.getString(0).endsWith(".jpg"));
            assertEquals("image/jpeg", images.getString(1));
        }

        // The page's link with the save_image key saves it too.
        host.navigate(host.webView(), host.app.getString(R.string.link_key) + "?save_image=" + url);
        // Running the host lets the link's download and save finish before the gallery is queried.
        host.run();
        try (Cursor images = gallery()) {
            // Two entries: the earlier appcall's save plus the link's.
            assertEquals(2, images.getCount());
        }

        // card99 is not served, so only the failure dialog follows.
        host.appcall("image/save", "{\"save_image\":\"" + GameServer.SITE + "/img/card/card99.png\"}", "missing");
        assertTrue(dialog().contains(host.app.getString(R.string.image_failed_message)));
    }

    @Test
    public void aFailedDownloadLeavesNothingInTheGallery() {
        host.newGame();
        host.appcall("image/save", "{\"save_image\":\"" + GameServer.SITE + "/img/card/card99.png\"}", "missing");
        assertTrue(dialog().contains(host.app.getString(R.string.image_failed_message)));
        try (Cursor images = gallery()) {
            // A failed download must add no gallery entry.
            assertEquals(0, images.getCount());
        }
    }
}
