package matrix.db;

import com.matrixone.apps.domain.util.FrameworkException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * STAND-IN, not the platform: the small in-memory database of the platform stand-in. It holds
 * business objects, connections and env values, the schema read from schema.txt, the select
 * walker and the where clauses. Every answer of the stand-in is computed from it.
 */
public class MemoryDatabase {

	/** A business object or a connection; id is also its physicalid. */
	public static final class Item {
		public final String id;
		public final boolean connection;
		public String type, name = "", revision = "", vault = "", policy = "", current = "";
		public String from = "", to = "";
		public final Map<String, String> attributes = new LinkedHashMap<>();

		Item(String id, boolean connection, String type) {
			this.id = id;
			this.connection = connection;
			this.type = type;
		}

		public String attribute(String name) {
			return attributes.getOrDefault(name, "");
		}
	}

	private static final Map<String, String> SYMBOLS = new HashMap<>();
	private static final Map<String, String> TYPE_PARENTS = new HashMap<>();
	private static final Map<String, String> ATTRIBUTE_TYPES = new HashMap<>();
	private static final Map<String, List<String>> POLICIES = new HashMap<>();

	static {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				MemoryDatabase.class.getResourceAsStream("/schema.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				if (line.isBlank() || line.startsWith("#")) continue;
				String[] f = line.split("\\|", -1);
				SYMBOLS.put(f[1], f[2]);
				if ("type".equals(f[0]) && !f[3].isEmpty()) TYPE_PARENTS.put(f[2], f[3]);
				if ("attribute".equals(f[0])) ATTRIBUTE_TYPES.put(f[2], f[3]);
				if ("policy".equals(f[0])) POLICIES.put(f[2], Arrays.asList(f[3].split(",")));
			}
		} catch (Exception e) {
			throw new IllegalStateException("schema.txt cannot be read", e);
		}
	}

	private final Map<String, Item> items = new LinkedHashMap<>();
	private final Map<String, String> env = new HashMap<>();
	private final Map<String, String> attributeTypes = new HashMap<>(ATTRIBUTE_TYPES);
	private long nextId = 0x1000;

	// ---------------------------------------------------------------- host set-up

	/** Creates an object in the first state of its policy and gives its id. */
	public String createObject(String type, String name, String revision, String policy) {
		Item item = add(false, type);
		item.name = name;
		item.revision = revision;
		item.vault = "vplm";
		item.policy = policy;
		item.current = states(policy).isEmpty() ? "" : states(policy).get(0);
		return item.id;
	}

	/** Makes the next revision of an object, in the first state of its policy. */
	public String revise(String id, String revision) throws FrameworkException {
		Item old = item(id);
		return createObject(old.type, old.name, revision, old.policy);
	}

	/** Connects two ends; the to end may be an object or another connection. */
	public String connect(String relType, String fromId, String toId) throws FrameworkException {
		item(fromId);
		item(toId);
		Item rel = add(true, relType);
		rel.from = fromId;
		rel.to = toId;
		return rel.id;
	}

	public void setAttribute(String id, String name, String value) throws FrameworkException {
		item(id).attributes.put(name, value);
	}

	public void setState(String id, String state) throws FrameworkException {
		item(id).current = state;
	}

	/** Declares the type of an attribute that the schema file doesn't list (default String). */
	public void declareAttribute(String name, String type) {
		attributeTypes.put(name, type);
	}

	public void setEnv(String name, String value) {
		env.put(name, value);
	}

	public void unsetEnv(String name) {
		env.remove(name);
	}

	/** Unset reads as "". */
	public String getEnv(String name) {
		return env.getOrDefault(name, "");
	}

	/** A setting is an env value that reads "true"; unset gives the default. */
	public boolean setting(String name, boolean defaultValue) {
		String value = getEnv(name);
		return value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
	}

	private Item add(boolean connection, String type) {
		Item item = new Item(String.format("%032X", nextId++), connection, type);
		items.put(item.id, item);
		return item;
	}

	// ---------------------------------------------------------------- reading

	public Item find(String id) {
		return id == null ? null : items.get(id);
	}

	public Item item(String id) throws FrameworkException {
		Item item = find(id);
		if (item == null) throw new FrameworkException("No business object or connection with id '" + id + "'");
		return item;
	}

	public Item findObject(String type, String name, String revision, String vault) {
		return items.values().stream().filter(i -> !i.connection && i.type.equals(type) && i.name.equals(name)
				&& i.revision.equals(revision) && i.vault.equals(vault)).findFirst().orElse(null);
	}

	/** The revisions of an object's chain (same type and name), in creation order. */
	public List<Item> revisions(Item object) {
		return items.values().stream().filter(i -> !i.connection && i.type.equals(object.type)
				&& i.name.equals(object.name)).collect(Collectors.toList());
	}

	/**
	 * Connections of a relationship type (null: any) at an end: fromSide true where the item is
	 * the from end, false where it is the to end, null for either.
	 */
	public List<Item> connections(String id, String relType, Boolean fromSide) {
		return items.values().stream().filter(i -> i.connection && (relType == null || i.type.equals(relType))
				&& (fromSide == null ? i.from.equals(id) || i.to.equals(id) : id.equals(fromSide ? i.from : i.to)))
				.collect(Collectors.toList());
	}

	public List<Item> connections() {
		return items.values().stream().filter(i -> i.connection).collect(Collectors.toList());
	}

	/** The other end of a connection, seen from id. */
	public Item otherEnd(Item rel, String id) {
		return find(rel.from.equals(id) ? rel.to : rel.from);
	}

	// ---------------------------------------------------------------- schema

	public static String symbol(String symbolicName) {
		return SYMBOLS.getOrDefault(symbolicName, "");
	}

	public static List<String> states(String policy) {
		return POLICIES.getOrDefault(policy, List.of());
	}

	public static boolean isKindOf(String type, String parent) {
		for (String t = type; t != null; t = TYPE_PARENTS.get(t)) {
			if (t.equals(parent)) return true;
		}
		return false;
	}

	/** The types below a type, at any depth. */
	public static List<String> childrenTypes(String type) {
		return TYPE_PARENTS.keySet().stream().filter(t -> !t.equals(type) && isKindOf(t, type)).sorted()
				.collect(Collectors.toList());
	}

	public String attributeType(String name) {
		return attributeTypes.getOrDefault(name, "String");
	}

	// ---------------------------------------------------------------- selects

	/** Splits a select on dots outside brackets. */
	static List<String> steps(String select) {
		List<String> steps = new ArrayList<>();
		int depth = 0, start = 0;
		for (int i = 0; i < select.length(); i++) {
			char c = select.charAt(i);
			if (c == '[') depth++;
			else if (c == ']') depth--;
			else if (c == '.' && depth == 0) {
				steps.add(select.substring(start, i));
				start = i + 1;
			}
		}
		steps.add(select.substring(start));
		return steps;
	}

	/** Walks a select from an object or a connection; the values come in walk order. */
	public List<String> select(String id, String select) throws FrameworkException {
		List<Item> current = List.of(item(id));
		List<String> steps = steps(select);
		for (int s = 0; s < steps.size(); s++) {
			String step = steps.get(s);
			int bracket = step.indexOf('[');
			String name = bracket < 0 ? step : step.substring(0, bracket);
			String arg = bracket < 0 ? null : step.substring(bracket + 1, step.length() - 1);
			if ("attribute".equals(name)) {
				boolean typeOf = s + 1 < steps.size() && "type".equals(steps.get(s + 1));
				return current.stream().map(i -> typeOf ? attributeType(arg) : i.attribute(arg)).collect(Collectors.toList());
			}
			if (s == steps.size() - 1 && arg == null && !isNavigation(name)) {
				List<String> values = new ArrayList<>();
				for (Item i : current) values.add(field(i, name));
				return values;
			}
			List<Item> next = new ArrayList<>();
			for (Item i : current) next.addAll(navigate(i, name, arg));
			current = next;
		}
		return current.stream().map(i -> i.id).collect(Collectors.toList());
	}

	private static boolean isNavigation(String name) {
		return List.of("to", "from", "torel", "tomid", "relationship").contains(name);
	}

	private static String field(Item i, String name) throws FrameworkException {
		switch (name) {
		case "id":
		case "physicalid":
			// Here id and physicalid give the same string, while on the platform an object's id
			// and its physicalid are distinct values.
			return i.id;
		case "type":
			return i.type;
		case "name":
			return i.name;
		case "revision":
			return i.revision;
		case "vault":
			return i.vault;
		case "policy":
			return i.policy;
		case "current":
			return i.current;
		default:
			// Only these basic names are known to this stub, and any other throws; the platform
			// has many more basic selects, such as owner, description, originated and modified.
			throw new FrameworkException("Unknown select '" + name + "'");
		}
	}

	private List<Item> navigate(Item i, String name, String relType) throws FrameworkException {
		List<Item> next = new ArrayList<>();
		if (i.connection) {
			switch (name) {
			case "from":
				next.add(item(i.from));
				break;
			case "to":
				next.add(item(i.to));
				break;
			case "torel":
				if (item(i.to).connection) next.add(item(i.to));
				break;
			case "tomid":
				next.addAll(connections(i.id, relType, false));
				break;
			default:
				// On a connection this stub follows only from, to, torel and tomid; the platform
				// also has selects such as fromrel and frommid.
				throw new FrameworkException("Unknown select '" + name + "' on a connection");
			}
		} else {
			if ("to".equals(name)) next.addAll(connections(i.id, relType, false));
			else if ("from".equals(name)) next.addAll(connections(i.id, relType, true));
			else if ("relationship".equals(name)) next.addAll(connections(i.id, relType, null));
			else throw new FrameworkException("Unknown select '" + name + "' on a business object");
		}
		return next;
	}

	/** The first value of a select, or "" where there is none. */
	public String first(String id, String select) throws FrameworkException {
		List<String> values = select(id, select);
		return values.isEmpty() ? "" : values.get(0);
	}

	// ---------------------------------------------------------------- where clauses

	/** sel == value / sel != value, in optional parentheses, joined by && and ||. */
	public boolean matches(String id, String where) throws FrameworkException {
		if (where == null || where.isBlank()) return true;
		List<String> tokens = tokens(where);
		int[] pos = { 0 };
		boolean result = or(id, tokens, pos);
		if (pos[0] != tokens.size()) throw new FrameworkException("Bad where clause: " + where);
		return result;
	}

	private boolean or(String id, List<String> t, int[] pos) throws FrameworkException {
		boolean result = and(id, t, pos);
		while (pos[0] < t.size() && "||".equals(t.get(pos[0]))) {
			pos[0]++;
			result |= and(id, t, pos);
		}
		return result;
	}

	private boolean and(String id, List<String> t, int[] pos) throws FrameworkException {
		boolean result = term(id, t, pos);
		while (pos[0] < t.size() && "&&".equals(t.get(pos[0]))) {
			pos[0]++;
			result &= term(id, t, pos);
		}
		return result;
	}

	private boolean term(String id, List<String> t, int[] pos) throws FrameworkException {
		if (pos[0] < t.size() && "(".equals(t.get(pos[0]))) {
			pos[0]++;
			boolean result = or(id, t, pos);
			if (pos[0] >= t.size() || !")".equals(t.get(pos[0]++))) throw new FrameworkException("Missing ) in where clause");
			return result;
		}
		if (pos[0] + 3 > t.size()) throw new FrameworkException("Bad where clause near " + t.subList(pos[0], t.size()));
		String select = t.get(pos[0]), op = t.get(pos[0] + 1), value = t.get(pos[0] + 2);
		pos[0] += 3;
		if (value.startsWith("\"")) value = value.substring(1, value.length() - 1);
		boolean equal = select(id, select).contains(value);
		if ("==".equals(op)) return equal;
		if ("!=".equals(op)) return !equal;
		// Only == and != are compared in this stub; MQL where clauses also take other operators,
		// such as <, > and match, which are rejected here.
		throw new FrameworkException("Unknown operator " + op);
	}

	private static List<String> tokens(String where) {
		List<String> tokens = new ArrayList<>();
		int i = 0;
		while (i < where.length()) {
			char c = where.charAt(i);
			String two = where.substring(i, Math.min(i + 2, where.length()));
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '(' || c == ')') {
				tokens.add(String.valueOf(c));
				i++;
			} else if (List.of("&&", "||", "==", "!=").contains(two)) {
				tokens.add(two);
				i += 2;
			} else if (c == '"') {
				int end = where.indexOf('"', i + 1);
				tokens.add(where.substring(i, end + 1));
				i = end + 1;
			} else {
				int start = i, depth = 0;
				while (i < where.length()) {
					char d = where.charAt(i);
					if (d == '[') depth++;
					else if (d == ']') depth--;
					else if (depth == 0 && (Character.isWhitespace(d) || "()=!&|".indexOf(d) >= 0)) break;
					i++;
				}
				tokens.add(where.substring(start, i));
			}
		}
		return tokens;
	}
}
