package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MemoryDatabase;
import matrix.util.StringList;

/**
 * STAND-IN, not the platform: a business object read through the stand-in's select walker.
 */
public class DomainObject extends BusinessObject {
	public static final String SELECT_ID = "id";
	public static final String SELECT_TYPE = "type";
	public static final String SELECT_NAME = "name";
	public static final String SELECT_CURRENT = "current";
	public static final String SELECT_POLICY = "policy";

	public DomainObject() {
	}

	public DomainObject(String id) {
		super(id);
	}

	public DomainObject(BusinessObject object) {
		super(object);
	}

	public static DomainObject newInstance(Context context, String id) {
		return new DomainObject(id);
	}

	public void setId(String id) {
		objectId = id;
	}

	/** The first value of the select, or "" where there is none. */
	public String getInfo(Context context, String select) throws FrameworkException {
		return context.getDatabase().first(getObjectId(context), select);
	}

	/** Each select with its first value. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map getInfo(Context context, StringList selects) throws FrameworkException {
		Map map = new Hashtable();
		for (String select : selects) {
			map.put(select, getInfo(context, select));
		}
		return map;
	}

	public BusinessObjectWithSelect select(Context context, StringList selects) throws FrameworkException {
		return new BusinessObjectWithSelect(context, getObjectId(context), selects);
	}

	public boolean isKindOf(Context context, String type) throws FrameworkException {
		return MemoryDatabase.isKindOf(getInfo(context, SELECT_TYPE), type);
	}

	public boolean exists(Context context) throws FrameworkException {
		return context.getDatabase().find(getObjectId(context)) != null;
	}

	/** A connection of that type where this object is the from end (isFrom) or the to end. */
	public boolean hasRelatedObjects(Context context, String relationship, boolean isFrom) throws FrameworkException {
		return !context.getDatabase().connections(getObjectId(context), relationship, isFrom).isEmpty();
	}

	/** One row per revision of this object's chain. */
	@SuppressWarnings("unchecked")
	public MapList getRevisionsInfo(Context context, StringList selects, StringList relationshipSelects) throws FrameworkException {
		MapList rows = new MapList();
		MemoryDatabase database = context.getDatabase();
		for (MemoryDatabase.Item revision : database.revisions(database.item(getObjectId(context)))) {
			rows.add(new DomainObject(revision.id).getInfo(context, selects));
		}
		return rows;
	}
}
