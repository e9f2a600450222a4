package matrix.db;

import com.matrixone.apps.domain.util.FrameworkException;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.StringList;

/**
 * STAND-IN, not the platform: the values of a select on one business object.
 */
public class BusinessObjectWithSelect {
	private final Map<String, StringList> data = new LinkedHashMap<>();

	public BusinessObjectWithSelect(Context context, String id, Iterable<String> selects) throws FrameworkException {
		for (String select : selects) {
			StringList values = new StringList();
			values.addAll(context.getDatabase().select(id, select));
			data.put(select, values);
		}
	}

	/** The first value, or "" where there is none. */
	public String getSelectData(String select) {
		StringList values = data.get(select);
		return values == null || values.isEmpty() ? "" : values.get(0);
	}

	/** All values, or null where there is none. */
	public StringList getSelectDataList(String select) {
		StringList values = data.get(select);
		return values == null || values.isEmpty() ? null : values;
	}
}
