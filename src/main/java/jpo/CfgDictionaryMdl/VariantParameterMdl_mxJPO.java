/*
 * Subclass whose constructor only forwards context and arguments to the base class.
 */
package jpo.CfgDictionaryMdl;

import matrix.db.Context;

public class VariantParameterMdl_mxJPO extends VariantParameterMdlBase_mxJPO
{
	public VariantParameterMdl_mxJPO(Context context, String[] args) throws Exception 

{
super(context, args); 
}
}
