/*
 * Trigger entry class that only forwards context and arguments to
 * ProductConfigurationMdlBase_mxJPO.
 */
package jpo.CfgDictionaryMdl;

import matrix.db.Context;

public class ProductConfigurationMdl_mxJPO  extends  ProductConfigurationMdlBase_mxJPO{
	public ProductConfigurationMdl_mxJPO(Context iContext, String[] iArgs) throws Exception {
		super(iContext, iArgs);
	}
}
