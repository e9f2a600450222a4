package com.dassault_systemes.enovia.configuration.modeler;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

/**
 * STAND-IN, not the platform: a Model Type on the stand-in's database.
 */
public class ModelType extends ConfigurationGovernanceCommon {

	public ModelType() {
	}

	public ModelType(String id) {
		super(id);
	}

	public void moveToInWork(Context context) throws FrameworkException {
		context.getDatabase().setState(getObjectId(context), "InWork");
	}
}
