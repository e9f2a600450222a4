package com.dassault_systemes.enovia.governance.modeler;

import matrix.db.Context;

/**
 * STAND-IN, not the platform: settings and env values of the stand-in's database
 * (CFG_COMPOSITION_MATRIX_ENABLED, CFG_PREVENT_OBSOLETE_RULE_PROPAGATION; both off unless set to
 * true).
 */
public class GovernanceModelerServices {

	public static boolean isCompositionMatrixEnabled(Context context) {
		return context.getDatabase().setting("CFG_COMPOSITION_MATRIX_ENABLED", false);
	}

	public static boolean isPreventObsoleteRulePropagationEnabled(Context context) {
		return context.getDatabase().setting("CFG_PREVENT_OBSOLETE_RULE_PROPAGATION", false);
	}

	public static String getEnvValue(Context context, String name) {
		return context.getDatabase().getEnv(name);
	}
}
