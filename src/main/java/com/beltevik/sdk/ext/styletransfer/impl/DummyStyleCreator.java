/*
 * Singleton whose single instance is built when the class loads. Construction copies two network
 * parameter assets and an icon image from the app assets into the cache directory, then wraps them
 * in a DownloadedStyleID keyed by network type. Any IOException during copying is printed, not
 * thrown.
 */
package com.beltevik.sdk.ext.styletransfer.impl;

import android.content.Context;
import android.content.res.AssetManager;

import com.beltevik.sdk.common.FyuseSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Singleton for constructing dummy styles.
 *
 */

public class DummyStyleCreator {
	/**
	 * Because this is created eagerly at class load, FyuseSDK.getContext() must already be usable
	 * before instance() is first touched.
	 */
	private static DummyStyleCreator       dummy = new DummyStyleCreator();

	private DummyStyleCreator() {
		try{
			File file3x3 = new File(FyuseSDK.getContext().getCacheDir() + File.separator + "stylenet3x3_test.dat");
			unpackAsset("stylenet3x3_curly_v3.dat", file3x3.getAbsolutePath(), FyuseSDK.getContext());
			File file9x9 = new File(FyuseSDK.getContext().getCacheDir() + File.separator + "stylenet9x9_test.dat");
			unpackAsset("stylenet9x9_curly_v3.dat", file9x9.getAbsolutePath(), FyuseSDK.getContext());
			File iconFile = new File(FyuseSDK.getContext().getCacheDir() + File.separator + "test.jpg");
			unpackAsset("dreams.jpg", iconFile.getAbsolutePath(),FyuseSDK.getContext());

			DownloadedStyleID id = new DownloadedStyleID("test","test",iconFile);
			// These keys match the NETNAME constants of StyleNet3x3 and StyleNet9x9.
			id.addFile("stylenet3x3",file3x3);
			id.addFile("stylenet9x9",file9x9);

		}catch (IOException ex){
			ex.printStackTrace();
		}
	}

	/**
	 * @return Singleton instance
	 */
	public static DummyStyleCreator instance(){
		return dummy;
	}


	/**
	 * Copies the asset to outPath in chunks of up to 0x40000 bytes, overwriting any existing file.
	 * The loop continues while available() reports bytes and writes only positive read counts.
	 */
	private static void unpackAsset(String assetName, String outPath, Context context) throws IOException {
		byte[] buffer = new byte[0x40000];
		int size;

		AssetManager assets = context.getAssets();

		InputStream src = assets.open(assetName);
		OutputStream dst = new FileOutputStream(outPath);

		while(src.available()>0) {
			size = src.read(buffer);
			if(size>0) {
				dst.write(buffer, 0, size);
			}
		}
		src.close();
		dst.close();
	}
}
