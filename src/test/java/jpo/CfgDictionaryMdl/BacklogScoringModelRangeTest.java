/*
 * Drives the range program through the EVENT environment value: for "attribute choices" it returns
 * 0 and publishes every allowed value, each in braces, in BACKLOGSCORINGMODELRANGE; for "modify"
 * it checks ATTRVALUE, returning 0 and emptying that variable for a listed value, 1 otherwise.
 */
package jpo.CfgDictionaryMdl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BacklogScoringModelRangeTest extends StandInTestBase {

	@Test
	void publishesChoicesThenChecksTheEnteredValue() throws Exception {
		BacklogScoringModelRange_mxJPO range = new BacklogScoringModelRange_mxJPO(context, args());
		db.setEnv("EVENT", "attribute choices");
		assertEquals(0, range.mxMain(context, args()));
		assertEquals("{ScoringModel_RICE}{ScoringModel_ValueEffort}{none}", db.getEnv("BACKLOGSCORINGMODELRANGE"));

		db.setEnv("EVENT", "modify");
		db.setEnv("ATTRVALUE", "ScoringModel_ValueEffort");
		assertEquals(0, range.mxMain(context, args()));
		assertEquals("", db.getEnv("BACKLOGSCORINGMODELRANGE"));
		// Lower-case "rice" is refused although ScoringModel_RICE is listed.
		db.setEnv("ATTRVALUE", "rice");
		assertEquals(1, range.mxMain(context, args()));
	}
}
