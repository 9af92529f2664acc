/*
 * Callbacks that DownloadFile makes once on the main thread when a download ends.
 */
package com.calvivia.downloader;

public interface DownloadListener
{
	void onDownloadSuccess(String filename, Long sizeBytes);

	void onDownloadFail(String filename);
}
