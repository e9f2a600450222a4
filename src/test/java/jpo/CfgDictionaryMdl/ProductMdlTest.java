/*
 * Tests the Model Version triggers on a version P connected from model M as Main Product. Rules
 * and features are attached with allocate, which stores the listed version ids in the Effectivity
 * Expression of the new connection, and the tests read those expressions back after revise, delete
 * and create triggers. Other tests cover flagging configurations, releasing rules, parent and
 * child state checks, incomplete changes, obsolescence, and two triggers that return 0 with no
 * visible effect.
 */
package jpo.CfgDictionaryMdl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProductMdlTest extends StandInTestBase {
	/**
	 * Attribute holding a comma-separated list of version ids on a connection.
	 */
	private static final String EFFECTIVITY = "Effectivity Expression";
	String model, version;

	@BeforeEach
	void modelWithVersion() throws Exception {
		model = create("Model", "M", "Model");
		version = create("Product", "P", "Product");
		connect("Main Product", model, version);
	}

	private ProductMdl_mxJPO jpo(String id) throws Exception {
		return new ProductMdl_mxJPO(context, args(id));
	}

	/** Connects from the model, effective for the versions given. */
	private String allocate(String relationship, String from, String to, String versions) throws Exception {
		// The version list is stored exactly as given, replacing nothing but this new connection's
		// value.
		String rel = connect(relationship, from, to);
		db.setAttribute(rel, EFFECTIVITY, versions);
		return rel;
	}

	private String rule(String name, String state, String versions) throws Exception {
		// Sets the rule's state before allocating it from the model, and returns the connection id
		// rather than the rule id.
		String rule = create("Boolean Compatibility Rule", name, "Configuration Rule");
		db.setState(rule, state);
		return allocate("Configuration Rules", model, rule, versions);
	}


	@Test
	void copiesTheRuleEffectivityToTheNewRevision() throws Exception {
		String ruleRel = rule("R1", "InWork", version);
		String next = db.revise(version, "B");
		// With an empty fourth argument the expression is left as it is; with B there, the id of
		// revision B is appended after a comma.
		assertEquals(0, jpo(version).connectIncExcRuleOnRevise(context, args(version, "Product", "P", "", "vplm")));
		assertEquals(version, attribute(ruleRel, EFFECTIVITY));
		assertEquals(0, jpo(version).connectIncExcRuleOnRevise(context, args(version, "", "P", "B", "vplm")));
		assertEquals(version + "," + next, attribute(ruleRel, EFFECTIVITY));
	}

	@Test
	void flagsTheConfigurationsOfTheVersion() throws Exception {
		String pc = create("Product Configuration", "PC", "Product Configuration");
		connect("Product Configuration", version, pc);
		// The configuration connected to the version is flagged TRUE.
		assertEquals(0, jpo(version).updateRecomputeListPriceStatus(context, args(version)));
		assertEquals("TRUE", attribute(pc, "Recompute List Price"));
	}

	@Test
	void releasesTheInWorkRulesOfTheVersion() throws Exception {
		String own = db.item(rule("R1", "InWork", version)).to;
		String obsolete = db.item(rule("R2", "Obsolete", version)).to;
		String other = db.item(rule("R3", "InWork", db.revise(version, "B"))).to;
		// Only the InWork rule effective for this version goes to Release; the Obsolete rule and
		// the rule effective for revision B alone keep their states.
		assertEquals(0, jpo(version).promoteCfgRules(context, args(version)));
		assertEquals("Release", state(own));
		assertEquals("Obsolete", state(obsolete));
		assertEquals("InWork", state(other));
	}

	@Test
	void cleansTheDeletedLeafVersionOutOfValuesOptionsAndReferences() throws Exception {
		String variant = create("Variant", "Color", "Perpetual Resource");
		String group = create("Variability Group", "Pack", "Perpetual Resource");
		String featureRel = allocate("Configuration Features", model, variant, version);
		allocate("Configuration Features", model, group, version);
		String valueRel = allocate("Configuration Options", variant, create("Variant Value", "Red", "Perpetual Resource"), version);
		String optionRel = allocate("Configuration Options", group, create("Variability Option", "Sport", "Perpetual Resource"), version);

		// With this variable false the trigger refuses with 1 and records the variant or option
		// error, leaving the value's effectivity in place.
		db.setEnv("CFG_DELETE_CHECKS", "false");
		assertEquals(1, jpo(version).removeModelVerionReferencedInEffExpressions(context, args(version, "P", "A")));
		assertEquals(message("Error.RemoveVariantOrOptionError"), context.getErrors().get(0));
		assertEquals(version, attribute(valueRel, EFFECTIVITY));

		db.unsetEnv("CFG_DELETE_CHECKS");
		// Without it the version id is removed from the value, option and feature connections,
		// each of which held only that id and so ends empty, and the deletion context is stored as
		// operation, relationship and id joined by bars.
		assertEquals(0, jpo(version).removeModelVerionReferencedInEffExpressions(context, args(version, "P", "A")));
		assertEquals("", attribute(valueRel, EFFECTIVITY));
		assertEquals("", attribute(optionRel, EFFECTIVITY));
		assertEquals("", attribute(featureRel, EFFECTIVITY));
		assertEquals("Delete|Products|" + version, context.getCustomData("CFG_DELETION_CONTEXT_ADMIN"));
	}

	@Test
	void refusesToDeleteAVersionWithAVariantParameterOrAChild() throws Exception {
		String parameterRel = allocate("Configuration Features", model, create("Variant Parameter", "W", "Perpetual Resource"), version);
		// A Variant Parameter allocated to the version blocks deletion; once its effectivity is
		// emptied, an Evolution child blocks it instead, recording the second error.
		assertEquals(1, jpo(version).removeModelVerionReferencedInEffExpressions(context, args(version, "P", "A")));
		assertEquals(message("Error.DeleteModelVersionWithAVPAllocatedError"), context.getErrors().get(0));

		db.setAttribute(parameterRel, EFFECTIVITY, "");
		child(version, "Evolution");
		assertEquals(1, jpo(version).removeModelVerionReferencedInEffExpressions(context, args(version, "P", "A")));
		assertEquals(message("DeleteNonleafModelVersion.Error.CanNotDeleteMV"), context.getErrors().get(1));
	}

	@Test
	void cleansTheVersionsOfADeletedModel() throws Exception {
		// The child is also a Products version of the model, and the rule effective for both
		// versions ends empty when the model is deleted.
		String next = child(version, "Evolution");
		connect("Products", model, next);
		String ruleRel = rule("R1", "InWork", version + "," + next);
		assertEquals(0, jpo(model).removeModelVerionReferencedInEffExpressions(context, args(model, "M", "A")));
		assertEquals("", attribute(ruleRel, EFFECTIVITY));
	}

	@Test
	void freezesAVersionOnlyAfterItsParent() throws Exception {
		String next = child(version, "Evolution");
		// Parent in ProductManagement refuses; Frozen passes.
		db.setState(version, "ProductManagement");
		assertEquals(1, jpo(next).checkParentNotInFrozen(context, args(next)));
		assertEquals(message("Error.FreezingChildWithParentNotInfozenState"), context.getErrors().get(0));
		db.setState(version, "Frozen");
		assertEquals(0, jpo(next).checkParentNotInFrozen(context, args(next)));
	}

	@Test
	void unfreezesAVersionOnlyWhileNoChildIsFrozen() throws Exception {
		String next = child(version, "Evolution");
		// A child in its created state passes; in Release it refuses the unfreeze.
		assertEquals(0, jpo(version).checkChildInFrozen(context, args(version)));
		db.setState(next, "Release");
		assertEquals(1, jpo(version).checkChildInFrozen(context, args(version)));
		assertEquals(message("Error.UnfreezingParentwithChildInfrozenState"), context.getErrors().get(0));
	}

	@Test
	void freezesAVersionOnlyWithCompleteChanges() throws Exception {
		String change = create("Change Action", "CA", "Change Action");
		connect("Change Affected Item", change, version);
		// An unfinished Change Action affecting the version refuses; Complete passes.
		assertEquals(1, jpo(version).checkIncompleteChanges(context, args(version)));
		assertEquals(message("Error.FreezingModelVersionWithIncompleteChange"), context.getErrors().get(0));
		db.setState(change, "Complete");
		assertEquals(0, jpo(version).checkIncompleteChanges(context, args(version)));
	}

	@Test
	void leavesTheWorkOfTwoTriggersToTheCreationTrigger() throws Exception {
		// Both triggers return 0 and the version stays Preliminary; the creation trigger below is
		// the one that moves it on.
		assertEquals(0, jpo(version).excludesObsoleteRulesForNewModelVersion(context, args(version)));
		assertEquals(0, jpo(version).autoPromoteContent(context, args(version)));
		assertEquals("Preliminary", state(version));
	}

	@Test
	void initializesACreatedVersion() throws Exception {
		String feature = create("Variant", "Color", "Perpetual Resource");
		String featureRel = allocate("Configuration Features", version, feature, version);
		String obsoleteRule = rule("R1", "Obsolete", version);
		// History of a created version: its id, kind, a create line and the Main Product
		// connection from model M.
		String history = "id=" + version + "\ntype=businessobject\nhistory=create\nhistory=connect Main Product from Model M";
		// With these two variables set, the trigger writes the precomputed filter binary as
		// VERSION, the version id and the feature connection id joined by colons, moves the
		// version to ProductManagement and its feature to Active, and keeps the version in the
		// Obsolete rule's effectivity.
		db.setEnv("CFG_PREVENT_OBSOLETE_RULE_PROPAGATION", "true");
		db.setEnv("IPMLCommandName", "import");
		assertEquals(0, jpo(version).initializeFCBOnProductsCreation(context, args(history)));
		assertEquals("VERSION:" + version + ":" + featureRel, attribute(version, "Precomputed Filter Binary"));
		assertEquals("ProductManagement", state(version));
		assertEquals("Active", state(feature));
		assertEquals(version, attribute(obsoleteRule, EFFECTIVITY));

		String next = db.revise(version, "B");
		connect("Main Product", model, next);
		// With GOVIMPORTFCBODT YES and no import command, revision B gets no filter binary and is
		// taken out of the Obsolete rule's effectivity, which then ends empty.
		db.setEnv("GOVIMPORTFCBODT", "YES");
		db.unsetEnv("IPMLCommandName");
		db.setAttribute(obsoleteRule, EFFECTIVITY, next);
		assertEquals(0, jpo(next).initializeFCBOnProductsCreation(context, args(history.replace(version, next))));
		assertEquals("", attribute(next, "Precomputed Filter Binary"));
		assertEquals("", attribute(obsoleteRule, EFFECTIVITY));
	}

	@Test
	void obsoletesAVersionOnlyWithObsoleteConfigurationsAndModelTypes() throws Exception {
		String pc = create("Product Configuration", "PC1", "Product Configuration");
		connect("Product Configuration", version, pc);
		String modelType = create("Model Type", "MT1", "Model Type");
		connect("Configuration Model Type", version, modelType);
		// With both not Obsolete the call refuses; each refusal lists the names still not Obsolete
		// in brackets, and the final count of two shows the passing call adds no error.
		assertEquals(1, jpo(version).checkPCsNotInObsolete(context, args(version)));
		db.setState(pc, "Obsolete");
		assertEquals(1, jpo(version).checkPCsNotInObsolete(context, args(version)));
		assertEquals(message("Error.ModelVersionHasNotObsoletePCs") + ": [PC1]", context.getErrors().get(0));
		assertEquals(message("Error.ModelVersionHasNotObsoleteMTs") + ": [MT1]", context.getErrors().get(1));
		db.setState(modelType, "Obsolete");
		assertEquals(0, jpo(version).checkPCsNotInObsolete(context, args(version)));
		assertEquals(2, context.getErrors().size());
	}
}
