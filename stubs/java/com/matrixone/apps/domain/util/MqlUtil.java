package com.matrixone.apps.domain.util;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.MemoryDatabase;

/**
 * STAND-IN, not the platform: the few MQL commands the programs run, on the stand-in's database:
 * get env, set env global, unset env global, error, notice and print connection ... select ...
 * dump [separator]. Anything else throws.
 */
public class MqlUtil {

	public static String mqlCommand(Context context, String command, boolean history, String[] args) throws FrameworkException {
		return mqlCommand(context, command, args);
	}

	public static String mqlCommand(Context context, String command, String... args) throws FrameworkException {
		// $1.. are filled after the split, so an argument with spaces stays one word.
		List<String> words = new ArrayList<>();
		for (String word : command.trim().split("\\s+")) {
			words.add(word.matches("\\$\\d+") ? args[Integer.parseInt(word.substring(1)) - 1] : word);
		}
		MemoryDatabase database = context.getDatabase();
		String verb = String.join(" ", words.subList(0, Math.min(3, words.size())));
		// Only "get env NAME" is read here; "get env global NAME", which MQL accepts, falls
		// through and throws.
		if (verb.startsWith("get env") && words.size() == 3) {
			return database.getEnv(words.get(2));
		} else if (verb.equals("set env global") && words.size() == 5) {
			database.setEnv(words.get(3), words.get(4));
			return "";
		} else if (verb.equals("unset env global") && words.size() == 4) {
			database.unsetEnv(words.get(3));
			return "";
		} else if (words.get(0).equals("error") && words.size() == 2) {
			context.getErrors().add(words.get(1));
			return "";
		} else if (words.get(0).equals("notice") && words.size() == 2) {
			context.getNotices().add(words.get(1));
			return "";
		} else if (verb.startsWith("print connection") && words.size() > 4 && words.get(3).equals("select")) {
			int dump = words.indexOf("dump");
			List<String> values = new ArrayList<>();
			for (String select : words.subList(4, dump < 0 ? words.size() : dump)) {
				values.addAll(database.select(words.get(2), select));
			}
			String separator = dump >= 0 && dump + 1 < words.size() ? words.get(dump + 1) : ",";
			return String.join(separator, values);
		}
		throw new FrameworkException("MQL command not known to the stand-in: " + command);
	}
}
