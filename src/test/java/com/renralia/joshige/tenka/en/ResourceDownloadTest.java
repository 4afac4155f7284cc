/*
 * Tests the page's resource/download command. Listed files are fetched into type folders under the
 * app's data directory and skipped when their version is already stored. Their records are written
 * per type to the ResourceInfo preferences once the app goes to the background. Cache clear in the
 * support menu deletes the files and their records, after which an empty list answers status 2.
 * Before each test the list manager singleton is rebuilt by reflection, so it reads the
 * preferences afresh; further tests cover a cut-off download and a broken stored entry.
 */
package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import standin.GameServer;

/** J12: resource/download fetches the listed files by version, keeps their info; cache clear removes them. */
public class ResourceDownloadTest extends AppTest {

    /** The stored lists are read again from this test's preferences, as when the app's process starts. */
    @Before
    public void readStoredListsAgain() throws Exception {
        // The class is loaded by name and its private constructor and static instance field are
        // opened, since the singleton would otherwise keep lists from an earlier test.
        Class<?> manager = Class.forName("com.renralia.joshige.tenka.en.download.resource.io.ResourceListManager");
        Constructor<?> create = manager.getDeclaredConstructor();
        create.setAccessible(true);
        Field instance = manager.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting a new instance makes its next use read the stored lists again.
        instance.set(null, create.newInstance());
    }

    @Test
    public void filesAreDownloadedByVersionKeptAndRemovedByCacheClear() throws Exception {
        host.newGame();
        // se09 is listed but the site lacks it, so only se01 and voice01 are saved, and the
        // reply's status is still 0.
        String list = "{\"fileList\":[{\"path\":\"" + GameServer.SITE + "/audio/se/se01.m4a\",\"version\":1},"
                + "{\"path\":\"" + GameServer.SITE + "/audio/voice/voice01.m4a\",\"version\":1},"
                + "{\"path\":\"" + GameServer.SITE + "/audio/se/se09.m4a\",\"version\":1}]}";
        assertEquals("javascript:NativeApi.call(0,\"done\",[[{\"status\":0}]]);", host.appcall("resource/download", list, "done"));
        // The local path is the type folder and file name from the URL, placed under dataDir.
        File se = new File(host.app.getApplicationInfo().dataDir, "se/se01.m4a");
        File voice = new File(host.app.getApplicationInfo().dataDir, "voice/voice01.m4a");
        assertTrue(se.exists() && voice.exists());
        assertFalse(new File(se.getParent(), "se09.m4a").exists());

        // The same versions are not fetched again; a new version is.
        host.appcall("resource/download", list, "same");
        // replaceFirst raises only se01 to version 2, so over three calls se01 is fetched twice
        // and voice01 once.
        host.appcall("resource/download", list.replaceFirst("\"version\":1", "\"version\":2"), "newer");
        assertEquals(2, server.requestsTo("GET /site/audio/se/se01.m4a").size());
        assertEquals(1, server.requestsTo("GET /site/audio/voice/voice01.m4a").size());

        // The info reaches the preferences when the app goes to the background.
        host.background();
        SharedPreferences prefs = host.app.getSharedPreferences("ResourceInfo", Context.MODE_PRIVATE);
        // Each record is keyed by type folder and name without extension, and holds the version
        // and save_path.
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
        // After cache clear and another trip to the background, seList is stored as empty JSON.
        assertEquals("{}", prefs.getString("seList", null));

        host.foreground();
        // With nothing to download, the reply's status is 2 rather than 0.
        assertEquals("javascript:NativeApi.call(0,\"empty\",[[{\"status\":2}]]);",
                host.appcall("resource/download", "{\"fileList\":[]}", "empty"));
    }

    @Test
    public void aDownloadCutOffHalfwayLeavesNoFileBehind() throws Exception {
        host.newGame();
        String list = "{\"fileList\":[{\"path\":\"" + GameServer.SITE + "/audio/se/se01.m4a\",\"version\":1}]}";
        host.appcall("resource/download", list, "whole");
        // Version 2 forces a new fetch, which the server cuts off; the earlier whole file must not
        // survive either.
        server.dropped.add("/site/audio/se/se01.m4a");
        host.appcall("resource/download", list.replace("\"version\":1", "\"version\":2"), "cut");
        assertFalse(new File(host.app.getApplicationInfo().dataDir, "se/se01.m4a").exists());
    }

    @Test
    public void aBrokenStoredListDoesNotStopDownloads() throws Exception {
        // A bgm entry with no fields is stored, then the manager is rebuilt so that it reads that
        // entry.
        host.app.getSharedPreferences("ResourceInfo", Context.MODE_PRIVATE).edit().putString("bgmList", "{\"bgm/bgm02\":{}}").commit();
        readStoredListsAgain();
        host.newGame();
        String list = "{\"fileList\":[{\"path\":\"" + GameServer.SITE + "/audio/se/se01.m4a\",\"version\":1}]}";
        // The broken entry does not stop an se download, which still answers status 0.
        assertEquals("javascript:NativeApi.call(0,\"done\",[[{\"status\":0}]]);", host.appcall("resource/download", list, "done"));
    }

    /**
     * Resolves an id from its resource name at run time; getIdentifier gives 0 when no such id
     * exists.
     */
    private int getId(String name) {
        return host.app.getResources().getIdentifier(name, "id", host.app.getPackageName());
    }
}
