package com.dassault_systemes.enovia.configuration.modeler.util;

import matrix.db.Context;

/**
 * STAND-IN, not the platform: the unit filtering setting (env CFG_UNIT_FILTERING_ACTIVATED, off
 * unless true).
 */
public class ConfigurationService {

	public static boolean isUnitFilteringActivated(Context context) {
		return context.getDatabase().setting("CFG_UNIT_FILTERING_ACTIVATED", false);
	}
}
