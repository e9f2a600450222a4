/*
 * Trigger handlers for Model Type objects. Each trigger method reads object ids from its argument
 * array and returns 0 to let the operation go on. It returns 1 after raising an MQL error with a
 * localized message, or rethrows failures, usually wrapped. The freeze and unfreeze checks walk
 * the version graph by physical id and compare the related objects' current states with state
 * lists taken from the Model Type policy. The delete check can be skipped through a global RPE
 * flag. The two promote methods either move a Preliminary Model Type forward or put every revised
 * or cloned business object into InWork. Every method brackets its work with TraceIn/TraceOut
 * under one trace tag.
 */
package jpo.CfgDictionaryMdl;

import com.dassault_systemes.enovia.configuration.modeler.ModelType;
import com.dassault_systemes.enovia.configuration.modeler.util.VersionGraphUtil;
import com.dassault_systemes.enovia.governance.modeler.AutoPromoteFirstRevision;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public class ModelTypeMdl_mxJPO extends ModelType {
	/**
	 * Shared trace tag, so every trace line written by this class can be filtered together.
	 */
	private static final String CFGMDLMTYPEJPO = "CFGMDLMTYPEJPO";

	public ModelTypeMdl_mxJPO() throws Exception {
		super();
	}

	/**
	 * Constructor used when the class is invoked as a trigger: it binds this instance to the
	 * object id in iArgs[0], and with null or empty args no id is set.
	 */
	public ModelTypeMdl_mxJPO(Context iContext, String[] iArgs) throws Exception {
		super();
		if ((iArgs != null) && (iArgs.length > 0)) {
			ConfigTrace.TraceIn(CFGMDLMTYPEJPO, "ModelTypeMdl_mxJPO");
			ConfigTrace.Trace(CFGMDLMTYPEJPO, "constructor MTID=" + iArgs[0]);
			setId(iArgs[0]);
			ConfigTrace.TraceOut(CFGMDLMTYPEJPO);

		}

	}
	/**
	 * checkParentNotInFrozen
	 * For freezing a Model Type. Fails if the Model Type has a parent in the version graph
	 * whose current state is one of the policy states selected for Frozen.
	 * @param iContext
	 * @param iArgs
	 * @return
	 * @throws FrameworkException
	 */
	public int checkParentNotInFrozen(Context iContext, String[] iArgs) throws FrameworkException {
		int retValue = 0;
		ConfigTrace.TraceIn(CFGMDLMTYPEJPO, "checkParentNotInFrozen");
		try{
			String modelTypeId = iArgs[0];
			ConfigTrace.Trace(CFGMDLMTYPEJPO, "checking whether parent is frozen when freezing MT="+modelTypeId);
			ModelType modelType = new ModelType(modelTypeId);
			// The version graph is keyed by physical id, so the object id from the trigger is
			// converted before the parent lookup.
			String physicalId = modelType.getInfo(iContext, "physicalid");
			String parentPID = VersionGraphUtil.getParentPID(iContext, physicalId);
			// A Model Type without a parent, such as the first one in a graph, passes this check
			// with 0.
			if(!isNullOrEmpty(parentPID)){
				// The state list is built from the Model Type policy around its Frozen state, and
				// the boolean flag selects which states getPolicyStates returns.
				StringList frozenStateList = getPolicyStates(iContext, "policy_ModelType",
						"state_Frozen", true);
				DomainObject obj = new DomainObject(parentPID);
				// The parent's current state name is compared against the list, so a parent in any
				// listed state blocks the promotion.
				if(frozenStateList.contains(obj.getInfo(iContext, "current"))){
					// Running "error $1" with the message as a bound parameter makes the MQL event
					// fail, and the return of 1 tells the trigger framework to block it.
					MqlUtil.mqlCommand(iContext, "error $1", new String[] {
							EnoviaResourceBundle.getProperty(iContext, "CfgDictionaryMdl",
									"CfgDictionaryMdl.Error.FreezingMTChildWithParentNotInfozenState",
									iContext.getSession().getLanguage())});
					ConfigTrace.Trace(CFGMDLMTYPEJPO, "ERROR: Context Model Type has parent evolution="+parentPID+" not in frozen state.");
					ConfigTrace.TraceOut(CFGMDLMTYPEJPO);
					return 1;
				}
			}
		}catch (Exception e){
			retValue = 1;
			throw new FrameworkException(e);
		}

		ConfigTrace.TraceOut(CFGMDLMTYPEJPO);

		return retValue;
	}
	/**
	 * checkChildInFrozen
	 * For unfreezing a Model Type. Fails if a child reached through an Evolution or Derivative
	 * relationship is in one of the policy states selected from InWork.
	 * @param iContext
	 * @param iArgs
	 * @return
	 * @throws FrameworkException
	 */
	public int checkChildInFrozen(Context iContext, String[] iArgs) throws FrameworkException {
		int retValue = 0;
		ConfigTrace.TraceIn(CFGMDLMTYPEJPO, "checkChildInFrozen");
		try{
			String modelTypeId = iArgs[0];
			ConfigTrace.Trace(CFGMDLMTYPEJPO, "checking whether child MT(s) is frozen when unfreezing MT="+modelTypeId);
			ModelType modelType = new ModelType(modelTypeId);
			String physicalId = modelType.getInfo(iContext, "physicalid");
			// Both Evolution and Derivative children are gathered, so a derived branch counts the
			// same as a next version when unfreezing.
			List relationshipTypes = new ArrayList<>();
			relationshipTypes.add(ENOVersioningSemanticRelationType.EVOLUTION);
			relationshipTypes.add(ENOVersioningSemanticRelationType.DERIVATIVE);
			List<String> derivePIDList = VersionGraphUtil.getChildPIDList(iContext, physicalId, relationshipTypes);
			// With no children there is nothing to check, and the method falls through to return
			// 0.
			if(null != derivePIDList && derivePIDList.size() > 0){
				StringList frozenStateList = getPolicyStates(iContext, "policy_ModelType",
						"state_InWork", false);
				StringList selectables = new StringList(1);
				selectables.add("current");
				final boolean fetchTo = true;
				//now check state of each of the derived MT
				Map<String ,Map<String, Object>> derivedObjectsInfo =  getBusDetails(iContext, derivePIDList, selectables, fetchTo);
				for(Map.Entry<String ,Map<String, Object>> childEntry : derivedObjectsInfo.entrySet()){
					Map<String, Object> value       = childEntry.getValue();
					String              childMTRevn = childEntry.getKey();
					String 				childMTState = (String) value.get("current");
					// The first child whose state is in the list stops the loop and blocks the
					// demotion, so the remaining children are not examined.
					if(frozenStateList.contains(childMTState)){
						MqlUtil.mqlCommand(iContext, "error $1", new String[] {
								EnoviaResourceBundle.getProperty(iContext, "CfgDictionaryMdl",
										"CfgDictionaryMdl.Error.UnfreezingMTParentwithChildInfrozenState",
										iContext.getSession().getLanguage())});
						ConfigTrace.Trace(CFGMDLMTYPEJPO, "ERROR: Context Model Type has child evolution="+childMTRevn+" in frozen state.");
						ConfigTrace.TraceOut(CFGMDLMTYPEJPO);
						return 1;
					}
	    		 }
			}
		}catch (Exception e){
			retValue = 1;
			throw new FrameworkException(e);
		}

		ConfigTrace.TraceOut(CFGMDLMTYPEJPO);

		return retValue;
	}
	/**
	 * checkForChild
	 * For delete Model Type. Extension checks whether the Model Type has a derivative.
	 * If so, it fails to delete the object and displays appropriate message.
	 * @param iContext
	 * @param iArgs
	 * @return
	 * @throws Exception
	 */
	public int checkForChild(Context iContext, String[] iArgs) throws Exception {
		int returnValue = 0;
		ConfigTrace.TraceIn(CFGMDLMTYPEJPO, "checkForChild");
		// A global RPE value of "TRUE" (case-insensitive), set earlier in the same transaction,
		// means the derivative check was already done, so it is skipped and 0 returned.
		String hasDerivativeChecked = PropertyUtil.getGlobalRPEValue(iContext, "HASDERIVATIVECHECKED");
		ConfigTrace.Trace(CFGMDLMTYPEJPO, "hasDerivativeChecked=" + hasDerivativeChecked);
		if ("TRUE".equalsIgnoreCase(hasDerivativeChecked)) {
			ConfigTrace.TraceOut(CFGMDLMTYPEJPO);
			return returnValue;
		} else {
			try {
				// Missing arguments raise IllegalArgumentException, which the catch below traces
				// and rethrows unchanged.
				if (iArgs == null || iArgs.length < 1) {
					throw (new IllegalArgumentException());
				}
				String modelTypeId = iArgs[0];
				// A null id is only traced; the method then returns 0, so the delete is not
				// blocked.
				if(modelTypeId == null){
					ConfigTrace.Trace(CFGMDLMTYPEJPO, "UNABLE TO CHECK: Model Type ID found as null!!!");
				}else{
					// hasDerivative is called on this instance with only the context, so
					// modelTypeId serves here just for the null check.
					if(hasDerivative(iContext)) {
						String sMsgKey  = "CfgDictionaryMdl.Error.DeleteMTContainingDerivativeRevision";
						String ErrorMsg = EnoviaResourceBundle.getProperty(iContext, "CfgDictionaryMdlStringResource",
								iContext.getLocale(), sMsgKey);
						MqlUtil.mqlCommand(iContext, "error $1",new String[]{ErrorMsg});
						return 1;
					}
				}
			}
			catch (Exception e) {
				// Errors are traced under the model tag and rethrown as is, so the caller sees the
				// original exception type.
				ConfigTrace.Trace("CFGMDLMODELJPO", "ERROR : " + e.getMessage());
				ConfigTrace.TraceOut("CFGMDLMODELJPO");
				throw e;
			}
			ConfigTrace.TraceOut(CFGMDLMTYPEJPO);
			return returnValue;
		}

	}
	/**
	 * isModelVersionReleased
	 * Checks if the context Model Version is released.
	 * If it is not released, it fails and displays appropriate message.
	 * @param iContext
	 * @param iArgs
	 * @return
	 * @throws Exception
	 */
	public int isModelVersionReleased(Context iContext, String[] iArgs) throws Exception {
		ConfigTrace.TraceIn(CFGMDLMTYPEJPO, "isModelVersionReleased");
		// iArgs[0] is only traced; the object actually checked is the context Model Version
		// obtained below.
		ConfigTrace.Trace(CFGMDLMTYPEJPO, "MT id="+iArgs[0]);
		try {
			String modelVersionId = this.getContextObjectId(iContext);
			ConfigTrace.Trace(CFGMDLMTYPEJPO, "Context MV id="+modelVersionId);
			DomainObject mvObject = new DomainObject(modelVersionId);
			String currentState = mvObject.getInfo(iContext, "current");
			String physicalProductPolicy = PropertyUtil.getSchemaProperty(iContext, "policy_Product");
			// The released state name is looked up from the symbolic names of the Product policy,
			// not hard-coded, so it follows the installed schema.
			String releasedStateName = FrameworkUtil.lookupStateName(iContext, physicalProductPolicy, "state_Release");
			ConfigTrace.Trace(CFGMDLMTYPEJPO, "cxt MV id="+modelVersionId+"; state="+currentState);
			// Only an exact match with the Release state passes. Any other state raises the error
			// and returns 1, and a null state ends in the catch.
			if (currentState.equals(releasedStateName)) {
				return 0;
			} else {
				String sMsgKey  = "CfgDictionaryMdl.Error.MVContextNotReleasedInMTFrozenPromote";
				String ErrorMsg = EnoviaResourceBundle.getProperty(iContext,"CfgDictionaryMdlStringResource",
				                                        iContext.getLocale(), sMsgKey);
				MqlUtil.mqlCommand(iContext, "error $1", new String[]{ErrorMsg});
				return 1;
			}
		}catch (Exception e){
			throw new Exception(e);
		}finally{
			// The finally block writes TraceOut on every path, including both returns and the
			// rethrow.
			ConfigTrace.TraceOut(CFGMDLMTYPEJPO);
		}
	}
	/**
	 * autoPromoteContent for the input object ModelType.
	 * If the ModelType follows the Model Type policy and its current state is Preliminary,
	 * it is promoted through AutoPromoteFirstRevision.
	 * Otherwise nothing is done.
	 * @param iContext
	 * @param iArgs - args[0] will have ModelType Id.
	 * @return 0; errors are thrown.
	 */
	public int autoPromoteContent(Context iContext, String[] iArgs) throws Exception {
		ConfigTrace.TraceIn(CFGMDLMTYPEJPO, "autoPromoteContent");

		try{
			// Missing arguments throw, unlike a null id, which is only traced below.
			if (iArgs == null || iArgs.length < 1) {
				throw (new IllegalArgumentException());
			}
			String modelTypeId = iArgs[0];
			if(modelTypeId != null){
				ConfigTrace.Trace(CFGMDLMTYPEJPO, "Model Type ID - "+ modelTypeId);

				ModelType modelType = new ModelType(modelTypeId);
				StringList selectList = new StringList(2);
				selectList.add("current");
				selectList.add("policy");
				// Current state and policy are read in one query.
				Map<String, String> mtInfo = modelType.getInfo(iContext, selectList);

				String currentPolicy = mtInfo.get("policy");
				String modelTypePolicy = PropertyUtil.getSchemaProperty(iContext, "policy_ModelType");
				ConfigTrace.Trace(CFGMDLMTYPEJPO, "MT Obj's Policy=" + currentPolicy + "; System MT Policy=" +modelTypePolicy);

				// Objects governed by any other policy are left untouched, because the Preliminary
				// state is looked up only in the Model Type policy.
				if (modelTypePolicy.equals(currentPolicy)) {
					String preliminaryState = FrameworkUtil.lookupStateName(iContext, modelTypePolicy, "state_Preliminary");
					String currState = mtInfo.get("current");
					ConfigTrace.Trace(CFGMDLMTYPEJPO, "currState=" + currState);
					// Only a Model Type still in Preliminary is promoted; in any other state the
					// method returns 0 without changes.
					if (currState.equals(preliminaryState)) {
							// The target state and the promotion itself are decided by
							// AutoPromoteFirstRevision for the MODEL_TYPE kind.
							AutoPromoteFirstRevision.promoteObjectToState(iContext, modelTypeId,
									AutoPromoteFirstRevision.ObjectType.MODEL_TYPE);
					}
				}
			}else{
				ConfigTrace.Trace(CFGMDLMTYPEJPO, "UNABLE TO PROMOTE: Model Type ID found as null!!!");
			}
		}
		catch (Exception exception) {

			ConfigTrace.Trace("CFGMDLMODELJPO", "ERROR : " + exception.getMessage());

			ConfigTrace.TraceOut("CFGMDLMODELJPO");

			throw exception;
		}
		ConfigTrace.TraceOut(CFGMDLMTYPEJPO);

		return 0;
	}
	/**
	 * autoPromoteOnReviseOrClone parses the map of new objects for a BatchRevise or BatchClone event
	 * and moves each listed business object (entries starting with "B") to InWork.
	 *
	 * @param iContext
	 * @param iArgs -- requires 2 items: map with all the new objects and event type
	 * @return 0; errors are thrown.
	 */
	public int autoPromoteOnReviseOrClone(Context iContext, String[] iArgs) throws Exception {
		ConfigTrace.TraceIn(CFGMDLMTYPEJPO, "autoPromoteOnReviseOrClone");
		int retValue = 0;
		try{
			String revisedOrClonedObjectsMap="";
			String event="";
			// Both the object map (iArgs[0]) and the event name (iArgs[1]) are required; with
			// fewer arguments the method throws.
			if (iArgs != null && iArgs.length >= 2) {
				revisedOrClonedObjectsMap = iArgs[0];
				event = iArgs[1];
			}
			else {
				throw new Exception("Error: missing parameters for trigger ModelTypeMdl_mxJPO::autoPromoteOnReviseOrClone");
			}

			ConfigTrace.Trace(CFGMDLMTYPEJPO, "revisedOrClonedObjectsMap="+revisedOrClonedObjectsMap);
			ConfigTrace.Trace(CFGMDLMTYPEJPO, "event="+event);
			// Only BatchRevise and BatchClone events are accepted; any other event name throws.
			if ( !"BatchRevise".equals(event) && !"BatchClone".equals(event)   ) {
				throw new Exception("Error: unsupported event for trigger ModelTypeMdl_mxJPO::autoPromoteOnReviseOrClone");
			}

			// Sets drop duplicate ids, so each business object is moved to InWork at most once.
			HashSet			businessObjectMap	= new HashSet();
			HashSet			relationObjectMap	= new HashSet();
			// Items are separated by ";" and fields by ",". The id is the second field minus its
			// first character; for example, an item "B,xABC" adds "ABC" to the business set.
			String[] items = revisedOrClonedObjectsMap.split(";");
			for (int i= 0; i<items.length; i++) {
				if (items[i]==null || items[i].equals(""))
					continue;

				// The first character selects the kind: "B" for business objects, "R" for
				// relationships, and items starting with anything else are ignored.
				if (items[i].substring(0,1).equals("B")) {
					String[] ids = items[i].split(",");
					businessObjectMap.add(ids[1].substring(1));
				}
				else if (items[i].substring(0,1).equals("R")) {
					String[] ids = items[i].split(",");
					relationObjectMap.add(ids[1].substring(1));
				}
			}
			ConfigTrace.Trace(CFGMDLMTYPEJPO, "businessObjectMap="+businessObjectMap);
			ConfigTrace.Trace(CFGMDLMTYPEJPO, "relationTypeObjectMap="+relationObjectMap);

			if ( null != businessObjectMap && businessObjectMap.size()>0) {
				for (Object obj : businessObjectMap) {
					String  modelTypeId	= (String) obj;
		            ModelType om = new ModelType(modelTypeId);
		            //put MT in InWork
		            om.moveToInWork(iContext);
				}
			}

		}catch (Exception ex){
			retValue = 1;
			// The rethrown exception keeps only the message text, not the original cause.
			throw new Exception(ex.getMessage());
		}

		ConfigTrace.TraceOut(CFGMDLMTYPEJPO);

		return retValue;
	}

}
