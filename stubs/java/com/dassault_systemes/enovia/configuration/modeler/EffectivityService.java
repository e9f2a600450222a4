package com.dassault_systemes.enovia.configuration.modeler;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

/**
 * STAND-IN, not the platform: the configuration context of an object.
 */
public class EffectivityService {

	/** A Configuration Context connection points at the object. */
	public static boolean hasConfigurationContext(Context context, String physicalId, String contextType) throws FrameworkException {
		return new ConfigurationGovernanceCommon(physicalId).isConfigurable(context);
	}
}
