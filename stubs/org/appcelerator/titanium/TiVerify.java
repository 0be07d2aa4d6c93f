/*
 * Stand-in for Titanium's engine (not served here): the filter that AssetCryptImpl finds by
 * reflection. It returns the range as it is stored and decodes nothing.
 */
package org.appcelerator.titanium;

import java.util.Arrays;

public class TiVerify {
	public static byte[] filterDataInRange(byte[] data, int offset, int length) {
		return Arrays.copyOfRange(data, offset, offset + length);
	}
}
