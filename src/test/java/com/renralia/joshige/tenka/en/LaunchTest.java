package com.renralia.joshige.tenka.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.nio.file.Files;

/**
 * J1: from the launcher, the splash checks versions, fetches the setting file and a voice, then opens Attention.
 * The app keeps its players for the whole process, so the first launch, which starts the voice, runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchTest extends AppTest {

    @Test
    public void splashDownloadsTheSettingFileAndOpensAttention() throws Exception {
        assertEquals(LogoActivity.class, host.launch().getClass());
        host.run();

        assertEquals(AttentionActivity.class, host.current().getClass());
        assertEquals(1, server.requestsTo("POST /jsg/android_app/download_version").size());
        assertEquals(0, server.requestsTo("POST /jsg/android_app/session_check").size());
        File setting = new File(host.app.getApplicationInfo().dataDir, "setting.ini");
        assertEquals("local_push=1\n", new String(Files.readAllBytes(setting.toPath()), "UTF-8"));
        assertEquals(1, server.requestsTo("GET /site/audio/voice/voice01.m4a").size());
    }

    @Test
    public void splashUsesTheBundledSettingFileWhenServedAnErrorPage() throws Exception {
        server.errorPages.put("/site/files/appli_downloads/androidapp/settings/setting_download.ini", 200);
        host.launch();
        host.run();
        assertEquals(AttentionActivity.class, host.current().getClass());
        File setting = new File(host.app.getApplicationInfo().dataDir, "setting.ini");
        assertEquals("local_push=1\n", new String(Files.readAllBytes(setting.toPath()), "UTF-8"));
    }
}
