/*
 * States a resource lookup can end in: downloaded, embedded, not found, or none.
 */
package com.renralia.joshige.tenka.en.download;

public enum DownloadResourceStatus {
	DOWNLOADED, EMBEDDED, NOT_FOUND, NONE;
	
	private DownloadResourceStatus() {
	}
}
