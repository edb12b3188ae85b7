package com.beltevik.sdk.ext.styletransfer.impl;

import com.beltevik.sdk.ext.styletransfer.StyleID;

import java.util.Locale;

/**
 * Class for mapping style IDs to asset names depending on the network version.
 *
 */
public class StyleIDTranslator {

	public enum StyleVersion{
		V3
	}


	/**
	 * Translates a style ID to an asset name
	 * @param id Style ID (parameter set to apply)
	 * @param networkType Network (style network architecture)
	 * @param version Model version (as-in V3).
	 * @return File name for the .dat file containing the parameter set.
	 */
	public static String styleIDToAsset(StyleID id, String networkType, StyleVersion version){
		// Stays null for any version without a case, so callers may receive null.
		String result = null;
		switch(version){
			case V3:
				// file name pattern for version 3 models
				result = String.format(Locale.US,"%s_%s_v3.dat", networkType, id.name());
				break;
		}
		return result;
	}

}
