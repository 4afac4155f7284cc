/*
 * Holds what is recorded about one downloaded resource: its key, local save path, version and last
 * use date. The key and path are fixed at construction, while the version and date can change
 * later.
 */
package com.renralia.joshige.tenka.en.download.resource;

import java.util.Date;

/**
 * リソースファイルの情報を保持するクラスです。<br>
 */
public class ResourceInfo {

    private final String saveFileKeyName;
    private long version = 0;
    private final String savePath;
    private Date useDate;

    public ResourceInfo(String saveFileKeyName, String savePath) {
        this.saveFileKeyName = saveFileKeyName;
        this.savePath = savePath;
    }

    public String getSaveFileKeyName() {
        return saveFileKeyName;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getSavePath() {
        return savePath;
    }

    public Date getUseDate() {
        return useDate;
    }

    public void setUseDate(Date useDate) {
        this.useDate = useDate;
    }

    /**
     * Any difference counts, so a lower version also returns true. A new instance holds version 0.
     */
    public boolean isNew(long version) {
        return version != this.version;
    }
}
