package jpo.CfgDictionaryMdl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UnitMdlTest extends StandInTestBase {
	private static final String BINARY = "Precomputed Filter Binary";
	/**
	 * Set again before every test, so no test sees another's connections.
	 */
	String model, version, build, featureRel;

	@BeforeEach
	void modelWithVersionAndBuild() throws Exception {
		model = create("Model", "M", "Model");
		version = create("Product", "P", "Product");
		connect("Products", model, version);
		// Keeps the connection id, not the Variant's, because the computed binary is expected to
		// be "MODEL:" followed by this id.
		featureRel = connect("Configuration Features", model, create("Variant", "Color", "Perpetual Resource"));
		build = create("Unit", "B1", "Unit");
	}

	/**
	 * Builds the program on the build's id, so the methods below act on that build.
	 */
	private UnitMdl_mxJPO jpo() throws Exception {
		return new UnitMdl_mxJPO(context, args(build));
	}

	private int modelBuilds(String id) {
		return db.connections(id, "Model Build", null).size();
	}

	@Test
	void connectsTheBuildToItsModel() throws Exception {
		// An empty from-id is refused; the second refusal's message lands at errors index 1
		// because the first one is still there.
		assertEquals(1, jpo().connectBuildToModel(context, args(build, "")));
		assertEquals(message("Error.FromContextNotAvailabeForUnit"), context.getErrors().get(0));
		assertEquals(1, jpo().connectBuildToModel(context, args(build, create("Model Type", "MT", "Model Type"))));
		assertEquals(message("Error.NeitherModelNorModelVersionAvailabeForUnit"), context.getErrors().get(1));

		// Passing the version, not the model, still connects the build to the version's Model.
		assertEquals(0, jpo().connectBuildToModel(context, args(build, version)));
		assertEquals(model, db.connections(build, "Model Build", false).get(0).from);
		// Connecting the same build to the model again leaves one Model Build connection, not two.
		assertEquals(0, jpo().connectBuildToModel(context, args(build, model)));
		assertEquals(1, modelBuilds(build));

		String other = create("Unit", "B2", "Unit");
		assertEquals(0, new UnitMdl_mxJPO(context, args(other)).connectBuildToModel(context, args(other, model)));
		assertEquals(2, modelBuilds(model));
		// With unit tracking registered, the call still returns 0 but the new unit gets no Model
		// Build connection.
		db.setEnv("SUITE_REGISTERED_appInstallTypeUnitTracking", "true");
		String tracked = create("Unit", "B3", "Unit");
		assertEquals(0, new UnitMdl_mxJPO(context, args(tracked)).connectBuildToModel(context, args(tracked, model)));
		assertEquals(0, modelBuilds(tracked));
	}

	@Test
	void initializesOrUpdatesTheBinaryWhenUnitFilteringIsOn() throws Exception {
		connect("Model Build", model, build);
		assertEquals(0, jpo().initializeFCBOnModelBuildConnection(context, args(build, model)));
		// With unit filtering off, the binary stays empty.
		assertEquals("", attribute(build, BINARY));
		db.setEnv("CFG_UNIT_FILTERING_ACTIVATED", "true");
		assertEquals(0, jpo().initializeFCBOnModelBuildConnection(context, args(build, model)));
		assertEquals("MODEL:" + featureRel, attribute(build, BINARY));
		// A binary of just "MODEL:" with no ids is rewritten to the full one.
		db.setAttribute(build, BINARY, "MODEL:");
		assertEquals(0, jpo().initializeFCBOnModelBuildConnection(context, args(build, model)));
		assertEquals("MODEL:" + featureRel, attribute(build, BINARY));
	}

	@Test
	void updatesTheBinaryAndMarksItUpdated() throws Exception {
		connect("Model Build", model, build);
		assertEquals(0, jpo().updatePrecomputedFilterBinary(context, args(build)));
		assertEquals("", attribute(build, BINARY));
		// The marker stays unset while filtering is off and reads "TRUE" only after a real update.
		assertEquals("", db.getEnv("UPFB_UPDATED"));
		db.setEnv("CFG_UNIT_FILTERING_ACTIVATED", "true");
		assertEquals(0, jpo().updatePrecomputedFilterBinary(context, args(build)));
		assertEquals("MODEL:" + featureRel, attribute(build, BINARY));
		assertEquals("TRUE", db.getEnv("UPFB_UPDATED"));
	}

	@Test
	void freezesABuildOnlyWithCompleteChanges() throws Exception {
		connect("Model Build", model, build);
		String change = create("Change Action", "CA", "Change Action");
		connect("Change Affected Item", change, build);
		// A connected Change Action not yet Complete blocks the freeze, and moving it to Complete
		// lets it through.
		assertEquals(1, jpo().checkIncompleteChanges(context, args(build)));
		assertEquals(message("Error.FreezingBuildWithIncompleteChange"), context.getErrors().get(0));
		db.setState(change, "Complete");
		assertEquals(0, jpo().checkIncompleteChanges(context, args(build)));
	}

	@Test
	void createsNoBuildForAnObsoleteVersion() throws Exception {
		// A version in its first state may get a build; once Obsolete it is refused.
		assertEquals(0, jpo().checkProductStateToCreateBuild(context, args(version)));
		db.setState(version, "Obsolete");
		assertEquals(1, jpo().checkProductStateToCreateBuild(context, args(version)));
		assertEquals(message("Error.CreateUnitForObsoleteMV"), context.getErrors().get(0));
	}
}
