/*
 * Checks three rule triggers, each built with the rule id: deletion throws once a second parent
 * holds the rule, demotion returns 1 with an error when its effectivity lists a released Model
 * Version, and deletion returns 1 with a notice once the rule is in Release.
 */
package jpo.CfgDictionaryMdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConfigurationRuleMdlTest extends StandInTestBase {

	private ConfigurationRuleMdl_mxJPO jpo(String rule) throws Exception {
		return new ConfigurationRuleMdl_mxJPO(context, args(rule));
	}

	@Test
	void refusesToDeleteARuleWithTwoParents() throws Exception {
		String rule = create("Boolean Compatibility Rule", "R", "Configuration Rule");
		connect("Configuration Rules", create("Model", "M1", "Model"), rule);
		// One parent passes; a second Model connecting the same rule makes the check throw with
		// the alert text.
		assertEquals(0, jpo(rule).checkIfCfgRuleConnectedElsewhere(context, args(rule)));
		connect("Configuration Rules", create("Model", "M2", "Model"), rule);
		Exception e = assertThrows(Exception.class, () -> jpo(rule).checkIfCfgRuleConnectedElsewhere(context, args(rule)));
		assertEquals(message("Alert.ConfigurationRuleUsedElseWhere"), e.getMessage());
	}

	@Test
	void refusesToDemoteARuleOfAReleasedVersion() throws Exception {
		String model = create("Model", "M", "Model");
		String released = create("Product", "P", "Product");
		String inWork = db.revise(released, "B");
		db.setState(released, "Release");
		String rule = create("Boolean Compatibility Rule", "R", "Configuration Rule");
		String rel = connect("Configuration Rules", model, rule);
		// Only the in-work revision B is listed, so the check passes without errors; adding the
		// released revision A after a comma makes it refuse.
		db.setAttribute(rel, "Effectivity Expression", inWork);
		assertEquals(0, jpo(rule).checkForAReleasedModelVersion(context, args(rule)));
		assertTrue(context.getErrors().isEmpty());
		db.setAttribute(rel, "Effectivity Expression", inWork + "," + released);
		assertEquals(1, jpo(rule).checkForAReleasedModelVersion(context, args(rule)));
		assertEquals(message("Error.DemoteReleasedCfgRuleUsedInReleasedModelVersion"), context.getErrors().get(0));
	}

	@Test
	void deletesOnlyARuleBeforeRelease() throws Exception {
		String rule = create("Marketing Preference", "R", "Configuration Rule");
		// A newly created rule may be deleted; in Release the refusal goes to the notices, not the
		// errors.
		assertEquals(0, jpo(rule).checkForValidState(context, args(rule)));
		db.setState(rule, "Release");
		assertEquals(1, jpo(rule).checkForValidState(context, args(rule)));
		assertEquals(message("Error.DeleteReleaseObsoleteCfgRule"), context.getNotices().get(0));
	}
}
