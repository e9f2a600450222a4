package com.dassault_systemes.enovia.governance.modeler;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.MemoryDatabase;
import matrix.util.StringList;

/**
 * STAND-IN, not the platform: the governance helpers that the programs call, answered from the
 * stand-in's database and schema.
 */
public class GovernanceModelerCommon extends DomainObject {

	public GovernanceModelerCommon() {
	}

	public GovernanceModelerCommon(String id) {
		super(id);
	}

	protected GovernanceModelerCommon(BusinessObject object) {
		super(object);
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/** flag true: the states before that state; false: the states after it. */
	public static StringList getPolicyStates(Context context, String policySymbolicName, String stateSymbolicName, boolean flag) {
		List<String> states = MemoryDatabase.states(PropertyUtil.getSchemaProperty(context, policySymbolicName));
		int at = states.indexOf(stateSymbolicName.replaceFirst("^state_", ""));
		StringList result = new StringList();
		if (at >= 0) {
			result.addAll(flag ? states.subList(0, at) : states.subList(at + 1, states.size()));
		}
		return result;
	}

	public static boolean isKindOfRel(Context context, String relId, String relationship) throws FrameworkException {
		return relationship.equals(context.getDatabase().item(relId).type);
	}

	public static boolean isKindOfObject(Context context, String id, String type) throws FrameworkException {
		return MemoryDatabase.isKindOf(context.getDatabase().item(id).type, type);
	}

	public static boolean isKindOfType(Context context, String type, String parentType) {
		return MemoryDatabase.isKindOf(type, parentType);
	}

	/** The types below a type. */
	public static StringList getChildrenTypes(Context context, String type) {
		StringList types = new StringList();
		types.addAll(MemoryDatabase.childrenTypes(type));
		return types;
	}

	/** id -> (select -> first value) for each id. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map getBusDetails(Context context, List<String> ids, StringList selects, boolean fetchTo) throws FrameworkException {
		Map details = new HashMap();
		for (String id : ids) {
			details.put(id, new DomainObject(id).getInfo(context, selects));
		}
		return details;
	}

	/** It is the last of its revision chain. */
	public boolean isRevisionable(Context context) throws FrameworkException {
		MemoryDatabase database = context.getDatabase();
		List<MemoryDatabase.Item> chain = database.revisions(database.item(getObjectId(context)));
		return chain.get(chain.size() - 1).id.equals(getObjectId(context));
	}

	/** A Configuration Context connection points at it. */
	public boolean isConfigurable(Context context) throws FrameworkException {
		return hasRelatedObjects(context, PropertyUtil.getSchemaProperty(context, "relationship_ConfigurationContext"), false);
	}
}
