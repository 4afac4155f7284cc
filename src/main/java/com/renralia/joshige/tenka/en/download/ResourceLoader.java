package com.renralia.joshige.tenka.en.download;

import com.renralia.joshige.tenka.en.download.resource.io.ResourceInfoIO;

import java.util.List;

/**
 * Base for loaders that resolve a playable file. It tries the download record first and then the
 * embedded list, and leaves the chosen local path in saveFilePath for getSavePath.
 */
public abstract class ResourceLoader
{
	protected String saveFilePath = null;

	public abstract String getResourceType();

	public abstract String getFileName();

	/**
	 * A resolvable record sets saveFilePath whatever the download result. Without one, only a NONE
	 * result falls back to the embedded check, so NOT_FOUND passes through unchanged.
	 */
	public DownloadResourceStatus getDownloadResourceStatus(List embeddedResourceList) throws Exception
	{
		DownloadResourceStatus result = new ResourceDownloader(getSetting()).downloadIfNeededAfterCheckManagementFileOnPlayMedia();
		if (ResourceInfoIO.resolve(getSetting().getSaveFileKeyName()) != null)
		{
			this.saveFilePath = ResourceInfoIO.resolve(getSetting().getSaveFileKeyName()).getSavePath();
		}
		else if (result == DownloadResourceStatus.NONE)
		{
			result = new DownloadResourceStatusFactory(getFileName(), embeddedResourceList).create();
		}
		return result;
	}

	protected abstract IDLSetting getSetting() throws Exception;
	
	public String getDownloadPath() throws Exception {
		return getSetting().getDLPath();
	}
	
	/**
	 * Stays null until getDownloadResourceStatus has found a stored record.
	 */
	public String getSavePath() throws Exception {
		return this.saveFilePath;
	}
}
