package jpo.CfgDictionaryMdl;

import matrix.db.Context;

/**
 * ConfigurationMdlCommon_mxJPO class
 */
public class ConfigurationMdlCommon_mxJPO extends ConfigurationMdlCommonBase_mxJPO {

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
	public ConfigurationMdlCommon_mxJPO(Context context, String[] args) throws Exception {
		// Passes the arguments unchanged to the base constructor, so any object id handling is
		// decided there.
		super(context, args);
	}
}
