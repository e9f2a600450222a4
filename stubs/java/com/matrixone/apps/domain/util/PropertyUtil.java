package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.MemoryDatabase;

/**
 * STAND-IN, not the platform: schema names from the stand-in's schema file and the global RPE
 * values, which are env values of the stand-in's database.
 */
public class PropertyUtil {

	/** The name behind a symbolic name such as type_Model; "" when the schema has none. */
	public static String getSchemaProperty(Context context, String symbolicName) {
		return MemoryDatabase.symbol(symbolicName);
	}

	/** The state name of a policy's symbolic state name (state_X gives X); "" when not there. */
	public static String getSchemaProperty(Context context, String adminType, String policyName, String stateSymbolicName) {
		String state = stateSymbolicName.replaceFirst("^state_", "");
		return "policy".equals(adminType) && MemoryDatabase.states(policyName).contains(state) ? state : "";
	}

	public static String getGlobalRPEValue(Context context, String name) {
		return context.getDatabase().getEnv(name);
	}

	public static void setGlobalRPEValue(Context context, String name, String value) {
		context.getDatabase().setEnv(name, value);
	}
}
