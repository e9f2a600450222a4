package matrix.db;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.util.StringList;

/**
 * STAND-IN, not the platform: connection selects on the stand-in's database.
 */
public class Relationship {

	public static RelationshipWithSelectList getSelectRelationshipData(Context context, String[] ids, StringList selects)
			throws FrameworkException {
		RelationshipWithSelectList list = new RelationshipWithSelectList();
		for (String id : ids) {
			list.add(new RelationshipWithSelect(context, context.getDatabase().item(id).id, selects));
		}
		return list;
	}
}
