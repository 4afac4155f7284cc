/*
 * Derives local storage details from a download URL. Given a path ending in /audio/bgm/title.m4a,
 * the file name is "title.m4a" and the folder is "bgm". The save directory is the app's dataDir
 * plus "bgm", and the record key is "bgm/title".
 */
package com.renralia.joshige.tenka.en.download;

import android.net.Uri;

import com.renralia.joshige.tenka.en.App;

import java.io.File;

public class DLSetting
  implements IDLSetting
{
  private String dlPath;
  private String savePath;
  private long version;
  private String saveFileKeyName;
  private String fileName;
  
  public DLSetting(String dlPath, long version)
    throws Exception
  {
    this.dlPath = dlPath;
    this.version = version;
    // The folder name must be computed first, because both the save path and the key depend on it.
    String targetFolderName = getTargetFolderName(dlPath);
    this.savePath = getSaveFilePath(targetFolderName);
    this.saveFileKeyName = (targetFolderName + "/" + getNoExtensionFileName());
    Uri uri = Uri.parse(dlPath);
    File file = new File(uri.getPath());
    this.fileName = file.getName();
  }
  
  public String getDLPath()
  {
    return this.dlPath;
  }
  
  public String getSavePath()
  {
    return this.savePath;
  }
  
  public long getVersion()
  {
    return this.version;
  }
  
  public String getSaveFileKeyName()
  {
    return this.saveFileKeyName;
  }
  
  public String getFileName()
  {
    return this.fileName;
  }
  
  /**
   * "title.m4a" becomes "title". A name with no dot, or with its only dot at position 0 such as
   * ".cfg", is returned unchanged.
   */
  private String removeFileExtension(String name)
  {
    int index = name.lastIndexOf('.');
    if (index == -1) {
      return name;
    }
    if (index == 0) {
      return name;
    }
    return name.substring(0, index);
  }
  
  private String getTargetFolderName(String dlPath)
  {
    File file = new File(dlPath);
    // Only a path that exists locally as a directory yields its own last segment. For a URL this
    // test is false, so the parent segment is used.
    if (file.isDirectory())
    {
      int len = dlPath.lastIndexOf("/");
      return dlPath.substring(len + 1);
    }
    dlPath = dlPath.substring(0, dlPath.lastIndexOf("/"));
    dlPath = dlPath.substring(dlPath.lastIndexOf("/") + 1);
    return dlPath;
  }
  
  private String getSaveFilePath(String folderPath)
  {
    String dataDir = App.getInstance().getApplicationInfo().dataDir + File.separator;
    return dataDir + folderPath;
  }
  
  public String getNoExtensionFileName()
  {
    String dlPath = getDLPath();
    Uri uri = Uri.parse(dlPath);
    File file = new File(uri.getPath());
    return removeFileExtension(file.getName());
  }
}
