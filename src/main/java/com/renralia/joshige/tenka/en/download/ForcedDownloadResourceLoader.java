/*
 * Loader that downloads unconditionally and ignores the embedded list. The resource type is
 * supplied by the caller, and the file name is the URL's name without extension.
 */
package com.renralia.joshige.tenka.en.download;

import com.renralia.joshige.tenka.en.download.resource.io.ResourceInfoIO;

import java.util.List;

public class ForcedDownloadResourceLoader extends ResourceLoader
{
	private DLSetting setting;
	private String fileName = null;
	private String resourceType = "";

	public ForcedDownloadResourceLoader(String path, String resourceType) throws Exception
	{
		this.setting = new DLSetting(path, 0L);
		this.fileName = this.setting.getNoExtensionFileName();
		this.resourceType = resourceType;
	}

	/**
	 * Any result other than DOWNLOADED, including NONE, becomes NOT_FOUND. So does a download
	 * whose record cannot then be resolved.
	 */
	public DownloadResourceStatus getDownloadResourceStatus(List embeddedResourceList) throws Exception
	{
		DownloadResourceStatus result = new ResourceDownloader(getSetting()).forceToDownload();
		if (result != DownloadResourceStatus.DOWNLOADED) {
			return DownloadResourceStatus.NOT_FOUND;
		}
		if (ResourceInfoIO.resolve(getSetting().getSaveFileKeyName()) != null)
		{
			// The save path is taken from the stored record rather than the setting, matching how
			// ResourceLoader fills it.
			this.saveFilePath = ResourceInfoIO.resolve(getSetting().getSaveFileKeyName()).getSavePath();
		}
		else
		{
			return DownloadResourceStatus.NOT_FOUND;
		  }
		return result;
	  }
	
	public String getResourceType()
	{
		return this.resourceType;
	}

	public String getFileName()
	{
		return this.fileName;
	}

	public IDLSetting getSetting()
	{
		return this.setting;
	}
}
