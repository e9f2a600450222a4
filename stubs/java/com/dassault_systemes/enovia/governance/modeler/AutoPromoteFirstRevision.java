package com.dassault_systemes.enovia.governance.modeler;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.List;

import matrix.db.Context;
import matrix.db.MemoryDatabase;

/**
 * STAND-IN, not the platform: moves a first revision up to its type's target state; a Model or a
 * Model Version also moves the features it connects by Configuration Features out of their
 * first state.
 */
public class AutoPromoteFirstRevision {

	public enum ObjectType {
		MODEL("Active", true), MODEL_TYPE("InWork", false), PRODUCTS("ProductManagement", true),
		PRODUCT_CONFIGURATION("Active", false), CONFIGURATION_FEATURE("Active", false);

		private final String targetState;
		private final boolean withFeatures;

		ObjectType(String targetState, boolean withFeatures) {
			this.targetState = targetState;
			this.withFeatures = withFeatures;
		}
	}

	public static void promoteObjectToState(Context context, String id, ObjectType objectType) throws FrameworkException {
		MemoryDatabase database = context.getDatabase();
		MemoryDatabase.Item object = database.item(id);
		List<String> states = MemoryDatabase.states(object.policy);
		if (states.indexOf(object.current) < states.indexOf(objectType.targetState)) {
			object.current = objectType.targetState;
		}
		if (objectType.withFeatures) {
			String features = PropertyUtil.getSchemaProperty(context, "relationship_ConfigurationFeatures");
			for (MemoryDatabase.Item rel : database.connections(id, features, true)) {
				MemoryDatabase.Item feature = database.item(rel.to);
				List<String> featureStates = MemoryDatabase.states(feature.policy);
				if (featureStates.size() > 1 && featureStates.get(0).equals(feature.current)) {
					feature.current = featureStates.get(1);
				}
			}
		}
	}
}
