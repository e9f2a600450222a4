package com.dassault_systemes.vplm.config.nav.interfaces.services;

import com.matrixone.apps.domain.util.FrameworkException;

import java.util.Set;

import matrix.db.Context;

/**
 * STAND-IN, not the platform: the change analysis services.
 */
public interface IConfigDictionaryAnalysisServices {

	Set<String> getChangesIncludingExplicitlyModelVersion(Context context, String modelPid, String productPid) throws FrameworkException;

	Set<String> getChangesIncludingExplicitlyManufPlan(Context context, String modelPid, String planPid) throws FrameworkException;

	Set<String> getChangesIncludingUnit(Context context, String modelPid, String buildPid) throws FrameworkException;
}
