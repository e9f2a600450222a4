package matrix.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN, not the platform: a session on the stand-in's in-memory database. A new Context
 * starts on an empty database with the schema loaded, and records the MQL error and notice texts
 * and the custom data that the programs leave on it.
 */
public class Context {

	/** The user's session: its language and time zone. */
	public static class Session {
		/**
		 * Always "en" in this stub, whatever the user; the platform gives the session's language.
		 */
		public String getLanguage() {
			return "en";
		}

		public String getTimezone() {
			return "UTC";
		}
	}

	private final MemoryDatabase database = new MemoryDatabase();
	private final Session session = new Session();
	private final List<String> errors = new ArrayList<>();
	private final List<String> notices = new ArrayList<>();
	private final Map<String, String> customData = new HashMap<>();

	public MemoryDatabase getDatabase() {
		return database;
	}

	public Session getSession() {
		return session;
	}

	public Locale getLocale() {
		return Locale.ENGLISH;
	}

	public void setCustomData(String name, String value) {
		customData.put(name, value);
	}

	public String getCustomData(String name) {
		return customData.get(name);
	}

	/** The texts of the MQL error commands run on this context. */
	public List<String> getErrors() {
		return errors;
	}

	/** The texts of the MQL notice commands run on this context. */
	public List<String> getNotices() {
		return notices;
	}
}
