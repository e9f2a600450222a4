package jpo.CfgDictionaryMdl;

import matrix.db.Context;

/**
 * ConfigurationRuleMdl_mxJPO Class
 */
public class ConfigurationRuleMdl_mxJPO extends ConfigurationRuleMdlBase_mxJPO {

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
    public ConfigurationRuleMdl_mxJPO(Context context, String[] args) throws Exception {
    	super(context, args);
    }

}
