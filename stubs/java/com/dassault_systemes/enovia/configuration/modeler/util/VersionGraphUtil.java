package com.dassault_systemes.enovia.configuration.modeler.util;

import com.dassault_systemes.enovia.versioning.util.ENOVersioningSemanticRelationType;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.MemoryDatabase;

/**
 * STAND-IN, not the platform: the version graph, whose parent is the from end of an Evolution or
 * Derivative connection.
 */
public class VersionGraphUtil {

	/** The parent's physicalid, or "". */
	public static String getParentPID(Context context, String physicalId) {
		MemoryDatabase database = context.getDatabase();
		for (String type : List.of(ENOVersioningSemanticRelationType.EVOLUTION, ENOVersioningSemanticRelationType.DERIVATIVE)) {
			List<MemoryDatabase.Item> rels = database.connections(physicalId, type, false);
			if (!rels.isEmpty()) return rels.get(0).from;
		}
		return "";
	}

	/** The to ends of its connections of the types asked for. */
	public static List<String> getChildPIDList(Context context, String physicalId, List<String> relationshipTypes) {
		List<String> children = new ArrayList<>();
		for (String type : relationshipTypes) {
			context.getDatabase().connections(physicalId, type, true).forEach(rel -> children.add(rel.to));
		}
		return children;
	}
}
