/*
 * Freezes a Manufacturing Plan reached from a Model through its Main Product version and
 * Associated Manufacturing Plans, refusing with 1 while a Change Action not in Complete affects
 * the plan or the model.
 */
package jpo.CfgDictionaryMdl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ManufacturingPlanMdlTest extends StandInTestBase {

	@Test
	void freezesAPlanOnlyWithCompleteChangesOnItOrItsModel() throws Exception {
		String model = create("Model", "M", "Model");
		String version = create("Product", "P", "Product");
		connect("Main Product", model, version);
		String plan = create("Manufacturing Plan", "MP", "Manufacturing Plan");
		connect("Associated Manufacturing Plans", version, plan);
		ManufacturingPlanMdl_mxJPO jpo = new ManufacturingPlanMdl_mxJPO(context, args(plan));
		assertEquals(0, jpo.checkIncompleteChanges(context, args(plan)));

		String modelChange = create("Change Action", "CA1", "Change Action");
		connect("Change Affected Item", modelChange, model);
		// Once a second Model also holds the version through Products, the change on M no longer
		// blocks.
		assertEquals(1, jpo.checkIncompleteChanges(context, args(plan)));
		assertEquals(message("Error.FreezingManufacturingPlanWithIncompleteChange"), context.getErrors().get(0));
		connect("Products", create("Model", "M2", "Model"), version);
		assertEquals(0, jpo.checkIncompleteChanges(context, args(plan)));

		String planChange = create("Change Action", "CA2", "Change Action");
		connect("Change Affected Item", planChange, plan);
		assertEquals(1, jpo.checkIncompleteChanges(context, args(plan)));
		// Completing the change lifts the block.
		db.setState(planChange, "Complete");
		assertEquals(0, jpo.checkIncompleteChanges(context, args(plan)));
	}
}
