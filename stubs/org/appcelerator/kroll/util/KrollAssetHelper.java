/*
 * Stand-in for Titanium's engine (not served here): the engine reads the app's scripts through the
 * asset reader that the app installs.
 */
package org.appcelerator.kroll.util;

public class KrollAssetHelper {
	public interface AssetCrypt {
		String readAsset(String path);
	}

	private static AssetCrypt assetCrypt;

	public static void setAssetCrypt(AssetCrypt crypt) {
		assetCrypt = crypt;
	}

	public static String readAsset(String path) {
		return assetCrypt == null ? null : assetCrypt.readAsset(path);
	}
}
