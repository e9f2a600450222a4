/*
 * Tests the Model triggers on one Model per test: deletion refused while candidate items exist,
 * the composition matrix switch, promotion together with features, and edits to the
 * comma-separated Frozen FCB list.
 */
package jpo.CfgDictionaryMdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ModelMdlTest extends StandInTestBase {
	/**
	 * Field initializers run in the constructor after the base class fields, and JUnit builds a
	 * new instance for every test, so each test gets its own model.
	 */
	final String model = create("Model", "M", "Model");

	private ModelMdl_mxJPO jpo() throws Exception {
		return new ModelMdl_mxJPO(context, args(model));
	}

	@Test
	void refusesToDeleteAModelWithCandidateItems() throws Exception {
		assertEquals(0, jpo().checkForRelatedCandidateItems(context, args(model)));
		connect("Candidate Item", model, create("Variant", "V", "Perpetual Resource"));
		assertEquals(1, jpo().checkForRelatedCandidateItems(context, args(model)));
		assertEquals(message("Error.DeleteModelCheckAgainstCandidateItems"), context.getErrors().get(0));
	}

	@Test
	void needsTheCompositionMatrix() throws Exception {
		assertEquals(1, jpo().isCompositionMatrixEnabled(context, args(model)));
		assertEquals(message("Error.EstablishModelTemplateRelationCompMatrixNotEnabled"), context.getErrors().get(0));
		// The check refuses unless this variable is "true"; only the first call records the error.
		db.setEnv("CFG_COMPOSITION_MATRIX_ENABLED", "true");
		assertEquals(0, jpo().isCompositionMatrixEnabled(context, args(model)));
	}

	@Test
	void promotesAModelWithItsFeatures() throws Exception {
		String feature = create("Variant", "V", "Perpetual Resource");
		connect("Configuration Features", model, feature);
		// The Model created with Perpetual Resource is left Preliminary, while the one created
		// with Model moves to Active together with its Configuration Features.
		String otherPolicy = create("Model", "M2", "Perpetual Resource");
		assertEquals(0, jpo().autoPromoteContent(context, args(model)));
		assertEquals(0, jpo().autoPromoteContent(context, args(otherPolicy)));
		assertEquals("Active", state(model));
		assertEquals("Active", state(feature));
		assertEquals("Preliminary", state(otherPolicy));
	}

	@Test
	void addsAndRemovesAFrozenFcbType() throws Exception {
		assertEquals(0, jpo().updateFrozenFCB(context, args(model, "Variant", "ADD")));
		// The operation word is matched in any case; types are appended in call order and REMOVE
		// takes one out, keeping the rest.
		assertEquals(0, jpo().updateFrozenFCB(context, args(model, "VariantParameter", "add")));
		assertEquals("Variant,VariantParameter", attribute(model, "Frozen FCB"));
		assertEquals(0, jpo().updateFrozenFCB(context, args(model, "Variant", "REMOVE")));
		assertEquals("VariantParameter", attribute(model, "Frozen FCB"));

		// An empty type or an empty model id returns 1, the latter recording the input error
		// second; an unknown type throws instead.
		assertEquals(1, jpo().updateFrozenFCB(context, args(model, "", "ADD")));
		assertEquals(1, jpo().updateFrozenFCB(context, args("", "Variant", "ADD")));
		assertEquals(message("Error.InputUpdateFrozenFCB"), context.getErrors().get(1));
		assertThrows(Exception.class, () -> jpo().updateFrozenFCB(context, args(model, "Unknown", "ADD")));
	}
}
