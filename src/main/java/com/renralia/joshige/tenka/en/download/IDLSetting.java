package com.renralia.joshige.tenka.en.download;

public abstract interface IDLSetting {
  public abstract String getDLPath();
  
  public abstract String getSavePath();
  
  public abstract String getSaveFileKeyName();
  
  public abstract long getVersion();
  
  public abstract String getFileName();
}
