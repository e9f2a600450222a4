package jpo.CfgDictionaryMdl;

import com.dassault_systemes.enovia.configuration.modeler.ConfigurationGovernanceCommon;
import com.dassault_systemes.enovia.configuration.modeler.ProductConfiguration;
import com.dassault_systemes.enovia.governance.modeler.GovernanceModelerCommon;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

/**
 * The <code>ConfigurationModelerUA_mxJPO</code> class represents the JPO
 * for user actions on Product Configuration objects.
 */
public class ConfigurationModelerUA_mxJPO extends ConfigurationGovernanceCommon {
	private static final String SUITE_KEY = "CfgDictionaryMdl";

	/**
	 * This is default constructor.
	 * 
	 * @throws Exception
	 *             if operation fails.
	 * @grant DS
	 */
	public ConfigurationModelerUA_mxJPO() throws Exception {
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
	public ConfigurationModelerUA_mxJPO(Context context, String[] args) throws Exception {
		// Check if argument passed is null
		if (args != null && args.length > 0) {
			// Only the first argument is used as the object id; a null or empty array leaves the
			// id unset.
			setId(args[0]);
		}
	}

	/**
	 * Recompute Price of List Price node for the specified Product Configuration
	 * object.
	 * 
	 * @param context
	 *            - A context
	 * @param args
	 *            - 0 : String , Object Id of the Product Configuration. 1 : String ,
	 *            Auto recompute flag.
	 */
	public void recomputeListPrice(Context context, String[] args) throws Exception {
		// Every failure, including the missing argument check below, is rethrown as a
		// FrameworkException that carries only the message.
		try {
			String prodConfId = args[0];
			String autocompute = args[1];
			// Retrieve alert message from properties file.
			String errorObject = EnoviaResourceBundle.getProperty(context, SUITE_KEY,
					"CfgDictionaryMdl.Alert.ObjectError", context.getSession().getLanguage());

			// Both the id and the flag are required; an empty flag is rejected rather than read as
			// false.
			if (GovernanceModelerCommon.isNullOrEmpty(prodConfId) || GovernanceModelerCommon.isNullOrEmpty(autocompute)) {

				throw new FrameworkException(errorObject);
			}
			// Any value other than "true" (case ignored) gives false, so "yes" or "1" turn auto
			// recompute off.
			boolean autoComputeFlag = Boolean.parseBoolean(autocompute);
			ProductConfiguration prodConf = new ProductConfiguration(prodConfId);
			// Call to Recompute Price of List Price node for the specified Product
			// Configuration object.
			prodConf.recomputeListPrice(context, autoComputeFlag);

		} catch (Exception ex) {
			throw new FrameworkException(ex.getMessage());
		}
	}

}
