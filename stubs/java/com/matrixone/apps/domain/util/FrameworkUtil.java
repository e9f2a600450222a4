package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * STAND-IN, not the platform: string splitting, suite registration (env setting
 * SUITE_REGISTERED_&lt;suite&gt;) and state names.
 */
public class FrameworkUtil {

	/** Splits on the separator and keeps empty fields ("Integer||10" gives Integer, "", 10). */
	public static StringList split(String text, String separator) {
		StringList list = new StringList();
		int start = 0;
		for (int at; (at = text.indexOf(separator, start)) >= 0; start = at + separator.length()) {
			list.add(text.substring(start, at));
		}
		list.add(text.substring(start));
		return list;
	}

	public static boolean isSuiteRegistered(Context context, String suite, boolean useCache, String a, String b) {
		return context.getDatabase().setting("SUITE_REGISTERED_" + suite, false);
	}

	public static String lookupStateName(Context context, String policyName, String stateSymbolicName) {
		return PropertyUtil.getSchemaProperty(context, "policy", policyName, stateSymbolicName);
	}
}
