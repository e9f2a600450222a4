/*
 * Tests the Product Configuration triggers against a Model Version with one Variant whose values
 * Red and Blue cost 10 and 2.5, and a configuration of that version. The tests cover list price
 * recomputation, promotion and filter binaries driven by transaction history, the release,
 * effectivity and rule status checks run before promotion, parent and child state checks, and sync
 * with a Model Type. Triggers answer 0 or 1 with errors in the context, while the user action
 * throws.
 */
package jpo.CfgDictionaryMdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProductConfigurationMdlTest extends StandInTestBase {
	/**
	 * Set again by dictionary before each test; only these ids are needed later.
	 */
	String product, featureRel, redRel, blueRel, pc;

	/** A Model Version with a Variant and two priced values, and a configuration of it. */
	@BeforeEach
	void dictionary() throws Exception {
		product = create("Product", "P", "Product");
		String variant = create("Variant", "Color", "Perpetual Resource");
		featureRel = connect("Configuration Features", product, variant);
		String red = create("Variant Value", "Red", "Perpetual Resource");
		String blue = create("Variant Value", "Blue", "Perpetual Resource");
		db.setAttribute(red, "List Price", "10");
		db.setAttribute(blue, "List Price", "2.5");
		redRel = connect("Configuration Options", variant, red);
		blueRel = connect("Configuration Options", variant, blue);
		pc = create("Product Configuration", "PC", "Product Configuration");
		connect("Product Configuration", product, pc);
	}

	/**
	 * Each call builds a new program object with the id as its argument.
	 */
	private ProductConfigurationMdl_mxJPO jpo(String id) throws Exception {
		return new ProductConfigurationMdl_mxJPO(context, args(id));
	}


	@Test
	void recomputesTheListPriceOnUserAction() throws Exception {
		// Red and Blue selected give 10 plus 2.5, stored as 12.5, and the flag is cleared to
		// FALSE; an empty second argument makes the call throw with the object alert.
		connect("Selected Options", pc, redRel);
		connect("Selected Options", pc, blueRel);
		db.setAttribute(pc, "Recompute List Price", "TRUE");
		new ConfigurationModelerUA_mxJPO(context, args(pc)).recomputeListPrice(context, args(pc, "true"));
		assertEquals("12.5", attribute(pc, "List Price"));
		assertEquals("FALSE", attribute(pc, "Recompute List Price"));
		Exception e = assertThrows(Exception.class,
				() -> new ConfigurationModelerUA_mxJPO(context, args(pc)).recomputeListPrice(context, args(pc, "")));
		assertEquals(message("Alert.ObjectError"), e.getMessage());
	}

	@Test
	void recomputesAFlaggedListPriceOnPromoteToActive() throws Exception {
		connect("Selected Options", pc, redRel);
		// Without the flag the List Price stays empty; once flagged, Red alone is written in
		// double form as 10.0.
		assertEquals(0, jpo(pc).recomputeListPriceOnPCPromoteToActive(context, args(pc)));
		assertEquals("", attribute(pc, "List Price"));
		db.setAttribute(pc, "Recompute List Price", "TRUE");
		assertEquals(0, jpo(pc).recomputeListPriceOnPCPromoteToActive(context, args(pc)));
		assertEquals("10.0", attribute(pc, "List Price"));
	}

	@Test
	void promotesTheConfigurationsOfTheTransaction() throws Exception {
		connect("Selected Options", pc, redRel);
		String frozen = create("Product Configuration", "PC2", "Product Configuration");
		db.setState(frozen, "Frozen");
		String demoted = create("Product Configuration", "PC3", "Product Configuration");
		String reserved = create("Product Configuration", "PC4", "Product Configuration");
		// One history block per object: id, kind and history line, each ending with a newline.
		String block = "id=%s\ntype=businessobject\nhistory=%s\n";
		// The history mixes a modified configuration, a modified option connection, a modified
		// Frozen configuration, a demotion from Active and a reserve.
		String history = String.format(block, pc, "modify List Price") + "id=" + redRel + "\ntype=connection\nhistory=modify\n"
				+ String.format(block, frozen, "modify") + String.format(block, demoted, "demote from Active")
				+ String.format(block, reserved, "reserve");
		db.setEnv("UpdatePCFilterBinary", "TRUE");
		// With UpdatePCFilterBinary TRUE, the modified configuration is promoted to Active and its
		// Filter Binary names its selection; the Frozen one gets no binary, and the demoted and
		// reserved ones stay Preliminary.
		assertEquals(0, jpo(history).updateFilterBinaries(context, args(history)));
		assertEquals("Active", state(pc));
		assertEquals("SELECTED:" + redRel, attribute(pc, "Filter Binary"));
		assertEquals("", attribute(frozen, "Filter Binary"));
		assertEquals("Preliminary", state(demoted));
		assertEquals("Preliminary", state(reserved));
		// An empty history returns 0.
		assertEquals(0, jpo("").updateFilterBinaries(context, args("")));
	}

	@Test
	void needsReleasedContextObjects() throws Exception {
		// An unreleased version refuses; after it is released, an unreleased Model Type refuses
		// too, and the errors keep the version message first and the model type message second.
		assertEquals(1, jpo(pc).isProdConfContextObjectReleased(context, args(pc)));
		db.setState(product, "Release");
		String modelType = create("Model Type", "MT", "Model Type");
		connect("Configuration Model Type", pc, modelType);
		assertEquals(1, jpo(pc).isProdConfContextObjectReleased(context, args(pc)));
		assertEquals(message("Error.MVContextNotReleasedInPCFrozenPromote"), context.getErrors().get(0));
		assertEquals(message("Error.MTContextNotReleasedInPCFrozenPromote"), context.getErrors().get(1));
		db.setState(modelType, "Release");
		assertEquals(0, jpo(pc).isProdConfContextObjectReleased(context, args(pc)));
	}

	@Test
	void checksTheSelectionsAtTheStartEffectivity() throws Exception {
		String designVariant = create("Variant", "Trim", "Perpetual Resource");
		// The configuration selects a Varies By connection and the Red option.
		connect("Selected Options", pc, connect("Varies By", product, designVariant));
		connect("Selected Options", pc, redRel);
		db.setAttribute(pc, "Start Effectivity", "12/01/2026 10:00:00 AM");
		// With no start set on the feature connection, both selections exist at the configuration
		// start.
		assertEquals(0, jpo(pc).checkSelectedOptionsExist(context, args(pc)));
		// Red lies below the feature connection, which starts only later
		db.setAttribute(featureRel, "Start Effectivity", "01/10/2027 09:00:00 AM");
		assertEquals(1, jpo(pc).checkSelectedOptionsExist(context, args(pc)));
		assertEquals(message("Error.SelectedOptionNotExistInPCPromote"), context.getErrors().get(0));
		// Moving the configuration start to the connection's own start makes Red exist again, so
		// equal starts count.
		db.setAttribute(pc, "Start Effectivity", "01/10/2027 09:00:00 AM");
		assertEquals(0, jpo(pc).checkSelectedOptionsExist(context, args(pc)));
		// A selection of an Inactive Varies By connection refuses, although the same variant is
		// also selected through Varies By.
		connect("Selected Options", pc, connect("Inactive Varies By", product, designVariant));
		assertEquals(1, jpo(pc).checkSelectedOptionsExist(context, args(pc)));
	}

	@Test
	void needsValidAndCompleteRules() throws Exception {
		// Both statuses start unset and refuse; the first two errors are the compliancy then the
		// completeness message, and only Valid with Complete passes.
		assertEquals(1, jpo(pc).validateBatchRulesForPromoteCheck(context, args(pc)));
		db.setAttribute(pc, "Rule Compliancy Status", "Valid");
		assertEquals(1, jpo(pc).validateBatchRulesForPromoteCheck(context, args(pc)));
		assertEquals(message("Error.RuleCompliancyStatusNotValid"), context.getErrors().get(0));
		assertEquals(message("Error.RuleCompletenessStatusNotComplete"), context.getErrors().get(1));
		db.setAttribute(pc, "Completeness Status", "Complete");
		assertEquals(0, jpo(pc).validateBatchRulesForPromoteCheck(context, args(pc)));
	}

	@Test
	void refusesAnInactiveVariesBySelection() throws Exception {
		connect("Selected Options", pc, redRel);
		assertEquals(0, jpo(pc).inactiveFeaturePromoteStateCheck(context, args(pc)));
		String variant = db.item(featureRel).to;
		connect("Selected Options", pc, connect("Inactive Varies By", product, variant));
		// Selecting the Inactive Varies By connection to the same variant refuses the promotion.
		assertEquals(1, jpo(pc).inactiveFeaturePromoteStateCheck(context, args(pc)));
		assertEquals(message("Error.SelectedOptionsContainVariesBy"), context.getErrors().get(0));
	}

	@Test
	void promotesAPreliminaryConfiguration() throws Exception {
		// A newly created configuration is moved to Active.
		assertEquals(0, jpo(pc).autoPromoteContent(context, args(pc)));
		assertEquals("Active", state(pc));
	}

	@Test
	void refusesToDeleteAConfigurationWithADerivative() throws Exception {
		child(pc, "Evolution");
		// An Evolution child alone allows deletion; a Derivative child refuses it.
		assertEquals(0, jpo(pc).checkForPCChild(context, args(pc)));
		child(pc, "Derivative");
		assertEquals(1, jpo(pc).checkForPCChild(context, args(pc)));
		assertEquals(message("Error.DeletePCContainingDerivativeRevision"), context.getErrors().get(0));
	}

	@Test
	void freezesAChildOnlyAfterItsParent() throws Exception {
		String child = child(pc, "Evolution");
		db.setState(pc, "Active");
		// Parent Active refuses the Evolution child; parent Frozen lets it pass.
		assertEquals(1, jpo(child).checkParentNotInFrozen(context, args(child)));
		assertEquals(message("Error.FreezingPCChildWithParentNotInfozenState"), context.getErrors().get(0));
		db.setState(pc, "Frozen");
		assertEquals(0, jpo(child).checkParentNotInFrozen(context, args(child)));
	}

	@Test
	void unfreezesAParentOnlyWhileNoEvolutionChildIsPastFrozen() throws Exception {
		String evolution = child(pc, "Evolution");
		// A Derivative in Release and an Evolution in Frozen pass, unlike the Model Type check;
		// only the Evolution in Release refuses.
		db.setState(child(pc, "Derivative"), "Release");
		db.setState(evolution, "Frozen");
		assertEquals(0, jpo(pc).checkChildInFrozen(context, args(pc)));
		db.setState(evolution, "Release");
		assertEquals(1, jpo(pc).checkChildInFrozen(context, args(pc)));
		assertEquals(message("Error.UnfreezingPCParentwithChildInfrozenState"), context.getErrors().get(0));
	}

	@Test
	void isInSyncWhenItSelectsAllItsModelTypeSelects() throws Exception {
		// Without a Model Type the configuration is in sync; once its Model Type selects Red, the
		// configuration must select Red too.
		assertEquals(0, jpo(pc).isInsyncWithModelType(context, args(pc)));
		String modelType = create("Model Type", "MT", "Model Type");
		connect("Configuration Model Type", pc, modelType);
		connect("Selected Options", modelType, redRel);
		assertEquals(1, jpo(pc).isInsyncWithModelType(context, args(pc)));
		connect("Selected Options", pc, redRel);
		assertEquals(0, jpo(pc).isInsyncWithModelType(context, args(pc)));
	}
}
