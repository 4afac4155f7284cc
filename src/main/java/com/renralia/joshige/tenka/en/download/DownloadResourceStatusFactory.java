package com.renralia.joshige.tenka.en.download;

import java.util.List;

/**
 * Falls back to the app's embedded files when nothing was downloaded.
 */
public class DownloadResourceStatusFactory {
	
  private String res;
  private List<String> hasResourceList;
  
  public DownloadResourceStatusFactory(String resource, List<String> hasResourceList)
  {
    this.hasResourceList = hasResourceList;
    this.res = resource;
  }
  
  /**
   * Returns EMBEDDED if the list holds the name plus ".m4a", otherwise NONE. It never returns
   * DOWNLOADED or NOT_FOUND.
   */
  public DownloadResourceStatus create()
  {
    if (hasResource()) {
      return DownloadResourceStatus.EMBEDDED;
    }
    return DownloadResourceStatus.NONE;
  }
  
  private boolean hasResource()
  {
    if (this.hasResourceList.contains(this.res + ".m4a")) {
      return true;
    }
    return false;
  }
}
