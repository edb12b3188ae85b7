/*
 * Ties a style's id and name to a map from network type to its downloaded parameter file, plus an
 * icon file that is decoded into a Bitmap on each request.
 */
package com.beltevik.sdk.ext.styletransfer.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.beltevik.sdk.ext.styletransfer.StyleID;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * A StyleID subclass that holds the downloaded style files per network type
 * together with an icon file for a certain style.
 *
 */

public class DownloadedStyleID extends StyleID {

	/**
	 * Adding a second file under the same network type replaces the first, and getFile returns
	 * null for a type never added.
	 */
	private HashMap<String,File> styleFiles = new HashMap<String, File>();
	private File                 iconFile;

	public DownloadedStyleID(String id, String name, File iconFile) {
		super(id, name);
		factoryStyle = false;
		this.iconFile = iconFile;
	}

	public void addFile(String networkType, File file) {
		styleFiles.put(networkType,file);
	}

	public File getFile(String networkType) {
		return styleFiles.get(networkType);
	}

	@Override
	public Bitmap getIcon() {
		Bitmap image = null;
		try {
			InputStream ims = new FileInputStream(iconFile);
			image = BitmapFactory.decodeStream(ims);
			ims.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return image;
	}
}
