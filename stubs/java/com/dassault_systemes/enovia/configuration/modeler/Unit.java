package com.dassault_systemes.enovia.configuration.modeler;

import com.matrixone.apps.domain.util.FrameworkException;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.MemoryDatabase;
import matrix.db.MemoryDatabase.Item;

/**
 * STAND-IN, not the platform: a Build (Unit) on the stand-in's database; its Model is the from
 * end of its Model Build connection.
 */
public class Unit extends ConfigurationGovernanceCommon {

	public Unit() {
	}

	public Unit(String id) {
		super(id);
	}

	public boolean isInitialized(Context context) throws FrameworkException {
		return !getInfo(context, "attribute[" + schema("attribute_PrecomputedFilterBinary") + "]").isEmpty();
	}

	public void initializePrecomputedFilterBinary(Context context) throws FrameworkException {
		updatePrecomputedFilterBinary(context);
	}

	/** Writes its Model's structure connections as its Precomputed Filter Binary. */
	public void updatePrecomputedFilterBinary(Context context) throws FrameworkException {
		MemoryDatabase database = context.getDatabase();
		List<String> rels = new ArrayList<>();
		for (Item modelBuild : database.connections(getObjectId(context), schema("relationship_ModelBuild"), false)) {
			rels.addAll(structureConnections(context, List.of(modelBuild.from), null));
		}
		database.setAttribute(getObjectId(context), schema("attribute_PrecomputedFilterBinary"), "MODEL:" + String.join(",", rels));
	}
}
