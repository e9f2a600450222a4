package com.dassault_systemes.enovia.configuration.modeler.Enum;

/**
 * STAND-IN, not the platform: the kinds of configuration content whose FCB a Model can freeze.
 */
public enum FrozenFCBType {
	VARIANT("Variant"), VARIABILITY_GROUP("VariabilityGroup"), VARIANT_PARAMETER("VariantParameter"),
	CONFIGURATION_RULE("ConfigurationRule");

	private final String value;

	FrozenFCBType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** The type of a value; an unknown value is refused. */
	public static FrozenFCBType fromValue(String value) {
		for (FrozenFCBType type : values()) {
			if (type.value.equals(value)) return type;
		}
		throw new IllegalArgumentException("Unknown frozen FCB type: " + value);
	}
}
