package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.FrameworkException;

import java.util.Hashtable;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * STAND-IN, not the platform: a connection of the stand-in's database.
 */
public class DomainRelationship {
	private final String id;

	public DomainRelationship(String id) {
		this.id = id;
	}

	public static DomainRelationship newInstance(Context context, String id) {
		return new DomainRelationship(id);
	}

	public static DomainRelationship connect(Context context, DomainObject from, String relationship, DomainObject to)
			throws FrameworkException {
		return new DomainRelationship(context.getDatabase().connect(relationship, from.getObjectId(context), to.getObjectId(context)));
	}

	/** Each select with all its values, as a StringList. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Hashtable getRelationshipData(Context context, StringList selects) throws FrameworkException {
		Hashtable data = new Hashtable();
		for (String select : selects) {
			StringList values = new StringList();
			values.addAll(context.getDatabase().select(id, select));
			data.put(select, values);
		}
		return data;
	}
}
