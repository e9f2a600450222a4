/*
 * Inherits every ModelMdlBase_mxJPO check, forwarding constructor arguments unchanged.
 */
package jpo.CfgDictionaryMdl;

import matrix.db.Context;

public class ModelMdl_mxJPO extends ModelMdlBase_mxJPO {

	public ModelMdl_mxJPO(Context context, String[] args) throws Exception {
    	super(context, args);
    }
}
