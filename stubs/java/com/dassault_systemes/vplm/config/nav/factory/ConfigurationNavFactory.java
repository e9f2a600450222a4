package com.dassault_systemes.vplm.config.nav.factory;

import com.dassault_systemes.vplm.config.nav.interfaces.services.IConfigDictionaryAnalysisServices;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.LinkedHashSet;
import java.util.Set;

import matrix.db.Context;

/**
 * STAND-IN, not the platform: gives the change analysis services, which answer the Change
 * Actions with a Change Affected Item connection to the model or to the object.
 */
public class ConfigurationNavFactory {

	public IConfigDictionaryAnalysisServices getIConfigDictionaryAnalysisServices() {
		return new IConfigDictionaryAnalysisServices() {
			public Set<String> getChangesIncludingExplicitlyModelVersion(Context context, String modelPid, String productPid) {
				return changes(context, modelPid, productPid);
			}

			public Set<String> getChangesIncludingExplicitlyManufPlan(Context context, String modelPid, String planPid) {
				return changes(context, modelPid, planPid);
			}

			public Set<String> getChangesIncludingUnit(Context context, String modelPid, String buildPid) {
				return changes(context, modelPid, buildPid);
			}
		};
	}

	private static Set<String> changes(Context context, String... affectedIds) {
		Set<String> changes = new LinkedHashSet<>();
		String affectedItem = PropertyUtil.getSchemaProperty(context, "relationship_ChangeAffectedItem");
		for (String id : affectedIds) {
			context.getDatabase().connections(id, affectedItem, false).forEach(rel -> changes.add(rel.from));
		}
		return changes;
	}
}
