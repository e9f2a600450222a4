package com.dassault_systemes.vplm.config.services.pno;

import java.util.List;

import matrix.db.Context;

/**
 * STAND-IN, not the platform: whether an algorithm must run; the delete checks run unless the
 * env setting CFG_DELETE_CHECKS is false.
 */
public class ConfigPandOService {

	public enum AlgoName {
		DELETE_CHECKS
	}

	public static boolean mustExecuteAlgorithm(Context context, AlgoName algorithm, List<String> objectIds, List<String> options) {
		return context.getDatabase().setting("CFG_DELETE_CHECKS", true);
	}
}
