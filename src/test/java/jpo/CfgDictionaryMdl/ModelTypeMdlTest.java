/*
 * Tests the Model Type lifecycle checks on a parent whose children come from child through
 * Evolution or Derivative. A child freezes only after its parent, a parent unfreezes only while no
 * child is Frozen or in Release, deletion is refused for a Derivative, and promotion moves
 * Preliminary objects to InWork.
 */
package jpo.CfgDictionaryMdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ModelTypeMdlTest extends StandInTestBase {
	/**
	 * Created per test instance, since JUnit builds a new one for each test.
	 */
	final String parent = create("Model Type", "MT", "Model Type");

	private ModelTypeMdl_mxJPO jpo(String id) throws Exception {
		return new ModelTypeMdl_mxJPO(context, args(id));
	}


	@Test
	void freezesAChildOnlyAfterItsParent() throws Exception {
		String child = child(parent, "Evolution");
		db.setState(parent, "InWork");
		// Parent InWork refuses the child with 1; parent Frozen passes, as does the parent itself,
		// which has no parent.
		assertEquals(1, jpo(child).checkParentNotInFrozen(context, args(child)));
		assertEquals(message("Error.FreezingMTChildWithParentNotInfozenState"), context.getErrors().get(0));
		db.setState(parent, "Frozen");
		assertEquals(0, jpo(child).checkParentNotInFrozen(context, args(child)));
		assertEquals(0, jpo(parent).checkParentNotInFrozen(context, args(parent)));
	}

	@Test
	void unfreezesAParentOnlyWhileNoChildIsFrozen() throws Exception {
		String evolution = child(parent, "Evolution");
		String derivative = child(parent, "Derivative");
		db.setState(evolution, "InWork");
		// Evolution InWork and a new Derivative pass; a Derivative in Release or an Evolution in
		// Frozen each refuse.
		assertEquals(0, jpo(parent).checkChildInFrozen(context, args(parent)));
		db.setState(derivative, "Release");
		assertEquals(1, jpo(parent).checkChildInFrozen(context, args(parent)));
		assertEquals(message("Error.UnfreezingMTParentwithChildInfrozenState"), context.getErrors().get(0));
		db.setState(derivative, "InWork");
		db.setState(evolution, "Frozen");
		assertEquals(1, jpo(parent).checkChildInFrozen(context, args(parent)));
	}

	@Test
	void refusesToDeleteAModelTypeWithADerivative() throws Exception {
		child(parent, "Evolution");
		// An Evolution alone does not block deletion; a Derivative does, unless
		// HASDERIVATIVECHECKED is TRUE, which skips the check.
		assertEquals(0, jpo(parent).checkForChild(context, args(parent)));
		child(parent, "Derivative");
		assertEquals(1, jpo(parent).checkForChild(context, args(parent)));
		assertEquals(message("Error.DeleteMTContainingDerivativeRevision"), context.getErrors().get(0));
		db.setEnv("HASDERIVATIVECHECKED", "TRUE");
		assertEquals(0, jpo(parent).checkForChild(context, args(parent)));
	}

	@Test
	void needsAReleasedModelVersion() throws Exception {
		String version = create("Product", "P", "Product");
		connect("Configuration Model Type", version, parent);
		// The Model Version reached through Configuration Model Type must be in Release.
		assertEquals(1, jpo(parent).isModelVersionReleased(context, args(parent)));
		assertEquals(message("Error.MVContextNotReleasedInMTFrozenPromote"), context.getErrors().get(0));
		db.setState(version, "Release");
		assertEquals(0, jpo(parent).isModelVersionReleased(context, args(parent)));
	}

	@Test
	void promotesAPreliminaryModelType() throws Exception {
		String otherPolicy = create("Model Type", "MT2", "Model");
		// Only the Model Type created with Model Type as third argument leaves Preliminary.
		assertEquals(0, jpo(parent).autoPromoteContent(context, args(parent)));
		assertEquals(0, jpo(otherPolicy).autoPromoteContent(context, args(otherPolicy)));
		assertEquals("InWork", state(parent));
		assertEquals("Preliminary", state(otherPolicy));
	}

	@Test
	void movesTheRevisedOrClonedModelTypesToInWork() throws Exception {
		String clone = create("Model Type", "MT3", "Model Type");
		// Semicolon-separated entries, each a letter, a comma, x and an id; the clone appears
		// twice and both objects end InWork.
		String entries = "B,x" + parent + ";R,x" + clone + ";B,x" + clone;
		assertEquals(0, jpo(parent).autoPromoteOnReviseOrClone(context, args(entries, "BatchRevise")));
		assertEquals("InWork", state(parent));
		assertEquals("InWork", state(clone));
		String other = create("Model Type", "MT4", "Model Type");
		// With the operation Revise the call throws and the model type stays Preliminary.
		assertThrows(Exception.class, () -> jpo(other).autoPromoteOnReviseOrClone(context, args("B,x" + other, "Revise")));
		assertEquals("Preliminary", state(other));
	}
}
