package jpo.CfgDictionaryMdl;

import matrix.db.Context;

/**
 * The <code>ConfigurationFeatureMdl</code> class contains implementation code
 * for the CfgDictionaryMdl.ConfigurationFeatureMdl business interface.
 *
 */
public class ConfigurationFeatureMdl_mxJPO  extends ConfigurationFeatureMdlBase_mxJPO{

    /**
     * The constructor
     * @param context the eMatrix <code>Context</code> object
     * @param args args[0] (optional) holds the object id
     * @throws Exception if the operation fails
     */
    public ConfigurationFeatureMdl_mxJPO(Context context, String[] args)
        throws Exception
    {
        // All behaviour comes from the base class; this subclass only passes the optional object
        // id through.
        super(context, args);
    }
}
