package com.dassault_systemes.vplm.config.appservices.interfaces;

import org.slf4j.LoggerFactory;

/**
 * STAND-IN, not the platform: trace lines written through an slf4j logger named after the
 * category, at trace level.
 */
public class ConfigTrace {

	public static void TraceIn(String category, String method) {
		LoggerFactory.getLogger(category).trace("IN {}", method);
	}

	public static void Trace(String category, String message) {
		LoggerFactory.getLogger(category).trace(message);
	}

	public static void TraceOut(String category) {
		LoggerFactory.getLogger(category).trace("OUT");
	}
}
