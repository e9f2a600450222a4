package com.dassault_systemes.enovia.versioning.util;

/**
 * STAND-IN, not the platform: the relationship types of the version graph.
 */
public class ENOVersioningSemanticRelationType {
	public static final String EVOLUTION = "Evolution";
	public static final String DERIVATIVE = "Derivative";
}
