/*
 * Tests the check of a new Variant Parameter value against the bounds stored on its Configuration
 * Features connection. The bounds sit in attributes named after the parameter, such as W.MinValue
 * and W.MaxValue. A refusal returns 1 and leaves a notice, not an error, on the context.
 */
package jpo.CfgDictionaryMdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VariantParameterMdlTest extends StandInTestBase {

	private int check(String relId, String attribute, String newValue) throws Exception {
		// Always passes "5" as the third argument; only the connection, attribute name and new
		// value vary.
		return new VariantParameterMdl_mxJPO(context, args(relId)).checkNewVPValue(context, args(relId, attribute, "5", newValue));
	}

	@Test
	void checksTheNewValueAgainstTheBoundsOfItsConnection() throws Exception {
		String model = create("Model", "M", "Model");
		String rel = connect("Configuration Features", model, create("Variant Parameter", "W", "Perpetual Resource"));
		db.declareAttribute("W.Value", "Integer");
		db.setAttribute(rel, "W.MinValue", "1");
		db.setAttribute(rel, "W.MaxValue", "10");
		assertEquals(0, check(rel, "W.Value", "8"));
		// "7 mm" is accepted with no notice, like the plain 8 above.
		assertEquals(0, check(rel, "W.Value", "7 mm"));
		assertTrue(context.getNotices().isEmpty());
		assertEquals(1, check(rel, "W.Value", "12"));
		assertEquals(message("Error.VPValueNotInRange"), context.getNotices().get(0));
		// 0 is below MinValue 1, so it is refused like 12 above MaxValue 10.
		assertEquals(1, check(rel, "W.Value", "0"));

		// An empty bound leaves that side open: with no MaxValue, 12 passes, and with no MinValue,
		// 0 passes.
		db.setAttribute(rel, "W.MaxValue", "");
		assertEquals(0, check(rel, "W.Value", "12"));
		db.setAttribute(rel, "W.MinValue", "");
		db.setAttribute(rel, "W.MaxValue", "10");
		assertEquals(0, check(rel, "W.Value", "0"));
		assertEquals(1, check(rel, "W.Value", "11"));
		// A fraction for an Integer attribute throws instead of returning 1.
		assertThrows(Exception.class, () -> check(rel, "W.Value", "9.5"));
	}

	@Test
	void comparesARealValueAsADouble() throws Exception {
		String rel = connect("Configuration Features", create("Model", "M", "Model"), create("Variant Parameter", "L", "Perpetual Resource"));
		db.declareAttribute("L.Value", "Real");
		db.setAttribute(rel, "L.MinValue", "0.5");
		db.setAttribute(rel, "L.MaxValue", "1.5");
		assertEquals(0, check(rel, "L.Value", "1.25"));
		// As a Real, 1.25 lies within 0.5 to 1.5 and passes, while 0.4 falls below and is refused.
		assertEquals(1, check(rel, "L.Value", "0.4"));
	}

	@Test
	void refusesAnEmptyConnectionId() throws Exception {
		assertEquals(1, check("", "W.Value", "8"));
		assertEquals(message("Error.SetVPValueNoRelIdProvided"), context.getNotices().get(0));
	}
}
