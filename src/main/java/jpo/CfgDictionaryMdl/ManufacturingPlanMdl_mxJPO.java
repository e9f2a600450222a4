/*
 * Checks whether a manufacturing plan still has incomplete change objects and, if so, reports a
 * localized error and returns 1. It selects the plan's physicalid and the physicalid of its model
 * in one query, then asks the configuration analysis service for the changes linked to that model
 * and plan. The change action factory narrows those changes down to the incomplete ones. Any
 * exception along the way is rethrown as a FrameworkException.
 */
package jpo.CfgDictionaryMdl;

import com.dassault_systemes.enovia.changeaction.factory.ChangeActionFactory;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;
import com.dassault_systemes.vplm.config.nav.factory.ConfigurationNavFactory;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.StringList;

public class ManufacturingPlanMdl_mxJPO {

	/**
	 * Tag passed to each ConfigTrace call, so the trace entries from this class share one channel.
	 */
	private final String CFGMDLManfPlanJPO = "CFGMDLManfPlanJPO";

	public ManufacturingPlanMdl_mxJPO(Context context, String[] args) throws Exception {
	}

	/**
	 * This method blocks freezing of a manufacturing plan while changes
	 * associated with it are not completed, raising an error in that case.
	 * 
	 * @param context
	 *            The Matrix context object.
	 * @param args
	 *            String[] Array of arguments.
	 * @return int 0 if trigger succeeds and 1 if trigger fails.
	 * @exception FrameworkException
	 */

	public int checkIncompleteChanges(Context context, String[] args) throws FrameworkException {
		int iReturn = 0;
		ConfigTrace.TraceIn(CFGMDLManfPlanJPO, "checkIncompleteChanges");
		try {
			String strManufacturingPlanId = args[0];
			ConfigTrace.Trace(CFGMDLManfPlanJPO,
					"Checking for an incomplete change objects when freezing the Manufacturing Plan - "
							+ strManufacturingPlanId);

			String strRelationshipAssociatedManufacturingPlans = PropertyUtil.getSchemaProperty(context,
					"relationship_AssociatedManufacturingPlans");
			
			String strRelationshipProducts = PropertyUtil.getSchemaProperty(context,
					"relationship_Products");
			String strRelationshipMainProduct = PropertyUtil.getSchemaProperty(context,
					"relationship_MainProduct");
			// Walks from the plan back over the associated manufacturing plans relationship to its
			// parent, then over the products relationship to the model, and returns that model's
			// physicalid.
			String strGetModelIds = ("to["+strRelationshipAssociatedManufacturingPlans+"]" + ".from.to["+strRelationshipProducts+"].from.physicalid");
			// Follows the same path but through the main product relationship; its value is used
			// only when the products path gives nothing.
			String strGetMainModelIds = ("to["+strRelationshipAssociatedManufacturingPlans+"]" + ".from.to["+strRelationshipMainProduct+"].from.physicalid");

			StringList slObjectSelectable = new StringList();
			slObjectSelectable.add("physicalid");
			slObjectSelectable.add(strGetModelIds);
			slObjectSelectable.add(strGetMainModelIds);

			String strMfgPlanPhyId;
			String strGetModelIdsSelect;
			String strGetMainModelIdsSelect;

			DomainObject doMfgPlan = new DomainObject(strManufacturingPlanId);
			// A single select fetches all three values at once.
			BusinessObjectWithSelect dboWithSelect = doMfgPlan.select(context, slObjectSelectable);

			strMfgPlanPhyId = dboWithSelect.getSelectData("physicalid");
			strGetModelIdsSelect = dboWithSelect.getSelectData(strGetModelIds);
			strGetMainModelIdsSelect = dboWithSelect.getSelectData(strGetMainModelIds);
			
			// The products-path id wins when it is non-null and non-empty; otherwise the
			// main-product id is taken, even if it is empty too.
			String strModelPhysId = (strGetModelIdsSelect != null && !strGetModelIdsSelect.isEmpty()) ? strGetModelIdsSelect : strGetMainModelIdsSelect;

			ConfigTrace.Trace(CFGMDLManfPlanJPO,
					"Manufacturing Plan physicalid is - " + strMfgPlanPhyId + ", Model physicalid is - " + strModelPhysId);

			Set<String> sChangePhysicalIds = new ConfigurationNavFactory().getIConfigDictionaryAnalysisServices()
					.getChangesIncludingExplicitlyManufPlan(context, strModelPhysId, strMfgPlanPhyId);
			ConfigTrace.Trace(CFGMDLManfPlanJPO,
					"List of all the Change object physical ids - " + sChangePhysicalIds.toString());

			// With no related changes there is nothing to test, so the method returns 0.
			if (sChangePhysicalIds != null && !sChangePhysicalIds.isEmpty()) {
				ChangeActionFactory changeFactory = ChangeActionFactory.CreateChangeActionFactory();
				// The set is copied into a list because the factory takes a List of physical ids.
				List<String> incompleteChangeIds = changeFactory.getIncompleteChangeIdsFromInputPhysicalIdList(context,
						new ArrayList<String>(sChangePhysicalIds));
				ConfigTrace.Trace(CFGMDLManfPlanJPO,
						"List incomplete Change object physical ids - " + incompleteChangeIds.toString());

				// One incomplete change is enough to fail the check.
				if (incompleteChangeIds != null && !incompleteChangeIds.isEmpty()) {
					iReturn = 1;
					String strMessage = EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdl",
							"CfgDictionaryMdl.Error.FreezingManufacturingPlanWithIncompleteChange",
							context.getSession().getLanguage());
					// Raises the localized message through MQL so that the user sees the reason
					// for the refusal.
					MqlUtil.mqlCommand(context, "error $1", new String[] { strMessage });
					ConfigTrace.Trace(CFGMDLManfPlanJPO, "ERROR: Manufacturing Plan has impacted change objects "
							+ incompleteChangeIds + ", which are not completed.");
				}
			}
		} catch (Exception e) {
			iReturn = 1;
			e.printStackTrace();
			// Rewraps the original exception so the caller receives a FrameworkException with the
			// cause attached.
			throw new FrameworkException(e);
		} finally {

			// Running in finally pairs TraceOut with TraceIn on both the normal path and the
			// exception path.
			ConfigTrace.TraceOut(CFGMDLManfPlanJPO);
		}
		return iReturn;
	}

}
