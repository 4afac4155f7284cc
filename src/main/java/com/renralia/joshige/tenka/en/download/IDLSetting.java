/*
 * Describes where a resource is fetched from, where it is saved, its record key and its version.
 */
package com.renralia.joshige.tenka.en.download;

public interface IDLSetting {
  String getDLPath();
  
  String getSavePath();
  
  String getSaveFileKeyName();
  
  long getVersion();
  
  String getFileName();
}
