package matrix.db;

import com.matrixone.apps.domain.util.FrameworkException;

/**
 * STAND-IN, not the platform: the values of a select on one connection.
 */
public class RelationshipWithSelect extends BusinessObjectWithSelect {

	public RelationshipWithSelect(Context context, String id, Iterable<String> selects) throws FrameworkException {
		super(context, id, selects);
	}
}
