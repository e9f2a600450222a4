/*
 * Checks the triggers on configuration features and their connections against a small dictionary:
 * a Product whose Variant has one Variant Value, plus a Product Configuration. Most tests select
 * connections into configurations through select, call one trigger, then read back the Recompute
 * List Price flag, an effectivity or the return code, 0 to pass and 1 to refuse, while deletion
 * checks throw with a message instead. jpo builds a new program object for every call, but the
 * context and its notice list stay shared within a test.
 */
package jpo.CfgDictionaryMdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigurationFeatureMdlTest extends StandInTestBase {
	/**
	 * Flag attribute on a Product Configuration; the tests read "TRUE" once a trigger has flagged
	 * it and "" while no trigger has touched it.
	 */
	private static final String FLAG = "Recompute List Price";
	/**
	 * Rebuilt before every test by dictionary, so no test sees the connections another one made.
	 */
	String product, variant, value, featureRel, optionRel, pc;

	/** A Model Version with a Variant (Varies By), its value, and a Product Configuration. */
	@BeforeEach
	void dictionary() throws Exception {
		product = create("Product", "P", "Product");
		variant = create("Variant", "Color", "Perpetual Resource");
		value = create("Variant Value", "Red", "Perpetual Resource");
		featureRel = connect("Configuration Features", product, variant);
		optionRel = connect("Configuration Options", variant, value);
		pc = create("Product Configuration", "PC", "Product Configuration");
	}

	private ConfigurationFeatureMdl_mxJPO jpo() throws Exception {
		return new ConfigurationFeatureMdl_mxJPO(context, args());
	}

	/**
	 * A selection is a Selected Options connection from a configuration to another connection id,
	 * carrying the selection status and key-in value that the recompute triggers look at; the
	 * returned id lets a test change those attributes later.
	 */
	private String select(String pc, String rel, String status, String keyIn) throws Exception {
		String so = connect("Selected Options", pc, rel);
		db.setAttribute(so, "Configuration Selection Status", status);
		db.setAttribute(so, "Key-In Value", keyIn);
		return so;
	}

	@Test
	void invalidatesTheEffectivityOfAConfigurableFeatureWithAParent() throws Exception {
		// Without a Configuration Context on the variant the trigger keeps the given expression;
		// after a Model is connected that way it replaces it with EFF_INVALID, and both calls
		// still return 0.
		db.setAttribute(featureRel, "Effectivity Expression", product);
		assertEquals(0, jpo().setEffectivityOnConfigurableCfgFeature(context, args(featureRel, variant)));
		assertEquals(product, attribute(featureRel, "Effectivity Expression"));

		connect("Configuration Context", create("Model", "M", "Model"), variant);
		assertEquals(0, jpo().setEffectivityOnConfigurableCfgFeature(context, args(featureRel, variant)));
		assertEquals("EFF_INVALID", attribute(featureRel, "Effectivity Expression"));
	}

	@Test
	void noticesAFeatureUsedInARule() throws Exception {
		// Index 0 names the feature and index 9 the message key; the slots between stay empty.
		String[] checkArgs = { variant, "", "", "", "", "", "", "", "", "" };
		assertEquals(0, jpo().checkConnectedCfgRule(context, checkArgs));
		connect("Configuration Rules", create("Boolean Compatibility Rule", "R", "Configuration Rule"), variant);
		// Once a rule points at the feature the check refuses with 1, whether index 9 is empty or
		// holds a key, and across the three calls exactly two notices are raised, in the order
		// asserted below.
		assertEquals(1, jpo().checkConnectedCfgRule(context, checkArgs));
		checkArgs[9] = "CfgDictionaryMdl.Error.ConfigurationFeatureUsedInBCR";
		assertEquals(1, jpo().checkConnectedCfgRule(context, checkArgs));
		assertEquals(List.of(message("Alert.ConfigurationFeatureUsedInRule"), message("Error.ConfigurationFeatureUsedInBCR")),
				context.getNotices());
	}

	@Test
	void flagsTheConfigurationsOfAChangedConnection() throws Exception {
		// Both configurations choose the same option, but only the one not in Active is flagged
		// when that option connection changes.
		select(pc, optionRel, "Chosen", "");
		String activePc = create("Product Configuration", "PC2", "Product Configuration");
		db.setState(activePc, "Active");
		select(activePc, optionRel, "Chosen", "");
		assertEquals(0, jpo().updateRecomputeListPriceOnPC(context, args(optionRel)));
		assertEquals("TRUE", attribute(pc, FLAG));
		assertEquals("", attribute(activePc, FLAG));

		String other = create("Product Configuration", "PC3", "Product Configuration");
		// Through the feature connection the flag needs both a Required status and a key-in value:
		// Required with an empty key-in, then key-in 12 with Available, each leave it empty, and
		// only Required with 12 sets it.
		String so = select(other, featureRel, "Required", "");
		jpo().updateRecomputeListPriceOnPC(context, args(featureRel));
		assertEquals("", attribute(other, FLAG));
		db.setAttribute(so, "Key-In Value", "12");
		db.setAttribute(so, "Configuration Selection Status", "Available");
		jpo().updateRecomputeListPriceOnPC(context, args(featureRel));
		assertEquals("", attribute(other, FLAG));
		db.setAttribute(so, "Configuration Selection Status", "Required");
		jpo().updateRecomputeListPriceOnPC(context, args(featureRel));
		assertEquals("TRUE", attribute(other, FLAG));

		// A Candidate Item connection has no selections behind it; the trigger still returns 0.
		String candidate = connect("Candidate Item", create("Model", "M", "Model"), value);
		assertEquals(0, jpo().updateRecomputeListPriceOnPC(context, args(candidate)));
	}

	@Test
	void flagsTheConfigurationsThroughTheirSelections() throws Exception {
		// A Default selection of the option is enough here, while a Chosen selection of the
		// feature connection needs a key-in value, such as 3, before its configuration is flagged.
		select(pc, optionRel, "Default", "");
		assertEquals(0, jpo().setRecomputeListPriceStatusOnPC(context, args(optionRel)));
		assertEquals("TRUE", attribute(pc, FLAG));

		String keyIn = create("Product Configuration", "PC2", "Product Configuration");
		String so = select(keyIn, featureRel, "Chosen", "");
		jpo().setRecomputeListPriceStatusOnPC(context, args(featureRel));
		assertEquals("", attribute(keyIn, FLAG));
		db.setAttribute(so, "Key-In Value", "3");
		jpo().setRecomputeListPriceStatusOnPC(context, args(featureRel));
		assertEquals("TRUE", attribute(keyIn, FLAG));

		// An id that resolves to nothing returns 1 and raises one notice.
		assertEquals(1, jpo().setRecomputeListPriceStatusOnPC(context, args("unknown")));
		assertEquals(1, context.getNotices().size());
	}

	@Test
	void refusesTheDeletionOfAUsedFeature() throws Exception {
		// An unused variant passes; each rule kind below is then tried on a new feature so earlier
		// connections cannot decide the outcome, and the exception text names the kind by its
		// short code.
		assertEquals(0, jpo().checkConnectedProductConfiguration(context, args(variant)));
		String[][] uses = { { "Boolean Compatibility Rule", "BCR" }, { "Marketing Preference", "MPR" }, { "Rule Extension", "RR" } };
		for (String[] use : uses) {
			String feature = create("Variant", "F" + use[1], "Perpetual Resource");
			connect("Configuration Rules", create(use[0], "R", "Configuration Rule"), feature);
			Exception e = assertThrows(Exception.class, () -> jpo().checkConnectedProductConfiguration(context, args(feature)));
			assertEquals(message("Error.ConfigurationFeatureUsedIn" + use[1]), e.getMessage());
		}
		// Selecting one of the variant's values in a configuration is enough to refuse deleting
		// the variant itself.
		select(pc, optionRel, "Chosen", "");
		Exception e = assertThrows(Exception.class, () -> jpo().checkConnectedProductConfiguration(context, args(variant)));
		assertEquals(message("Error.ConfigurationFeatureUsedInPC"), e.getMessage());
	}

	@Test
	void flagsTheConfigurationsOfADesignVariantWhoseConnectionChangesType() throws Exception {
		select(pc, optionRel, "Chosen", "");
		String inactive = connect("Inactive Varies By", product, variant);
		String active = connect("Varies By", product, variant);
		// Event text in three lines: the connection id, its kind, and the history saying its type
		// changed from Varies By.
		String event = "id=%s\ntype=connection\nhistory=change type from Varies By";
		// Each trigger acts only when the event's connection now has the type it watches, so the
		// inactive trigger with the Varies By id and the active one with the Inactive Varies By id
		// return 0 but flag nothing; the configuration is reached although it selects only the
		// variant's value.
		assertEquals(0, jpo().setRecomputeListPriceTrueOnInactiveDesignVariant(context, args(String.format(event, active))));
		assertEquals(0, jpo().setRecomputeListPriceTrueOnActiveDesignVariant(context, args(String.format(event, inactive))));
		assertEquals("", attribute(pc, FLAG));
		assertEquals(0, jpo().setRecomputeListPriceTrueOnInactiveDesignVariant(context, args(String.format(event, inactive))));
		assertEquals("TRUE", attribute(pc, FLAG));
		// An empty event returns 1.
		assertEquals(1, jpo().setRecomputeListPriceTrueOnInactiveDesignVariant(context, args("")));

		// Reset to FALSE so the next TRUE comes from the active trigger alone.
		db.setAttribute(pc, FLAG, "FALSE");
		assertEquals(0, jpo().setRecomputeListPriceTrueOnActiveDesignVariant(context, args(String.format(event, active))));
		assertEquals("TRUE", attribute(pc, FLAG));
		assertEquals(1, jpo().setRecomputeListPriceTrueOnActiveDesignVariant(context, args("")));
	}

	@Test
	void flagsTheConfigurationsWhenTheEffectivityBinaryChanges() throws Exception {
		select(pc, optionRel, "Chosen", "");
		String inactivePc = create("Product Configuration", "PC2", "Product Configuration");
		db.setState(inactivePc, "Inactive");
		select(inactivePc, optionRel, "Chosen", "");
		// History lines carry the new binary after the colon and the old one after was; only a
		// differing pair counts as a change.
		String same = "history=modify Effectivity Expression Binary: AB12 was: AB12";
		String changed = "history=modify Effectivity Expression Binary: CD34 was: AB12";
		// While this variable is TRUE the trigger skips its work even for a real change.
		db.setEnv("UPDATING_PRODUCT_REVISION_EFFECTIVITY", "TRUE");
		assertEquals(0, jpo().setRecomputeListPriceTrueOnModifyEffectivity(context, args(optionRel, changed)));
		assertEquals("", attribute(pc, FLAG));
		db.unsetEnv("UPDATING_PRODUCT_REVISION_EFFECTIVITY");
		assertEquals(0, jpo().setRecomputeListPriceTrueOnModifyEffectivity(context, args(optionRel, same)));
		assertEquals("", attribute(pc, FLAG));
		// A real change flags the configuration in its created state but not the one in Inactive.
		assertEquals(0, jpo().setRecomputeListPriceTrueOnModifyEffectivity(context, args(optionRel, changed)));
		assertEquals("TRUE", attribute(pc, FLAG));
		assertEquals("", attribute(inactivePc, FLAG));
	}

	@Test
	void blocksTheSelectionTypeChangeOfARevisedFeature() throws Exception {
		// A feature with no later revision may change its selection type; once revision B exists,
		// the same call on the older id returns 1 with the block message as first notice.
		assertEquals(0, jpo().checkConfigurationFeatureRevision(context, args(variant)));
		db.revise(variant, "B");
		assertEquals(1, jpo().checkConfigurationFeatureRevision(context, args(variant)));
		assertEquals(message("Error.AttributeConfigurationSelectionTypeModifyBlock"), context.getNotices().get(0));
	}

	@Test
	void refusesAnAllocationOutsideTheFeatureEffectivity() throws Exception {
		String model = create("Model", "M", "Model");
		// Same name as product but a different object, so the check compares ids: it refuses this
		// one with 1, while the product named in the Model's Configuration Features effectivity
		// passes with 0.
		String other = create("Product", "P", "Product");
		db.setAttribute(connect("Configuration Features", model, variant), "Effectivity Expression", product);
		assertEquals(1, jpo().checkProductEffectivityForAllocation(context, args(featureRel, other, variant, "", "Variant")));
		assertEquals(0, jpo().checkProductEffectivityForAllocation(context, args(featureRel, product, variant, "", "Variant")));
	}

	@Test
	void promotesAPerpetualResourceFeature() throws Exception {
		String parameter = create("Variant Parameter", "W", "Perpetual Resource");
		String otherPolicy = create("Variability Group", "G", "Model");
		// All three calls return 0, yet only the Variant created with Perpetual Resource reaches
		// Active; the Variant Parameter created with the same argument and the Variability Group
		// created with Model stay Preliminary.
		for (String id : new String[] { variant, parameter, otherPolicy }) {
			assertEquals(0, jpo().autoPromoteContent(context, args(id)));
		}
		assertEquals("Active", state(variant));
		assertEquals("Preliminary", state(parameter));
		assertEquals("Preliminary", state(otherPolicy));
	}

	@Test
	void revisesOnlyTheLastRevisionWithoutConfigurationContext() throws Exception {
		// A sole revision may be revised; once revision B exists the older id is refused, and B
		// itself is refused with the message once a Model holds it through Configuration Context.
		ConfigurationMdlCommon_mxJPO common = new ConfigurationMdlCommon_mxJPO(context, args(variant));
		assertEquals(0, common.checkConfigurableObjectOnRevise(context, args(variant)));
		String next = db.revise(variant, "B");
		assertThrows(Exception.class, () -> common.checkConfigurableObjectOnRevise(context, args(variant)));
		connect("Configuration Context", create("Model", "M", "Model"), next);
		Exception e = assertThrows(Exception.class, () -> common.checkConfigurableObjectOnRevise(context, args(next)));
		assertEquals(message("Error.UnableToReviseConfigurableObject"), e.getMessage());
	}
}
