package com.matrixone.apps.domain.util;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import matrix.db.Context;

/**
 * STAND-IN, not the platform: reads the project's own CfgDictionaryMdlStringResource.properties;
 * the suite key CfgDictionaryMdl names that same file. A missing key gives the key.
 */
public class EnoviaResourceBundle {
	private static final Properties MESSAGES = new Properties();

	static {
		try (InputStream in = EnoviaResourceBundle.class.getResourceAsStream("/CfgDictionaryMdlStringResource.properties")) {
			MESSAGES.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("CfgDictionaryMdlStringResource.properties cannot be read", e);
		}
	}

	/**
	 * Bundle and locale are ignored here, unlike the platform, which reads the named bundle in the
	 * locale asked for.
	 */
	public static String getProperty(Context context, String bundle, Locale locale, String key) {
		return MESSAGES.getProperty(key, key);
	}

	public static String getProperty(Context context, String suiteKey, String key, String language) {
		return MESSAGES.getProperty(key, key);
	}
}
