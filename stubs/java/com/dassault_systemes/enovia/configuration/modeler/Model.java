package com.dassault_systemes.enovia.configuration.modeler;

import com.dassault_systemes.enovia.configuration.modeler.Enum.FrozenFCBType;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import matrix.db.Context;
import matrix.db.MemoryDatabase;
import matrix.db.MemoryDatabase.Item;
import matrix.util.StringList;

/**
 * STAND-IN, not the platform: a Model on the stand-in's database, with its rules, Variant
 * Parameters, candidate items, Frozen FCB and the effectivity its versions leave on connections.
 */
public class Model extends ConfigurationGovernanceCommon {

	public Model() {
	}

	public Model(String id) {
		super(id);
	}

	/** Its rules kept by the compiled binary and matching the where clause, as rows. */
	public MapList getCfgRules(Context context, StringList excludeTypes, StringList excludeRelationships,
			String compiledBinary, String where, String compiledRuleXml) throws FrameworkException {
		return related(context, schema("relationship_ConfigurationRules"), compiledBinary, where);
	}

	/** The Variant Parameters of its structure kept by the compiled binary, as rows. */
	public MapList getVariantParameters(Context context, StringList objectSelects, StringList relationshipSelects,
			String where, String relationshipWhere, String compiledBinary) throws FrameworkException {
		return structure(context, List.of(getObjectId(context)), compiledBinary,
				"type == \"" + schema("type_VariantParameter") + "\"");
	}

	/** Takes the version out of every connection's effectivity. */
	public void cleanupEffExprOnConnections(Context context, String productId) throws FrameworkException {
		MemoryDatabase database = context.getDatabase();
		removeVersion(database.connections(), database.item(productId).id);
	}

	/** Takes all its versions out of every connection's effectivity. */
	public void checkAndRemoveEffUsage(Context context) throws FrameworkException {
		MemoryDatabase database = context.getDatabase();
		for (String relationship : List.of(schema("relationship_Products"), schema("relationship_MainProduct"))) {
			for (Item rel : database.connections(getObjectId(context), relationship, true)) {
				removeVersion(database.connections(), rel.to);
			}
		}
	}

	public boolean hasRelatedCandidateItems(Context context) throws FrameworkException {
		return hasRelatedObjects(context, schema("relationship_CandidateItem"), true);
	}

	/** Adds or removes the type's value in the model's Frozen FCB list. */
	public void updateFrozenFCB(Context context, String modelId, FrozenFCBType type, boolean add) throws FrameworkException {
		MemoryDatabase database = context.getDatabase();
		String attribute = schema("attribute_FrozenFCB");
		List<String> values = new ArrayList<>(Arrays.asList(database.item(modelId).attribute(attribute).split(",")));
		values.removeIf(v -> v.isEmpty() || v.equals(type.getValue()));
		if (add) values.add(type.getValue());
		database.setAttribute(modelId, attribute, String.join(",", values));
	}
}
