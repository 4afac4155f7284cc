/*
 * Reads a text file stored under the app's private data directory. The given path is resolved
 * against that directory both when opening the stream for TextLineReader's line iteration and when
 * checking whether the file exists.
 */
package com.renralia.joshige.tenka.en.reader;

import com.renralia.joshige.tenka.en.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class LocalReader extends TextLineReader {

    protected String downloadDireactory;

    public LocalReader(String filePath) {
        this(filePath, null);
    }

    public LocalReader(String filePath, String encoding) {
        super(filePath, encoding);
        this.downloadDireactory = App.getInstance().getApplicationInfo().dataDir + File.separator;
    }

    @Override
    public InputStream getInputStream() throws Exception {
        return new FileInputStream(new File(downloadDireactory, filePath));
    }

    /**
     * ファイルが存在するか否か
     * @return ファイルがあればtrue、なければfalse
     */
    public boolean isFileExist() {
        File file = new File(downloadDireactory, filePath);
        return file.exists();
    }

}
