/*
 * Trigger handlers for Build (Unit) objects. One links a Build to its Model when Unit Tracking is
 * not installed. Others refresh or initialize the Build's precomputed filter binary when unit
 * filtering is active. Two block freezing or creating a Build when related changes are incomplete
 * or the Model Version is Obsolete. Each trigger method returns 0 to let the event proceed, or 1
 * after raising an MQL error with a localized message, and turns unexpected exceptions into
 * FrameworkException. After a successful filter-binary update, the global RPE flag UPFB_UPDATED is
 * set to TRUE for the rest of the transaction.
 */
package jpo.CfgDictionaryMdl;

import com.dassault_systemes.enovia.changeaction.factory.ChangeActionFactory;
import com.dassault_systemes.enovia.configuration.modeler.Product;
import com.dassault_systemes.enovia.configuration.modeler.Unit;
import com.dassault_systemes.enovia.configuration.modeler.util.ConfigurationService;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;
import com.dassault_systemes.vplm.config.nav.factory.ConfigurationNavFactory;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.StringList;

public class UnitMdl_mxJPO extends Unit {

	/**
	 * Trace tag shared by all methods of this class.
	 */
	private final String CFGMDLUNITJPO = "CFGMDLUNITJPO";

	public UnitMdl_mxJPO() throws Exception {
		super();
	}

	/**
	 * Constructor used by the trigger framework: it binds this instance to the id in iArgs[0] when
	 * arguments are given.
	 */
	public UnitMdl_mxJPO(Context iContext, String[] iArgs) throws Exception {
		super();
		if ((iArgs != null) && (iArgs.length > 0)) {
			setId(iArgs[0]);
		}
	}

	/**
	 * Unit Tracking counts as installed when the suite registered under this install name is
	 * found; the args parameter is not read.
	 */
	private boolean isUNTInstalled(Context context,String[] args){
		String _productName = "appInstallTypeUnitTracking";
		return FrameworkUtil.isSuiteRegistered(context, _productName, false, null, null);
	}

	/**
	 * Connect Build with model. Extension checks if UNT is installed. If UNT is not installed Model is
	 * connected to Build object if not already connected.
	 * @param iContext
	 * @param iArgs
	 * @return
	 * @throws FrameworkException
	 */
	public int connectBuildToModel(Context iContext, String[] iArgs) throws FrameworkException {

		ConfigTrace.TraceIn(CFGMDLUNITJPO, "connectBuildToModel");
		int retValue = 0;
		try{

			// When Unit Tracking is installed, nothing is connected here and the method returns 0.
			if(!isUNTInstalled(iContext,null)){
				ConfigTrace.TraceIn(CFGMDLUNITJPO, "UNT is not installed.");
				// iArgs[0] is the Build and iArgs[1] the object the Build was created from, which
				// may be empty.
				String buildId = iArgs[0];
				String fromContextId = iArgs[1];
				ConfigTrace.Trace(CFGMDLUNITJPO, "BuildId="+buildId+"; FromContextId="+fromContextId);
				Unit buildObject = new Unit(buildId);
				String modelBuildRelName = PropertyUtil.getSchemaProperty(iContext, "relationship_ModelBuild");
				// Check if Build is connected with Model
				if(!buildObject.hasRelatedObjects(iContext, modelBuildRelName, false)){
					//Build is not connected to Model
					// Check if any fromContextId exists (From context would be Model or Model Version)
					if(isNullOrEmpty(fromContextId)){
						MqlUtil.mqlCommand(iContext, "error $1", new String[] {
								EnoviaResourceBundle.getProperty(iContext, "CfgDictionaryMdl",
										"CfgDictionaryMdl.Error.FromContextNotAvailabeForUnit",
										iContext.getSession().getLanguage())
								});
						ConfigTrace.Trace(CFGMDLUNITJPO, "ERROR: Build neither has Model or Model Version object availalbe.");
						return 1;
					}else{
						DomainObject fromObject = new DomainObject(fromContextId);
						String modelId = fromContextId;
						// A Model context is connected directly as the from side of the Model
						// Build relationship.
						if (fromObject.isKindOf(iContext,  PropertyUtil.getSchemaProperty(iContext, "type_Model"))){
							// from context is Model
							modelId = fromContextId;
							ConfigTrace.Trace(CFGMDLUNITJPO, "Connecting Model to Build...");
							DomainRelationship.connect(iContext, fromObject, modelBuildRelName, buildObject);
						}else if(fromObject.isKindOf(iContext,  PropertyUtil.getSchemaProperty(iContext, "type_Products"))){
							// A Model Version (Products kind) context is resolved to its Model's
							// physical id, so the Build is always linked to the Model, never to
							// the version.
							modelId = new Product(fromContextId).getModelPID(iContext);
							ConfigTrace.Trace(CFGMDLUNITJPO, "Connecting Model (from Model Version context) to Build...");
							DomainRelationship.connect(iContext, new DomainObject(modelId), modelBuildRelName, buildObject);
						}else{
							// unexpected from context is found on Build
							MqlUtil.mqlCommand(iContext, "error $1", new String[] {
									EnoviaResourceBundle.getProperty(iContext, "CfgDictionaryMdl",
											"CfgDictionaryMdl.Error.NeitherModelNorModelVersionAvailabeForUnit",
											iContext.getSession().getLanguage())
									});
							ConfigTrace.Trace(CFGMDLUNITJPO, "ERROR: Build neither has Model or Model Version object availalbe - From context is not .");
							return 1;

						}
					}
	    		}
			}
		}catch (Exception e){
			retValue = 1;
			// Only the exception message is kept in the FrameworkException.
			throw new FrameworkException(e.getMessage());
		}

		ConfigTrace.TraceOut(CFGMDLUNITJPO);

		return retValue;
	}

	/**
	 * Initialize FCB when Build is connected to Model.
	 * @param iContext
	 * @param iArgs
	 * @return
	 * @throws FrameworkException
	 */
	public int initializeFCBOnModelBuildConnection(Context iContext, String[] iArgs) throws FrameworkException {
		ConfigTrace.TraceIn(CFGMDLUNITJPO, "initializeFCBOnModelBuildConnection");
		int retValue = 0;
		try{
			// check if Unit Filtering is available or not
			if(!ConfigurationService.isUnitFilteringActivated(iContext)){
				ConfigTrace.TraceOut(CFGMDLUNITJPO);
				return retValue;
			}

			String buildId = iArgs[0];
			String fromContextId = iArgs[1];
			ConfigTrace.Trace(CFGMDLUNITJPO, "BuildId="+buildId+"; FromContextId="+fromContextId);
			Unit build = new Unit(buildId);
			// check if build object is initialized or not
			if(build.isInitialized(iContext)){
				build.updatePrecomputedFilterBinary(iContext);
			}else{
				build.initializePrecomputedFilterBinary(iContext);
			}
		}catch (Exception e){
			retValue = 1;
			throw new FrameworkException(e.getMessage());
		}finally{
			// The finally block traces out on every path, including after the early return above.
			ConfigTrace.TraceOut(CFGMDLUNITJPO);
		}

		return retValue;
	}

	/**
	 * Update the precomputed filter binary of the input Build and mark it as updated.
	 * @param iContext
	 * @param iArgs
	 * @return
	 * @throws FrameworkException
	 */
	public int updatePrecomputedFilterBinary(Context iContext, String[] iArgs) throws FrameworkException {
		ConfigTrace.TraceIn(CFGMDLUNITJPO, "updatePrecomputedFilterBinary");
		int retValue = 0;
		try{
			// The UPFB_UPDATED flag is only traced here; the update below runs whether or not it
			// is already TRUE.
			String sUPFBUpdated = PropertyUtil.getGlobalRPEValue(iContext, "UPFB_UPDATED");
			ConfigTrace.Trace(CFGMDLUNITJPO, "sUPFBUpdated="+sUPFBUpdated);
			if("TRUE".equalsIgnoreCase(sUPFBUpdated)){
				ConfigTrace.Trace(CFGMDLUNITJPO, "UPFB has already been updated.");
			}
			// check if Unit Filtering is available or not
			if(!ConfigurationService.isUnitFilteringActivated(iContext)){
				ConfigTrace.Trace(CFGMDLUNITJPO, "UPFB NOT ACTIVATED");
				return retValue;
			}
			String buildId = iArgs[0];
			ConfigTrace.Trace(CFGMDLUNITJPO, "BuildId="+buildId);
			Unit build = new Unit(buildId);
			build.updatePrecomputedFilterBinary(iContext);
			// The flag is set only after the update succeeds, so later code in the same
			// transaction can tell the binary was refreshed.
			PropertyUtil.setGlobalRPEValue(iContext, "UPFB_UPDATED", "TRUE");
		}catch (Exception e){
			retValue = 1;
			throw new FrameworkException(e.getMessage());
		}

		ConfigTrace.TraceOut(CFGMDLUNITJPO);

		return retValue;
	}
	/**
	 * Validates if input Build completely solves its impact given by related impacting changes
	 * @param context
	 * @param args
	 * @return 0 on success, otherwise - 1
	 */
	public int checkIncompleteChanges(Context context, String[] args) throws FrameworkException {
		int returnValue = 0;
		ConfigTrace.TraceIn(CFGMDLUNITJPO, "checkIncompleteChanges");
		try {
			String sBuildId = args[0];
			ConfigTrace.Trace(CFGMDLUNITJPO, "Checking for an incomplete change objects when freezing the Build - " + sBuildId);

			StringBuilder sb = new StringBuilder();
			// Builds the select "to[<Model Build relationship>].from.physicalid", which reads the
			// physical id of the Model on the from side of the Build's Model Build link.
			sb.append("to[");
			sb.append(PropertyUtil.getSchemaProperty(context, "relationship_ModelBuild"));
			sb.append("].from.physicalid");
			String sModelPIDSelect = sb.toString(); // syntax for Model PID
			StringList busSelect = new StringList();
			busSelect.add("physicalid");
			busSelect.add(sModelPIDSelect);

			DomainObject doBuild = new DomainObject(sBuildId);
			// One select call returns both the Build's and its Model's physical ids.
			BusinessObjectWithSelect bosBuild = doBuild.select(context, busSelect);
			String sBuildPID = bosBuild.getSelectData("physicalid");
			String sModelPidFromBuild = bosBuild.getSelectData(sModelPIDSelect);
			ConfigTrace.Trace(CFGMDLUNITJPO, "Build physicalid is - " + sBuildPID + ", Model physicalid is - " + sModelPidFromBuild);

			// The analysis service returns the physical ids of change objects that include this
			// Build under this Model.
			Set<String> impactedChangesPIDSet = new ConfigurationNavFactory().getIConfigDictionaryAnalysisServices()
					.getChangesIncludingUnit(context, sModelPidFromBuild, sBuildPID);
			ConfigTrace.Trace(CFGMDLUNITJPO, "List of all the Change object physical ids associated with Build - " + impactedChangesPIDSet.toString());

			if (null != impactedChangesPIDSet && !impactedChangesPIDSet.isEmpty()) {
				ChangeActionFactory factory = ChangeActionFactory.CreateChangeActionFactory();
				// The set is copied into a list for the change factory, which returns those
				// changes that are not complete.
				List<String> outputIncompleteChangeIDs = factory.getIncompleteChangeIdsFromInputPhysicalIdList(context, new ArrayList<String>(impactedChangesPIDSet));
				ConfigTrace.Trace(CFGMDLUNITJPO, "List incomplete Change object physical ids - " + outputIncompleteChangeIDs.toString());
				// Any single incomplete change blocks the freeze with an error and return 1; an
				// empty result lets it proceed.
				if (null != outputIncompleteChangeIDs && !outputIncompleteChangeIDs.isEmpty()) {
					MqlUtil.mqlCommand(context, "error $1", new String[] {
							EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdl",
									"CfgDictionaryMdl.Error.FreezingBuildWithIncompleteChange",
									context.getSession().getLanguage())
							});
					ConfigTrace.Trace(CFGMDLUNITJPO, "ERROR: Build has impacted change objects "+ outputIncompleteChangeIDs + ", which are not completed.");
					return 1;
				}
			}

		}catch (Exception e){
			returnValue = 1;
			e.printStackTrace();
			throw new FrameworkException(e);
		}finally{
			ConfigTrace.TraceOut(CFGMDLUNITJPO);
		}

		return returnValue;
	}
	/**
	 * Checks if input Model Version is obsolete when creating a Build
	 * If Model Version is Obsolete, it fails to create the object and displays appropriate message.
	 * @param context
	 * @param args
	 * @return 0 on success, otherwise - 1
	 */
	public int checkProductStateToCreateBuild(Context context, String[] args) throws FrameworkException {
		int returnValue = 0;
		ConfigTrace.TraceIn(CFGMDLUNITJPO, "checkProductStateToCreateBuild");
		try {
			// args[0] is the Model Version the Build is being created for.
			String mvId = args[0];
			DomainObject mvObject = new DomainObject(mvId);
			String currentState = mvObject.getInfo(context, "current");
			// The literal state name "Obsolete" is compared, not a name looked up through the
			// policy; any other state allows creation.
			if ("Obsolete".equals(currentState)) {
				MqlUtil.mqlCommand(context, "error $1", new String[] {
						EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdl",
								"CfgDictionaryMdl.Error.CreateUnitForObsoleteMV",
								context.getSession().getLanguage())
						});
				return 1;
			} else {
				return 0;
			}
		} catch (Exception e) {
			returnValue = 1;
			ConfigTrace.Trace(CFGMDLUNITJPO, e.getMessage());
			throw new FrameworkException(e);
		} finally {
			// The finally block traces out on both returns and on the rethrown exception.
			ConfigTrace.TraceOut(CFGMDLUNITJPO);
		}
	}
}
