/*
 * Downloads the first url passed to execute into outFile on a background thread, shows the percent
 * done on progressDialog, and reports to the listener on the main thread. doInBackground returns
 * the number of bytes written. It returns null for a reply other than 200 or for any exception,
 * and onPostExecute turns null into onDownloadFail and a count into onDownloadSuccess.
 */
package com.calvivia.downloader;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a url in the background into a file, shows its progress in percent
 * on the given dialog, then tells the listener on the main thread.
 */
public class DownloadFile extends AsyncTask<String, Integer, Long>
{
	private final String outFile;
	private final ProgressDialog progressDialog;
	private final DownloadListener listener;

	public DownloadFile(String outFile, Context context, ProgressDialog progressDialog, DownloadListener listener)
	{
		this.outFile = outFile;
		this.progressDialog = progressDialog;
		this.listener = listener;
	}

	@Override
	protected Long doInBackground(String... urls)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			// A reply other than 200 fails before outFile is opened.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			// The length is -1 when the server doesn't send one, and then no progress is
			// published.
			long length = connection.getContentLengthLong();
			long total = 0;
			byte[] buffer = new byte[4096];
			int count;
			try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(outFile))
			{
				while ((count = input.read(buffer)) != -1)
				{
					output.write(buffer, 0, count);
					total += count;
					if (length > 0)
						publishProgress((int) (total * 100 / length));
				}
			}
			return total;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		progressDialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(Long sizeBytes)
	{
		if (sizeBytes == null)
			listener.onDownloadFail(outFile);
		else
			listener.onDownloadSuccess(outFile, sizeBytes);
	}
}
