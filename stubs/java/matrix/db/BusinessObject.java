package matrix.db;

import com.matrixone.apps.domain.util.FrameworkException;

/**
 * STAND-IN, not the platform: a business object named by its id, or by type, name, revision and
 * vault until it is looked up in the stand-in's database.
 */
public class BusinessObject {
	protected String objectId;
	private String type, name, revision, vault;

	public BusinessObject() {
	}

	public BusinessObject(String id) {
		objectId = id;
	}

	public BusinessObject(String type, String name, String revision, String vault) {
		this.type = type;
		this.name = name;
		this.revision = revision;
		this.vault = vault;
	}

	public BusinessObject(BusinessObject other) {
		this.objectId = other.objectId;
		this.type = other.type;
		this.name = other.name;
		this.revision = other.revision;
		this.vault = other.vault;
	}

	public String getObjectId(Context context) throws FrameworkException {
		if (objectId == null && type != null) {
			MemoryDatabase.Item item = context.getDatabase().findObject(type, name, revision, vault);
			if (item == null) {
				throw new FrameworkException("Business object '" + type + "' '" + name + "' '" + revision + "' not found");
			}
			objectId = item.id;
		}
		return objectId;
	}
}
