package jpo.CfgDictionaryMdl;

import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import matrix.db.Context;
import matrix.db.MemoryDatabase;

/**
 * Builds test data on a fresh stand-in database for each test.
 */
abstract class StandInTestBase {
	/**
	 * Instance fields, so under JUnit's default per-method lifecycle each test gets its own
	 * context and database.
	 */
	final Context context = new Context();
	final MemoryDatabase db = context.getDatabase();

	String create(String type, String name, String policy) {
		// Every object made here is revision A.
		return db.createObject(type, name, "A", policy);
	}

	String connect(String relationship, String from, String to) throws Exception {
		return db.connect(relationship, from, to);
	}

	/** A new revision of the parent, connected as its child in the version graph. */
	String child(String parent, String relationship) throws Exception {
		// The revision must exist before it can be connected from its parent.
		String child = db.revise(parent, relationship);
		connect(relationship, parent, child);
		return child;
	}

	String attribute(String id, String name) throws Exception {
		return db.item(id).attribute(name);
	}

	String state(String id) throws Exception {
		return db.item(id).current;
	}

	String message(String key) {
		// Keys are given without the CfgDictionaryMdl. prefix; the English text is read.
		return EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdl", "CfgDictionaryMdl." + key, "en");
	}

	static String[] args(String... values) {
		return values;
	}
}
