package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.GameServer;

/** J12: resource/download fetches the listed files by version, keeps their info; cache clear removes them. */
public class ResourceDownloadTest extends AppTest {

    @Test
    public void filesAreDownloadedByVersionKeptAndRemovedByCacheClear() throws Exception {
        host.newGame();
        String list = "{\"fileList\":[{\"path\":\"" + GameServer.SITE + "/audio/se/se01.m4a\",\"version\":1},"
                + "{\"path\":\"" + GameServer.SITE + "/audio/voice/voice01.m4a\",\"version\":1},"
                + "{\"path\":\"" + GameServer.SITE + "/audio/se/se09.m4a\",\"version\":1}]}";
        assertEquals("javascript:NativeApi.call(0,\"done\",[[{\"status\":0}]]);", host.appcall("resource/download", list, "done"));
        File se = new File(host.app.getApplicationInfo().dataDir, "se/se01.m4a");
        File voice = new File(host.app.getApplicationInfo().dataDir, "voice/voice01.m4a");
        assertTrue(se.exists() && voice.exists());
        assertFalse(new File(se.getParent(), "se09.m4a").exists());

        // The same versions are not fetched again; a new version is.
        host.appcall("resource/download", list, "same");
        host.appcall("resource/download", list.replaceFirst("\"version\":1", "\"version\":2"), "newer");
        assertEquals(2, server.requestsTo("GET /site/audio/se/se01.m4a").size());
        assertEquals(1, server.requestsTo("GET /site/audio/voice/voice01.m4a").size());

        // The info reaches the preferences when the app goes to the background.
        host.background();
        SharedPreferences prefs = host.app.getSharedPreferences("ResourceInfo", Context.MODE_PRIVATE);
        JSONObject info = new JSONObject(prefs.getString("seList", "{}")).getJSONObject("se/se01");
        assertEquals(2, info.getLong("version"));
        assertEquals(se.getPath(), info.getString("save_path"));
        assertTrue(new JSONObject(prefs.getString("voiceList", "{}")).has("voice/voice01"));

        // Cache clear in the support menu removes the files, and with them their info.
        host.foreground();
        host.click(getId("Button6"));
        host.click(R.id.cacheClearButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        assertFalse(se.exists() || voice.exists());
        host.background();
        assertEquals("{}", prefs.getString("seList", null));

        host.foreground();
        assertEquals("javascript:NativeApi.call(0,\"empty\",[[{\"status\":2}]]);",
                host.appcall("resource/download", "{\"fileList\":[]}", "empty"));
    }

    private int getId(String name) {
        return host.app.getResources().getIdentifier(name, "id", host.app.getPackageName());
    }
}
