package com.renralia.joshige.tenka.en.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renralia.joshige.tenka.en.App;
import com.renralia.joshige.tenka.en.bgm.BgmPlayer;
import com.renralia.joshige.tenka.en.download.resource.ResourceInfo;
import com.renralia.joshige.tenka.en.download.resource.io.ResourceInfoIO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

/**
 * Fetches a resource over HTTP into the app's data directory and keeps a ResourceInfo record per
 * save key. The constructor loads any existing record and creates the save folder. Each entry
 * point then decides whether to download from the record, its version and whether the file exists.
 */
public class ResourceDownloader {
	
  private IDLSetting setting;
  private ResourceInfo managementFileResInfo;
  private String savePath;
  
  public ResourceDownloader(IDLSetting setting)
    throws Exception
  {
    this.setting = setting;
    // A null record means this key has never been saved, which the entry points treat as "download
    // now".
    this.managementFileResInfo = ResourceInfoIO.resolve(setting.getSaveFileKeyName());
    this.savePath = getFilePath();
  }
  
  /**
   * Does nothing while BgmPlayer reports this key as playing, because download truncates the file
   * at savePath. Otherwise it downloads when there is no record or the record is older than the
   * setting's version, and falls back to checking the file itself.
   */
  public void downloadIfNeededAfterCheckManagementFile()
    throws Exception
  {
    if (BgmPlayer.getInstance().isPlaying(this.setting.getSaveFileKeyName())) {
      return;
    }
    if (this.managementFileResInfo == null)
    {
      download();
      return;
    }
    if (this.managementFileResInfo.isNew(this.setting.getVersion()))
    {
      download();
      return;
    }
    downloadIfNeededAfterCheckActualFile();
  }
  
  /**
   * Skips both the playing check and the version check, so an existing file is reused whatever its
   * version.
   */
  public DownloadResourceStatus downloadIfNeededAfterCheckManagementFileOnPlayMedia()
    throws Exception
  {
    if (this.managementFileResInfo == null) {
      return download();
    }
    return downloadIfNeededAfterCheckActualFile();
  }
  
  public DownloadResourceStatus forceToDownload()
    throws Exception
  {
    return download();
  }
  
  /**
   * When the file exists, the existing record is saved again and DOWNLOADED is returned without
   * any network use.
   */
  private DownloadResourceStatus downloadIfNeededAfterCheckActualFile()
    throws Exception
  {
    if (!new File(this.savePath).exists()) {
      return download();
    }
    ResourceInfoIO.saveInfo(this.managementFileResInfo);
    return DownloadResourceStatus.DOWNLOADED;
  }
  
  private DownloadResourceStatus download()
	    throws Exception
	  {
	    HttpURLConnection con = null;
	    InputStream is = null;
	    FileOutputStream os = null;
	    try
	    {
	      URL url = new URL(this.setting.getDLPath());
	      con = (HttpURLConnection)url.openConnection();
	      con.setReadTimeout(5000);
	      con.setConnectTimeout(5000);
	      con.setRequestMethod("GET");
	      con.connect();
	      // Only status 200 is accepted; any other code returns NOT_FOUND before the body is read.
	      if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
	        return DownloadResourceStatus.NOT_FOUND;
	      }
	      is = con.getInputStream();
	      
	      String contentType = con.getContentType();
	      // A response whose content type contains text/html is not written, so an HTML page
	      // served with status 200 is never stored as audio.
	      if (((contentType == null) || (!contentType.contains("text/html"))) && 
	        (is != null))
	      {
	        os = new FileOutputStream(this.savePath, false);
	        // The file is overwritten in 5120-byte chunks, and the record with the setting's
	        // version is saved only after the whole body is written.
	        byte[] readData = new byte[5120];
	        int read;
	        while ((read = is.read(readData)) > 0) {
	          os.write(readData, 0, read);
	        }
	        ResourceInfo newInfo = new ResourceInfo(this.setting.getSaveFileKeyName(), this.savePath);
	        newInfo.setVersion(this.setting.getVersion());
	        ResourceInfoIO.saveInfo(newInfo);
	        return DownloadResourceStatus.DOWNLOADED;
	      }
	      return DownloadResourceStatus.NOT_FOUND;
	    }
	    catch (Exception e)
	    {
	      // any failure while connecting or reading is reported as NONE; a partly written file is
	      // removed, so it is neither played nor later taken as downloaded
	      if (os != null) {
	        new File(this.savePath).delete();
	      }
	    }
	    finally
	    {
	      // Runs after the early returns as well, closing the connection and both streams on every
	      // path.
	      if (con != null) {
	        con.disconnect();
	      }
	      if (is != null) {
	        is.close();
	      }
	      if (os != null) {
	        os.close();
	      }
	    }
	    return DownloadResourceStatus.NONE;
	  }
  
  /**
   * mkdir creates only the last folder level and ignores a folder that already exists. The result
   * is the save folder plus the file name, such as .../bgm/title.m4a.
   */
  private String getFilePath()
  {
    String dirPath = this.setting.getSavePath();
    File dir = new File(dirPath);
    dir.mkdir();
    return dirPath + "/" + this.setting.getFileName();
  }
  
  private String getErrorMessage(Exception e)
  {
    return !StringUtils.isEmpty(e.getMessage()) ? e.getMessage() : "UnknownError";
  }
  
  /**
   * Returns the active network's type name, or "UnknownStatus" when no network is active.
   */
  private String getNetworkStatusString()
  {
    ConnectivityManager cm = (ConnectivityManager)App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    if (info != null) {
      return info.getTypeName();
    }
    return "UnknownStatus";
  }
}
