/*
 * Trigger entry class that passes context and arguments to ProductMdlBase_mxJPO.
 */
package jpo.CfgDictionaryMdl;

import matrix.db.Context;

public class ProductMdl_mxJPO  extends  ProductMdlBase_mxJPO{
	public ProductMdl_mxJPO(Context iContext, String[] iArgs) throws Exception {
		super(iContext, iArgs);
	}
}
