package jpo.CfgDictionaryMdl;

import com.dassault_systemes.enovia.configuration.modeler.ConfigurationRule;
import com.dassault_systemes.enovia.governance.modeler.GovernanceModelerCommon;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import matrix.db.Context;

/**
 * The <code>ConfigurationRuleMdlBase_mxJPO</code> holds trigger checks for
 * Configuration Rule objects.
 * 
 */
public class ConfigurationRuleMdlBase_mxJPO extends ConfigurationRule {

	/**
	 * Trace category shared by every method of this class.
	 */
	private final String CFGMDLCFGRULEJPO = "CFGMDLCFGRULEJPO";
	private static final String SUITE_KEY = "CfgDictionaryMdl";

	/**
	 * This is default constructor.
	 * 
	 * @throws Exception
	 *             if operation fails.
	 * @grant DS
	 */
	public ConfigurationRuleMdlBase_mxJPO() throws Exception {
		// Nothing to do.
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param args
	 *            object id to check.
	 * @throws Exception
	 *             if the operation fails.
	 * 
	 * @grant DS
	 */
	public ConfigurationRuleMdlBase_mxJPO(Context context, String[] args) throws Exception {
		// Check if argument passed is null
		if (args != null && args.length > 0) {
			// Only the first argument is used as the object id; a null or empty array leaves the
			// id unset.
			setId(args[0]);
		}
	}

	/**
	 * Prevents deletion of a Configuration Rule connected via more than one
	 * parent
	 * 
	 * @param context
	 *            -
	 * @param args
	 *            - Object Id of Context CfgRule which is being deleted
	 * @throws FrameworkException
	 * @return int - 0 for no error 1 for error this would fail the deletion
	 */

	public int checkIfCfgRuleConnectedElsewhere(Context context, String[] args) throws Exception {
		// The trace is closed only on success, because the catch block rethrows before TraceOut is
		// reached.
		ConfigTrace.TraceIn(CFGMDLCFGRULEJPO, "checkIfCfgRuleConnectedElsewhere");
		int iReturn = 0;
		String errorMsg = "Error occured";
		try {
			String strCfgRuleId = args[0];

			ConfigurationRule cfgRule = new ConfigurationRule(strCfgRuleId);

			// A rule with more than one parent cannot be deleted, because the other parents still
			// use it.
			boolean hasMoreThanOneParent = cfgRule.hasMoreThanOneParents(context);
			if (hasMoreThanOneParent) {
				iReturn = 1;
				errorMsg = EnoviaResourceBundle.getProperty(context, SUITE_KEY,
						"CfgDictionaryMdl.Alert.ConfigurationRuleUsedElseWhere", context.getSession().getLanguage());
				// The localized message is thrown here and caught below, where it is rethrown with
				// the same text, so the deletion fails by exception and not by the return value.
				throw new FrameworkException(errorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			iReturn = 1;
			// Because of this throw, the method only ever returns 0; failures always arrive as
			// exceptions.
			throw new FrameworkException(e.getMessage());
		}
		ConfigTrace.TraceOut(CFGMDLCFGRULEJPO);
		return iReturn;
	}

	/**
	 * Check if a Configuration Rule is referenced by a Model Version in the
	 * Release state
	 * 
	 * @param context
	 *            the Matrix context object
	 * @param args
	 *            - contains 0th element as Configuration Rule object ID
	 * @return int - 1 if referenced by a released Model Version, otherwise 0.
	 * @throws FrameworkException
	 */

	public int checkForAReleasedModelVersion(Context context, String[] args) throws Exception {
		ConfigTrace.TraceIn(CFGMDLCFGRULEJPO, "checkForAReleasedModelVersion");
		int iReturn = 0;
		try {
			String strCfgRuleObjectId = args[0];
			ConfigTrace.Trace(CFGMDLCFGRULEJPO, "checking for CfgRule=" + strCfgRuleObjectId);

			ConfigurationRule cfgRule = new ConfigurationRule(strCfgRuleObjectId);
			// Where clause matching objects in the Release state
			String strWhere = "(" + "current == \""
					+ PropertyUtil.getSchemaProperty(context, "policy", "Configuration Rule", "state_Release") + "\")";

			boolean isCfgRuleReleasedMV = cfgRule.checkForAReferencedModelVersion(context, strWhere);
			if (isCfgRuleReleasedMV) {
				String message = EnoviaResourceBundle.getProperty(context, SUITE_KEY,
						"CfgDictionaryMdl.Error.DemoteReleasedCfgRuleUsedInReleasedModelVersion",
						context.getSession().getLanguage());
				// The MQL error command blocks the operation, and the return of 1 marks the
				// trigger as failed.
				iReturn = 1;
				MqlUtil.mqlCommand(context, "error $1", new String[] { message });
			}
		} catch (Exception e) {
			throw new FrameworkException(e);
		}
		ConfigTrace.TraceOut(CFGMDLCFGRULEJPO);
		return iReturn;
	}

	/**
	 * Check whether the Configuration Rule is in the Release state or a later
	 * one, before deleting it.
	 * 
	 * @param context
	 *            the Matrix context object
	 * @param args
	 *            - contains 0th element as Configuration Rule object ID
	 * @return int - 1 if the state is not valid, otherwise 0.
	 * @throws FrameworkException
	 */

	public int checkForValidState(Context context, String[] args) throws Exception {
		// Returns 1 when the current state is not among the states before Release.
		ConfigTrace.TraceIn(CFGMDLCFGRULEJPO, "checkForValidState");
		int iReturn = 0;
		try {
			ConfigTrace.Trace(CFGMDLCFGRULEJPO, "Got into checkForValidState....");
			String strCfgRuleObjectId = args[0];
			ConfigurationRule cfgRule = new ConfigurationRule(strCfgRuleObjectId);
			ConfigTrace.Trace(CFGMDLCFGRULEJPO, "cfgRuleObjectId=" + strCfgRuleObjectId);
			String currentState = cfgRule.getInfo(context, "current");
			// The true flag gives the states before Release, so Release and the states after it
			// are refused.
			if (!GovernanceModelerCommon.getPolicyStates(context, "policy_ConfigurationRule", "state_Release", true)
					.contains(currentState)) {
				iReturn = 1;
				String message = EnoviaResourceBundle.getProperty(context, SUITE_KEY,
						"CfgDictionaryMdl.Error.DeleteReleaseObsoleteCfgRule", context.getSession().getLanguage());
				// A notice only informs the user; the blocking comes from the return value of 1.
				MqlUtil.mqlCommand(context, "notice $1", new String[] { message });
			}
		} catch (Exception e) {
			throw new FrameworkException(e);
		}
		ConfigTrace.TraceOut(CFGMDLCFGRULEJPO);
		return iReturn;
	}
	
}
