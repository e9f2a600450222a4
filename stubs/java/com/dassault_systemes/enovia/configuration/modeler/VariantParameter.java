package com.dassault_systemes.enovia.configuration.modeler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;

/**
 * STAND-IN, not the platform: a Variant Parameter; converts a value with a unit to its number.
 */
public class VariantParameter extends ConfigurationGovernanceCommon {

	public VariantParameter() {
	}

	/** The leading number of the text ("7 mm" gives "7"), else the text. */
	public String convertValue(Context context, String attributeName, String value) {
		Matcher matcher = Pattern.compile("^\\s*([-+]?\\d+(\\.\\d+)?)").matcher(value);
		return matcher.find() ? matcher.group(1) : value;
	}
}
