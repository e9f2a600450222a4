package com.dassault_systemes.enovia.configuration.modeler;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.db.MemoryDatabase;
import matrix.db.MemoryDatabase.Item;

/**
 * STAND-IN, not the platform: a Configuration Rule on the stand-in's database; its parents are
 * the from ends of its Configuration Rules connections.
 */
public class ConfigurationRule extends ConfigurationGovernanceCommon {

	public ConfigurationRule() {
	}

	public ConfigurationRule(String id) {
		super(id);
	}

	public boolean hasMoreThanOneParents(Context context) throws FrameworkException {
		return context.getDatabase().connections(getObjectId(context), schema("relationship_ConfigurationRules"), false).size() > 1;
	}

	/** A version listed on its Configuration Rules connections matches the where clause. */
	public boolean checkForAReferencedModelVersion(Context context, String where) throws FrameworkException {
		MemoryDatabase database = context.getDatabase();
		for (Item rel : database.connections(getObjectId(context), schema("relationship_ConfigurationRules"), false)) {
			for (String version : versions(rel)) {
				if (database.find(version) != null && database.matches(version, where)) return true;
			}
		}
		return false;
	}

	public void setState(Context context, String state) throws FrameworkException {
		context.getDatabase().setState(getObjectId(context), state);
	}
}
