/*
 * Keeps the in-memory lists of downloaded background music, sound effect and voice files, read
 * once from private preferences when the class is initialised. It also deletes files that have
 * expired or are no longer listed. put and getResourceInfo send each key to one list by its
 * prefix, testing bgm, then se, then voice. Changes made through put stay in memory until
 * removeFileIfNeeded runs, which is the only path here that writes the lists back to preferences;
 * it also clears stale files from each category's directory.
 */
package com.renralia.joshige.tenka.en.download.resource.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.download.resource.ResourceInfo;
import com.renralia.joshige.tenka.en.download.resource.ResourceList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * ResourceListManagerへ保存されるダウンロードデータのリスト管理用クレスです<br>
 */
class ResourceListManager {
    private static final String RESOURCE_INFO = "ResourceInfo";
    private static final String BGM_KEY = "bgm";
    private static final String SE_KEY = "se";
    private static final String VOICE_KEY = "voice";
    private static final String PREF_BGM_NAME = "bgmList";
    private static final String PREF_SE_NAME = "seList";
    private static final String PREF_VOICE_NAME = "voiceList";

    /**
     * Created eagerly when the class loads, so the preferences are read at that moment and
     * App.getInstance() must already return the application.
     */
    private static ResourceListManager instance = new ResourceListManager();

    /**
     * Entries whose use date is older than this many days, counted back from the current moment,
     * are dropped by the cleanup.
     */
    private static final int STORAGE_PERIOD_DAY = 30;

    private ResourceList bgmList;
    private ResourceList seList;
    private ResourceList voiceList;

    private SharedPreferences pref;

    private ResourceListManager() {
        pref = App.getInstance().getSharedPreferences(RESOURCE_INFO, Context.MODE_PRIVATE);
        try {
            bgmList = new ResourceList(pref.getString(PREF_BGM_NAME, ""));
            seList = new ResourceList(pref.getString(PREF_SE_NAME, ""));
            voiceList = new ResourceList(pref.getString(PREF_VOICE_NAME, ""));
        } catch (Exception e) {
            Log.e("ResourceListManager", e.toString());
            // A list that cannot be read, and any after it, starts empty, as a missing one does.
            try {
                bgmList = bgmList == null ? new ResourceList("") : bgmList;
                seList = seList == null ? new ResourceList("") : seList;
                voiceList = voiceList == null ? new ResourceList("") : voiceList;
            } catch (Exception e1) {
            }
        }
    }

    public static ResourceListManager getInstance() {
        return instance;
    }

    public void put(String key, ResourceInfo value) {
        // A key with none of the three prefixes is ignored without error.
        if (key.startsWith(BGM_KEY)) {
            bgmList.put(key, value);
        } else if (key.startsWith(SE_KEY)) {
            seList.put(key, value);
        } else if (key.startsWith(VOICE_KEY)) {
            voiceList.put(key, value);
        }
    }

    /**
     * Returns null both for an unknown prefix and for a key that is missing from its list.
     */
    public ResourceInfo getResourceInfo(String fileKeyName) {
        if (fileKeyName.startsWith(BGM_KEY)) {
            return bgmList.get(fileKeyName);
        } else if (fileKeyName.startsWith(SE_KEY)) {
            return seList.get(fileKeyName);
        } else if (fileKeyName.startsWith(VOICE_KEY)){
            return voiceList.get(fileKeyName);
        }
        return null;
    }

    /**
     * Each list is replaced by its cleaned copy in turn. If one step throws, that list keeps its
     * old contents and the lists after it are not processed.
     */
    public void removeFileIfNeeded() {
        try {
            bgmList = removeResourceIfNeededAndGetSaveList(bgmList, PREF_BGM_NAME, BGM_KEY);
            seList = removeResourceIfNeededAndGetSaveList(seList, PREF_SE_NAME, SE_KEY);
            voiceList = removeResourceIfNeededAndGetSaveList(voiceList, PREF_VOICE_NAME, VOICE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the lists in memory and deletes every file in each category directory, but writes
     * nothing to preferences. The stored lists keep their entries until the next cleanup
     * overwrites them.
     */
    public void removeAllFIleAndList() throws Exception {

        bgmList = new ResourceList("");
        removeAllFile(BGM_KEY);
        seList = new ResourceList("");
        removeAllFile(SE_KEY);
        voiceList = new ResourceList("");
        removeAllFile(VOICE_KEY);
    }


    private ResourceList removeResourceIfNeededAndGetSaveList(ResourceList original, String prefName, String keyName) throws Exception {
        // Example: with the current time at noon, a use date thirty days back parses to midnight,
        // falls before removeDate and is removed, while today's date is kept. Dates after tomorrow
        // are removed too.
        Date removeDate = getRemoveDate();
        Date tomorrow = getTomorrow();

        // Entries are removed from a clone while the original is iterated, so the iteration never
        // sees its own map change.
        ResourceList saveFileList = (ResourceList) original.clone();

        Iterator<String> fileKeyNameItr = original.keySet().iterator();
        List<File> internalFileList = new ArrayList<File>();
        for (int i = 0; i < original.size(); i++) {
            String fileKeyName = fileKeyNameItr.next().toString();
            try {
                // An entry that throws, such as one with no use date, is skipped and stays in the
                // saved list.
                ResourceInfo info = original.get(fileKeyName);
                Date date = info.getUseDate();
                File file = new File(info.getSavePath());

                // A record whose file is already gone is dropped from the list, with nothing to
                // delete.
                if (!file.exists()) {
                    saveFileList.remove(fileKeyName);
                    continue;
                }

                if (date.before(removeDate) || date.after(tomorrow)) {
                    removeResource(file);
                    saveFileList.remove(fileKeyName);
                } else {
                    Log.d("TEST", "internalFileList : " + fileKeyName + " " + info.getSavePath());
                    internalFileList.add(file);
                }
            } catch (Exception e) {
            }
        }

        // apply writes the surviving list in the background, replacing the stored JSON for this
        // category.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(prefName, saveFileList.toJsonString());
        editor.apply();

        Log.d("TEST", "saveFileList : " + saveFileList.toJsonString());

        // If at least one file is kept, only unlisted files in that file's directory are deleted.
        // If none is kept, the whole category directory is emptied.
        if (internalFileList.size() > 0) {
            removeIfExistOnlyActualFile(internalFileList);
        } else {
            removeAllFile(keyName);
        }
        return saveFileList;
    }


    private void removeAllFile(String filePathKey) {
        ApplicationInfo appInfo = App.getInstance().getApplicationInfo();
        // The directory is the app data directory plus the key, for example dataDir/bgm. listFiles
        // returns null when it is missing or is not a directory, and then nothing happens.
        String dataDirPath = appInfo.dataDir + File.separator;
        String pathAfterDataDir = filePathKey;

        String target = dataDirPath + pathAfterDataDir;
        File dir = new File(target);
        File files[] = dir.listFiles();
        if (files == null) {
            return;
        }
        List<File> filesList = new ArrayList<File>(Arrays.asList(files));
        // Only direct children are deleted. A child directory goes only if it is already empty,
        // because File.delete does not recurse.
        removeResource(filesList);
    }

    private Date getRemoveDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -STORAGE_PERIOD_DAY);
        return cal.getTime();
    }

    private Date getTomorrow() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    private void removeResource(List<File> files) {
        Iterator<File> itr = files.iterator();
        for (int i = 0; i < files.size(); i++) {
            File file = itr.next();
            removeResource(file);
        }
    }

    private void removeResource(File file) {
        if (file.exists() && !file.delete()) {
            // A file that cannot be deleted now is scheduled for deletion when the virtual machine
            // exits.
            file.deleteOnExit();
        }
        Log.d("TEST", "removeResource : " + file.exists());
    }

    private void removeIfExistOnlyActualFile(List<File> internalFileList) throws Exception {

        // The directory scanned is the parent of the first kept file, so all kept files of a
        // category are treated as sharing one directory.
        File path = internalFileList.get(0);
        String internalFilePath = path.getParent();

        File dir = new File(internalFilePath);
        File actualFiles[] = dir.listFiles();
        List<File> actualFileList = new ArrayList<File>(Arrays.asList(actualFiles));
        Log.d("TEST", "actualFileList : " + actualFileList.toString());
        // When there are no more files on disk than kept entries, nothing is deleted, even if the
        // names differ.
        if (actualFileList.size() <= internalFileList.size()) {
            return;
        }
        List<File> removeList = getRemoveList(internalFileList, actualFileList);
        removeResource(removeList);
    }

    private List<File> getRemoveList(List<File> internalFileList, List<File> actualFileList) {
        Iterator<File> itr = actualFileList.iterator();
        List<File> removeList = new ArrayList<File>();
        for (int i = 0; i < actualFileList.size(); i++) {
            File actualFile = itr.next();

            // File.equals compares path strings, so a file is kept only when its path matches a
            // saved path.
            if (!internalFileList.contains(actualFile)) {
                removeList.add(actualFile);
            }
        }
        return removeList;
    }
}
