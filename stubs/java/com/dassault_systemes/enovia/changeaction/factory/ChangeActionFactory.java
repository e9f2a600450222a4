package com.dassault_systemes.enovia.changeaction.factory;

import com.matrixone.apps.domain.util.FrameworkException;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * STAND-IN, not the platform: the states of Change Actions on the stand-in's database.
 */
public class ChangeActionFactory {

	public static ChangeActionFactory CreateChangeActionFactory() {
		return new ChangeActionFactory();
	}

	/** The Change Actions of the list that are not in Complete. */
	public List<String> getIncompleteChangeIdsFromInputPhysicalIdList(Context context, List<String> changeIds) throws FrameworkException {
		List<String> incomplete = new ArrayList<>();
		for (String id : changeIds) {
			if (!"Complete".equals(context.getDatabase().item(id).current)) incomplete.add(id);
		}
		return incomplete;
	}
}
