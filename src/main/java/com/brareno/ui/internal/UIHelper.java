/*
 * Reads the SDK version from a properties resource packaged beside this class.
 */
package com.brareno.ui.internal;

import com.brareno.core.internal.util.PPLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UIHelper {

	/**
	 * The SDK's version, the pom's, which the build writes into sdk.properties.
	 */
	public static String getSDKVersion() {
		Properties properties = new Properties();
		try {
			// A relative name, looked up in UIHelper's own package.
			InputStream in = UIHelper.class.getResourceAsStream("sdk.properties");
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			PPLog.w("getSDKVersion", e);
		}
		// Null when the key is missing or loading failed.
		return properties.getProperty("version");
	}
}
