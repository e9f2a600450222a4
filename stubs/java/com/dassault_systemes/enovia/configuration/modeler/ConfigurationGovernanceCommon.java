package com.dassault_systemes.enovia.configuration.modeler;

import com.dassault_systemes.enovia.governance.modeler.GovernanceModelerCommon;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.eMatrixDateFormat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.MemoryDatabase;
import matrix.db.MemoryDatabase.Item;
import matrix.util.StringList;

/**
 * STAND-IN, not the platform: the configuration modeler's common members, answered from the
 * stand-in's database. A connection's Effectivity Expression lists the physicalids of the Model
 * Versions it is effective for; a compiled filter binary is "VERSION:&lt;physicalid&gt;" (keeps
 * what is effective for that version) or "DATE:&lt;epoch millis&gt;" (drops connections whose Start
 * Effectivity is later).
 */
public class ConfigurationGovernanceCommon extends GovernanceModelerCommon {

	public ConfigurationGovernanceCommon() {
	}

	public ConfigurationGovernanceCommon(String id) {
		super(id);
	}

	protected ConfigurationGovernanceCommon(BusinessObject object) {
		super(object);
	}

	protected static String schema(String symbolicName) {
		return MemoryDatabase.symbol(symbolicName);
	}

	/** A Configuration Rule of any kind is connected to it. */
	public boolean isUsedInCfgRule(Context context) throws FrameworkException {
		return connectedKinds(context).stream().anyMatch(t -> MemoryDatabase.isKindOf(t, schema("type_ConfigurationRule")));
	}

	/**
	 * 1 a Boolean Compatibility Rule, 2 a Marketing Preference, 3 a Rule Extension is connected, 4
	 * a configuration selects one of its connections, else 0.
	 */
	public int checkConnectedRulesAndPC(Context context) throws FrameworkException {
		List<String> kinds = connectedKinds(context);
		String[] rules = { "type_BooleanCompatibilityRule", "type_MarketingPreference", "type_RuleExtension" };
		for (int i = 0; i < rules.length; i++) {
			String rule = schema(rules[i]);
			if (kinds.stream().anyMatch(t -> MemoryDatabase.isKindOf(t, rule))) return i + 1;
		}
		MemoryDatabase database = context.getDatabase();
		for (Item rel : database.connections(getObjectId(context), null, null)) {
			if (!database.connections(rel.id, schema("relationship_SelectedOptions"), false).isEmpty()) return 4;
		}
		return 0;
	}

	private List<String> connectedKinds(Context context) throws FrameworkException {
		String id = getObjectId(context);
		MemoryDatabase database = context.getDatabase();
		List<String> kinds = new ArrayList<>();
		for (Item rel : database.connections(id, null, null)) {
			Item other = database.otherEnd(rel, id);
			if (other != null) kinds.add(other.type);
		}
		return kinds;
	}

	/** Its current state is Frozen or a later state of its policy. */
	public static boolean isFrozenState(Context context, String id) throws FrameworkException {
		Item object = context.getDatabase().item(id);
		List<String> states = MemoryDatabase.states(object.policy);
		return states.contains("Frozen") && states.indexOf(object.current) >= states.indexOf("Frozen");
	}

	/** Compiles a filter expression of Product.buildXMLFilterExpression to its version. */
	public String getFilterCompiledBinary(Context context, String filterExpression, String modelPid, StringList expand)
			throws FrameworkException {
		Matcher matcher = Pattern.compile("version=\"([^\"]*)\"").matcher(filterExpression);
		if (!matcher.find()) throw new FrameworkException("Filter expression names no version: " + filterExpression);
		return "VERSION:" + matcher.group(1);
	}

	/** The id of the object of kind Products connected to this one, or "". */
	public String getContextObjectId(Context context) throws FrameworkException {
		String id = getObjectId(context);
		MemoryDatabase database = context.getDatabase();
		for (Item rel : database.connections(id, null, null)) {
			Item other = database.otherEnd(rel, id);
			if (other != null && !other.connection && MemoryDatabase.isKindOf(other.type, schema("type_Products"))) {
				return other.id;
			}
		}
		return "";
	}

	/** A Derivative child in the version graph. */
	public boolean hasDerivative(Context context) throws FrameworkException {
		return hasRelatedObjects(context, schema("relationship_Derivative"), true);
	}

	// ---------------------------------------------------------------- model effectivity

	protected static List<String> versions(Item rel) {
		return Arrays.stream(rel.attribute(schema("attribute_EffectivityExpression")).split(","))
				.map(String::trim).filter(v -> !v.isEmpty()).collect(Collectors.toList());
	}

	protected static void writeVersions(Item rel, List<String> versions) {
		rel.attributes.put(schema("attribute_EffectivityExpression"), String.join(",", versions));
	}

	/** Takes a version out of the Effectivity Expression of each connection. */
	protected static void removeVersion(Collection<Item> rels, String versionPid) {
		for (Item rel : rels) {
			List<String> versions = versions(rel);
			if (versions.remove(versionPid)) writeVersions(rel, versions);
		}
	}

	/** Whether a connection passes a compiled filter binary; an empty binary passes all. */
	protected static boolean isEffective(Item rel, String binary) throws FrameworkException {
		if (binary == null || binary.isEmpty()) return true;
		if (binary.startsWith("VERSION:")) return versions(rel).contains(binary.substring(8));
		if (binary.startsWith("DATE:")) {
			String start = rel.attribute(schema("attribute_StartEffectivity"));
			try {
				return start.isEmpty() || eMatrixDateFormat.getInputDateFormat().parse(start).getTime() <= Long.parseLong(binary.substring(5));
			} catch (Exception e) {
				throw new FrameworkException(e);
			}
		}
		throw new FrameworkException("Filter binary not understood: " + binary);
	}

	/**
	 * The connections reached from the roots through Configuration Features, Configuration
	 * Options and Varies By that pass the binary, with their to end matching the where clause, as
	 * rows; what lies below a connection the binary drops is dropped with it.
	 */
	@SuppressWarnings("unchecked")
	protected static MapList structure(Context context, List<String> roots, String binary, String where)
			throws FrameworkException {
		MemoryDatabase database = context.getDatabase();
		List<String> followed = List.of(schema("relationship_ConfigurationFeatures"), schema("relationship_ConfigurationOptions"),
				schema("relationship_VariesBy"));
		MapList rows = new MapList();
		Set<String> seen = new HashSet<>(roots);
		Deque<String> toVisit = new ArrayDeque<>(roots);
		while (!toVisit.isEmpty()) {
			for (Item rel : database.connections(toVisit.poll(), null, true)) {
				if (!followed.contains(rel.type) || !isEffective(rel, binary)) continue;
				Item object = database.item(rel.to);
				if (database.matches(object.id, where)) rows.add(row(object, rel));
				if (seen.add(object.id)) toVisit.add(object.id);
			}
		}
		return rows;
	}

	/** The physicalids of the structure connections reached from the roots that pass the binary. */
	protected static List<String> structureConnections(Context context, List<String> roots, String binary) throws FrameworkException {
		List<String> rels = new ArrayList<>();
		for (Object row : structure(context, roots, binary, null)) {
			rels.add((String) ((Map<?, ?>) row).get("physicalid[connection]"));
		}
		return rels;
	}

	/** A result row: id, type, name, physicalid of the object and physicalid[connection]. */
	protected static Hashtable<String, String> row(Item object, Item rel) {
		Hashtable<String, String> row = new Hashtable<>();
		row.put("id", object.id);
		row.put("physicalid", object.id);
		row.put("type", object.type);
		row.put("name", object.name);
		if (rel != null) row.put("physicalid[connection]", rel.id);
		return row;
	}

	/**
	 * The objects at the to end of this object's connections of a type that pass the binary,
	 * matching the where clause, as rows.
	 */
	@SuppressWarnings("unchecked")
	protected MapList related(Context context, String relationship, String binary, String where) throws FrameworkException {
		MemoryDatabase database = context.getDatabase();
		MapList rows = new MapList();
		for (Item rel : database.connections(getObjectId(context), relationship, true)) {
			if (isEffective(rel, binary) && database.matches(rel.to, where)) rows.add(row(database.item(rel.to), rel));
		}
		return rows;
	}
}
