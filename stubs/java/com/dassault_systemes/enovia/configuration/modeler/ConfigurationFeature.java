package com.dassault_systemes.enovia.configuration.modeler;

import com.matrixone.apps.domain.util.FrameworkException;

import java.util.List;

import matrix.db.Context;
import matrix.db.MemoryDatabase;
import matrix.db.MemoryDatabase.Item;

/**
 * STAND-IN, not the platform: a Configuration Feature on the stand-in's database.
 */
public class ConfigurationFeature extends ConfigurationGovernanceCommon {

	public ConfigurationFeature() {
	}

	/** A Configuration Features connection points at it. */
	public boolean checkIfParentExist(Context context) throws FrameworkException {
		return hasRelatedObjects(context, schema("relationship_ConfigurationFeatures"), false);
	}

	/** True when the feature's connection from its Model lists versions and not the product. */
	public boolean checkProductEffectivityForAllocation(Context context, String relId, String productId, String featureId,
			String featureType) throws FrameworkException {
		MemoryDatabase database = context.getDatabase();
		String productPid = database.item(productId).id;
		for (Item rel : database.connections(featureId, schema("relationship_ConfigurationFeatures"), false)) {
			List<String> versions = versions(rel);
			if (MemoryDatabase.isKindOf(database.item(rel.from).type, schema("type_Model")) && !versions.isEmpty()
					&& !versions.contains(productPid)) {
				return true;
			}
		}
		return false;
	}

	/** Writes the text as the connection's Effectivity Expression. */
	public void setRelExpression(Context context, String relId, String expression) throws FrameworkException {
		context.getDatabase().setAttribute(relId, schema("attribute_EffectivityExpression"), expression);
	}
}
