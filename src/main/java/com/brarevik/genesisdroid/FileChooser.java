/*
 * Lets the user pick a ROM by browsing folders, starting at the intent's StartDir and listing only
 * subfolders and files whose extension appears in the intent's Extensions. Clicking a folder
 * relists the same screen. Clicking a file finishes with RESULT_OK and a Filename extra, which for
 * a .zip is the path of the ROM unpacked from it into TempDir, or null. entries holds the Files
 * behind the rows in the order shown, so a clicked position maps straight back to its File.
 */
package com.brarevik.genesisdroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calvivia.segashb.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Lists the folders and the ROM files from StartDir on; a chosen file is answered
 * as "Filename", a chosen .zip first unpacks its ROM into TempDir.
 */
public class FileChooser extends Activity implements AdapterView.OnItemClickListener
{
	private String extensions;
	private File[] entries;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_choose);
		// Extensions is a |-separated list. Wrapping it in bars makes isRom match whole extensions
		// only: "|bin|smd|" contains "|smd|" but not "|md|".
		extensions = "|" + getIntent().getStringExtra("Extensions") + "|";
		listView = (ListView) findViewById(R.id.fileChooserView);
		listView.setOnItemClickListener(this);
		showFolder(new File(getIntent().getStringExtra("StartDir")));
	}

	private boolean isRom(String name)
	{
		// Takes the text after the last dot and lowercases it, so the extensions passed in must be
		// lowercase. A name without a dot is compared as a whole.
		return extensions.contains("|" + name.substring(name.lastIndexOf('.') + 1).toLowerCase() + "|");
	}

	private void showFolder(File folder)
	{
		File[] found = folder.listFiles(f -> f.isDirectory() || isRom(f.getName()));
		// listFiles gives null for an unreadable folder or one that isn't a directory. That case
		// is shown as an empty list.
		entries = found == null ? new File[0] : found;
		// Folders come first, and then names sort case-insensitively.
		Arrays.sort(entries, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
		String[] names = new String[entries.length];
		for (int i = 0; i < entries.length; i++)
			names[i] = entries[i].getName() + (entries[i].isDirectory() ? "/" : "");
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.file_view, names));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		File file = entries[position];
		if (file.isDirectory())
		{
			showFolder(file);
			return;
		}
		// A .zip only shows up here when "zip" is among the Extensions.
		String path = file.getName().toLowerCase().endsWith(".zip") ? unzip(file) : file.getPath();
		setResult(RESULT_OK, new Intent().putExtra("Filename", path));
		finish();
	}

	private String unzip(File zip)
	{
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip)))
		{
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
			{
				// Drops the folder part of the entry's path, so roms/streets.smd is written as
				// TempDir/streets.smd, replacing any file with that name.
				String name = new File(entry.getName()).getName();
				// Skips folders, names without a ROM extension, and nested zips. The first entry
				// that remains is the one unpacked.
				if (entry.isDirectory() || !isRom(name) || name.toLowerCase().endsWith(".zip"))
					continue;
				File out = new File(getIntent().getStringExtra("TempDir"), name);
				try (OutputStream output = new FileOutputStream(out))
				{
					byte[] buffer = new byte[4096];
					// The zip stream returns only the current entry's bytes and then reports its
					// end.
					for (int count; (count = in.read(buffer)) > 0; )
						output.write(buffer, 0, count);
				}
				return out.getPath();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Reached on an I/O error or when no entry qualifies.
		return null;
	}
}
