package com.matrixone.apps.effectivity;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.eMatrixDateFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;

/**
 * STAND-IN, not the platform: the date effectivity type (keyword DATE) and the compiler of a
 * date filter "@EF_DATE(MM/dd/yyyy hh:mm:ss a)" into the binary "DATE:&lt;epoch millis&gt;" that the
 * stand-in's Product.getCfgFeatureStructure reads.
 */
public class EffectivityFramework {
	private static final String DATE_KEYWORD = "DATE";

	public Map getEffectivityTypeSettings(Context context) {
		Map<String, Object> settings = new HashMap<>();
		HashMap<String, String> date = new HashMap<>();
		date.put("keyword", DATE_KEYWORD);
		settings.put("Date", date);
		return settings;
	}

	public Map getFilterCompiledBinary(Context context, String expression) throws Exception {
		Matcher matcher = Pattern.compile("@EF_" + DATE_KEYWORD + "\\((.+)\\)").matcher(expression);
		if (!matcher.matches()) {
			throw new FrameworkException("Effectivity expression not understood: " + expression);
		}
		Map<String, String> result = new HashMap<>();
		result.put("compiledBinary", "DATE:" + eMatrixDateFormat.getInputDateFormat().parse(matcher.group(1)).getTime());
		return result;
	}
}
