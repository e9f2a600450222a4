package matrix.util;

import java.util.ArrayList;

/**
 * STAND-IN, not the platform: a list of strings.
 */
public class StringList extends ArrayList<String> {

	public StringList() {
	}

	public StringList(int capacity) {
		super(capacity);
	}

	/** A list that holds one string. */
	public StringList(String value) {
		add(value);
	}

	public void addElement(String value) {
		add(value);
	}
}
