/*
 * Trigger entry points for Product Configuration objects. Each takes args with args[0] as the
 * object id (or, for updateFilterBinaries, transaction history text) and returns 0 to let the
 * operation go on or 1 to block it, after posting a localized message through the MQL "error"
 * command. The checks cover promotion (released context model and model type, selected options
 * present in the product dictionary, rule status, inactive Varies By content), freeze and unfreeze
 * against evolution parents and children, and deletion of a configuration with a derivative.
 * Several methods read the id held by this instance, so that id must be set by the args
 * constructor or by setId before they run.
 */
package jpo.CfgDictionaryMdl;

import com.dassault_systemes.enovia.configuration.modeler.ConfigurationGovernanceCommon;
import com.dassault_systemes.enovia.configuration.modeler.Product;
import com.dassault_systemes.enovia.configuration.modeler.ProductConfiguration;
import com.dassault_systemes.enovia.configuration.modeler.util.VersionGraphUtil;
import com.dassault_systemes.enovia.governance.modeler.AutoPromoteFirstRevision;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.domain.util.eMatrixDateFormat;
import com.matrixone.apps.effectivity.EffectivityFramework;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import matrix.db.Context;
import matrix.util.StringList;

public class ProductConfigurationMdlBase_mxJPO extends
		ProductConfiguration {

	/**
	 * Trace channel name passed to ConfigTrace by this class's methods. The catch blocks in
	 * autoPromoteContent and checkForPCChild write to "CFGMDLMODELJPO" instead.
	 */
	private final String    CFGMDLPRODUCTCFGJPO = "CFGMDLPRODUCTCFGJPO";
	
    /**
     * Leaves the instance without an id. Methods that query this object need setId first, as
     * checkSelectedOptionsExist and validateBatchRulesForPromoteCheck do.
     */
    public ProductConfigurationMdlBase_mxJPO () throws Exception {}

	/**
	 * When args is non-empty, args[0] becomes this instance's id. The later getContextObjectId,
	 * getInfo, hasDerivative, getInactiveVariesByRelPIDAsSOs and isSync calls on this rely on it.
	 * With null or empty args no id is set.
	 */
	public ProductConfigurationMdlBase_mxJPO (Context context, String[]	args) throws Exception {
		
		if (args != null && args.length > 0) {
			ConfigTrace.TraceIn(CFGMDLPRODUCTCFGJPO, "ProductConfigurationMdlBase_mxJPO");
			ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "constructor PCID="+args[0]);

	        setId(args[0]);
	        
			ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);
	    }
	}

	public int recomputeListPriceOnPCPromoteToActive(Context context,String[] args) throws Exception {
		ConfigTrace.TraceIn(CFGMDLPRODUCTCFGJPO, "recomputeListPriceOnPCPromoteToActive");
		
		// Starts at 1, but the only path that reaches the return first sets it to 0; any failure
		// leaves by the throw instead.
		int iReturn = 1;
		
		try {
			String sPCIdPromoted = args[0];
			
	        ProductConfiguration poPC = new ProductConfiguration(sPCIdPromoted);
	        
			// The recompute runs only when the stored list price is reported stale, so an
			// up-to-date configuration is not written to.
			boolean bListPriceUpToDate = poPC.isListPriceUpToDate(context);
			ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "bListPriceUpToDate="+bListPriceUpToDate);
			
			//recompute list price
			if (!bListPriceUpToDate) {
				poPC.recomputeListPrice(context, true);
			}
		} catch (Exception e) {
			// Only the message text of the original exception is passed into the
			// FrameworkException.
			throw new FrameworkException (e.getMessage());
		}

		iReturn = 0;
		ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);
		return iReturn;
	}
	public int updateFilterBinaries(Context context,String[] args) throws Exception {
		ConfigTrace.TraceIn(CFGMDLPRODUCTCFGJPO, "updateFilterBinaries");
	
		int iReturn = 0;
		// Global RPE flag that gates the filter binary refresh further down. Only a
		// case-insensitive "TRUE" enables it; null or any other value skips it for every object.
		String updatePCFilterBinary = PropertyUtil.getGlobalRPEValue(context, "UpdatePCFilterBinary");
		ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "UpdatePCFilterBinary="+updatePCFilterBinary);

		ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "transHistories=");
	
		String sTransHistory = args[0];
		// args[0] is parsed by getHistoryMap as transaction history text, not as an object id.
		try {
			//Step 1: Preparing transaction history
			Map<String,List<String>> mpObjectIdHistory = getHistoryMap(context, sTransHistory);
			
			ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "BUS IDs' HISTORY MAP\n" + mpObjectIdHistory);

			
			// getHistoryMap returns null for null or empty history text, and an empty map when no
			// business-object block was found. Both cases end with success.
			if (null == mpObjectIdHistory || mpObjectIdHistory.size() <= 0) {
				//no history in this transaction
				ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);
				return iReturn;
			}
			
			//Don't promote on "demote" or "reserve"/"unreserve" events
			//Step 2: Preparing objects to promote
			Set<String> sObjIds = mpObjectIdHistory.keySet();
			ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "objectids to update=" + sObjIds);
			
			// Keys are the ids taken from each business-object block of the history, so each
			// object is handled once per call.
			for (String sObjId: sObjIds) {
				ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "Processing PCID=" + sObjId);
				//Skip frozen PC
				boolean bPCFrozen = ConfigurationGovernanceCommon.isFrozenState(context, sObjId);
				ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "isPCFrozen=" + bPCFrozen);
				// A frozen configuration is skipped entirely: it is neither promoted nor given new
				// filter binaries.
				if (bPCFrozen) {
					continue;
				}

	        	ProductConfiguration objPCPromoted = new ProductConfiguration(sObjId);
				String currState = objPCPromoted.getInfo(context, "current");
				ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "currState="+currState);

				// Promotion needs all three conditions: none of this object's history lines
				// mention demote, reserve or unreserve, and its current state is the literal name
				// "Preliminary". For example, lines "id=X", "type=businessobject",
				// "history=modify" with state Preliminary lead to a promotion. A "history=demote"
				// line in the same block prevents it.
				if (!isDemoteEvent(mpObjectIdHistory.get(sObjId)) 
						&& !isReserveUnreserveEvent(mpObjectIdHistory.get(sObjId))
						&& "Preliminary".equals(currState)) {  
					//Promote from Preliminary state
					AutoPromoteFirstRevision.promoteObjectToState(context, sObjId, AutoPromoteFirstRevision.ObjectType.PRODUCT_CONFIGURATION);

				}
				//If RPE checked, update Filter binaries
				if ("TRUE".equalsIgnoreCase(updatePCFilterBinary)) {
					// The refresh runs whether or not the object was just promoted, as long as it
					// is not frozen and the RPE flag is TRUE.
					objPCPromoted.updateFilterBinaries(context);
				}
			}
		} catch (Exception e) {
			iReturn = 1;
			// The caught exception is rethrown as a plain Exception carrying only its message, so
			// callers see a failure and not a return code.
			throw new Exception (e.getMessage());
		}			
		
		ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);
		return iReturn;
	}
	/**
	 * Plain substring test on each stored line. A null or empty list counts as no demote.
	 */
	private boolean isDemoteEvent(List<String> lHistory) throws Exception {
		if (null != lHistory && lHistory.size() > 0) {
			for (String sHistory: lHistory) {
				if (sHistory.indexOf("history=demote") > -1) {
					return true;
				}
			}
		}
		return false;
	}
	private boolean isReserveUnreserveEvent(List<String> lHistory) throws Exception {
		if (null != lHistory  && lHistory.size() > 0) {
			for (String sHistory:lHistory) {
				// Two tests are needed because "history=unreserve" does not contain
				// "history=reserve" as a substring.
				if (sHistory.indexOf("history=reserve") > -1 
						|| sHistory.indexOf("history=unreserve") > -1) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Checks MV and MT context objects states; 
	 * If in release, proceed; if not stop promotion
	 * @param context
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public int isProdConfContextObjectReleased (Context context,String[] args) throws Exception {
		String sExecClass = "isProdConfContextObjectReleased";
		ConfigTrace.TraceIn(CFGMDLPRODUCTCFGJPO, sExecClass);
		int iReturn = 0;
		
		String sPCId = args[0];
		ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "PC id="+sPCId);

		try {
			// The context model is resolved from this instance's id. sPCId from args[0] is only
			// traced.
			String sCtxMVId = this.getContextObjectId(context);
			
			ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "Context MV id="+sCtxMVId);
			
			//Check MV in Release state
			DomainObject poCtxMV = new DomainObject(sCtxMVId);
			String sMVCurrent = poCtxMV.getInfo(context, DomainObject.SELECT_CURRENT);
			// The Release state name is looked up from its symbolic policy and state names, so the
			// comparison uses the real state name of the Product policy.
			String sReleaseStateMV = FrameworkUtil.lookupStateName(context, PropertyUtil.getSchemaProperty(context, "policy_Product"), "state_Release");

			ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "cxt MV id="+sCtxMVId + "; state="+sMVCurrent);
		
			if (!sMVCurrent.equals(sReleaseStateMV)) {
				String sErrMsg = EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdlStringResource", context.getLocale(), "CfgDictionaryMdl.Error.MVContextNotReleasedInPCFrozenPromote");
				// Posts the localized message as an MQL error for the running transaction. The
				// method then returns 1 so the promotion is blocked.
				MqlUtil.mqlCommand(context, "error $1", new String[]{sErrMsg});
				ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);
				iReturn = 1;
			} else {
				// This selects the current state of the connected model type. If nothing is
				// connected, the result is empty and the model type check is skipped.
				String sMTCurrent = this.getInfo(context, "from[" + PropertyUtil.getSchemaProperty(context, "relationship_ConfigurationModelType")+ "].to.current");
		        
		        // Same lookup as for the model, but against the Model Type policy.
		        String sReleaseStateMT = FrameworkUtil.lookupStateName(context, PropertyUtil.getSchemaProperty(context, "policy_ModelType"), "state_Release");
		        ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "cxt MT state="+sMTCurrent);

		    	//no MT state means no check
		    	if (!isNullOrEmpty(sMTCurrent) && !sMTCurrent.equals(sReleaseStateMT)) {
					String sErrMsg = EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdlStringResource", context.getLocale(), "CfgDictionaryMdl.Error.MTContextNotReleasedInPCFrozenPromote");
					MqlUtil.mqlCommand(context, "error $1", new String[]{sErrMsg});
					iReturn = 1;
		    	}
			}
		} catch (Exception e) {
			throw new Exception (e);
		} finally {
			ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);
		}
		return iReturn;
	}
	/**
	 * Checks Selected Options existence in Dictionary,
	 * filtered by the Start Effectivity date if provided 
	 * @param context
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public int checkSelectedOptionsExist (Context context,String[] args) throws Exception {
		String sExecClass = "checkSelectedOptionsExist";
		ConfigTrace.TraceIn(CFGMDLPRODUCTCFGJPO, sExecClass);
		int iReturn = 0;
		
		String sPCId = args[0];
		ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "PC id="+sPCId);

		try {
	        // Binds this instance to args[0] so the later structure and attribute queries read the
	        // configuration being promoted.
	        this.setId(sPCId);
	        
	        // Relationship physical ids of the configuration's selected options. These are
	        // compared below against relationship physical ids from the product dictionary.
	        List<String> lSelectedOptionRelPIDs = this.getCfgStuctureRelPIDsAsSOs(context);
	        ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "soRelPIDsList="+lSelectedOptionRelPIDs);

	        //handle StartEffectivity during promotion
			String sStartEffectivity = getFormattedDateForEffectivity(context, getInfo(context, "attribute["+ PropertyUtil.getSchemaProperty(context, "attribute_StartEffectivity") + "]"));

			ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "StartEffectivity="+sStartEffectivity);

			EffectivityFramework poEffectivityFwk = new EffectivityFramework();
			// Map of effectivity type settings keyed by type name. Only the "Date" entry's
			// "keyword" is used, to build the date clause.
			Map mpEffExpressions = poEffectivityFwk.getEffectivityTypeSettings(context);
			
			// Stays empty when no Date setting or keyword exists, giving a clause of the form
			// "@EF_(date)".
			String keyword = "";
	  		if (mpEffExpressions != null && mpEffExpressions.containsKey("Date")) {
			    Map mpEffExpression_Date = (HashMap)mpEffExpressions.get("Date");
				if (mpEffExpression_Date != null)
					keyword = (String)mpEffExpression_Date.get("keyword");
	  		}
	  		
			//prepare AST clause of Effectivity
			String sEffExpression = sStartEffectivity;
			String sParsedEffBin = "";
			StringBuffer parsedExpressionBuffer = new StringBuffer();

			// With a start effectivity, an expression such as "@EF_K(d)" is built from keyword K
			// and formatted date d, then compiled. Without one, sParsedEffBin stays empty and that
			// empty binary is passed to the structure query.
			if (!isNullOrEmpty(sStartEffectivity)) {
				parsedExpressionBuffer.append("@EF_");
				parsedExpressionBuffer.append(keyword);
				parsedExpressionBuffer.append("(");
				parsedExpressionBuffer.append(sStartEffectivity);
				parsedExpressionBuffer.append(")");
				
				sEffExpression = parsedExpressionBuffer.toString();
				Map mpEffExpressionBinary = poEffectivityFwk.getFilterCompiledBinary(context, sEffExpression);
				sParsedEffBin = (String)mpEffExpressionBinary.get("compiledBinary");
			}
			ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "EffFilterBin="+sParsedEffBin);

			//get features of product from dictionary with effectivities
			StringList selectedRelStmts = new StringList("physicalid[connection]");
			// The dictionary comes from the configuration's context product, not from the
			// configuration itself.
			Product oProd = new Product(this.getContextProductObjectId(context));
			// Requests one physicalid[connection] value per feature relationship, filtered by the
			// compiled effectivity binary.
			MapList relfeaturesListMap = oProd.getCfgFeatureStructure(context, null, selectedRelStmts, sParsedEffBin, (short)0, false);

			List lDictRelPIDs = new ArrayList();

			for (Iterator iter=relfeaturesListMap.iterator();iter.hasNext();) {
				Map mpTemp = (Map) iter.next();
				lDictRelPIDs.add((String) mpTemp.get("physicalid[connection]"));
			}
			ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "RelPID list in dictionary="+lDictRelPIDs);

			List lSONotInDict = new ArrayList();
			// Set difference done with ArrayList.contains: any selected option whose relationship
			// id is missing from the dictionary list is collected. Duplicates in the selection are
			// collected more than once.
			for (String sSelectOptionRelPID: lSelectedOptionRelPIDs) {
				if (!lDictRelPIDs.contains(sSelectOptionRelPID)) {
					lSONotInDict.add(sSelectOptionRelPID);
				}
			}

			// One error message is raised however many options are missing; the missing ids appear
			// only in the trace.
			if (lSONotInDict.size() > 0) {
				ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "Selected Options RelPID not in dictionary="+lSONotInDict);

				String sErrMsg = EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdlStringResource", context.getLocale(), "CfgDictionaryMdl.Error.SelectedOptionNotExistInPCPromote");
				MqlUtil.mqlCommand(context, "error $1", new String[]{sErrMsg});
				iReturn = 1;
			}
		} catch (Exception e) {
			throw new Exception (e);
		} finally {
			ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);
		}
		return iReturn;
	}
    /**
     * Converts a stored start effectivity date into the input date format for the session's time
     * zone and locale. Null or empty input returns an empty string, which callers treat as no
     * effectivity.
     */
    private String getFormattedDateForEffectivity(Context context, String sDateEffectivity) throws Exception {
        ConfigTrace.TraceIn(CFGMDLPRODUCTCFGJPO, "getFormattedDateForEffectivity");
        ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "sDateEffectivity="+sDateEffectivity);
        
        String sDateEffectivityInput = sDateEffectivity;
        String effectivityDateInput = "";
        
        if(sDateEffectivity != null && !sDateEffectivity.isEmpty()){
                 
            Calendar clientCalendar = Calendar.getInstance(TimeZone.getTimeZone(context.getSession().getTimezone()));
            // Offset in hours as a double. For example, a zone offset of 3600000 ms plus a DST
            // offset of 3600000 ms gives 7200000 / 3600000 = 2.0, and a half-hour zone gives
            // values such as 5.5.
            double clientTimeZoneOffset = (clientCalendar.get(Calendar.ZONE_OFFSET) + clientCalendar.get(Calendar.DST_OFFSET)) / (60.0 * 60000.0);

            // Convert the stored date to display format, then to input format
            sDateEffectivityInput = eMatrixDateFormat
                    .getFormattedDisplayDate(sDateEffectivity, clientTimeZoneOffset, context.getLocale());
            
            // Only this second conversion is returned. sDateEffectivityInput is just the
            // intermediate display-format string.
            effectivityDateInput = eMatrixDateFormat.getFormattedInputDate(context, sDateEffectivityInput, clientTimeZoneOffset, context.getLocale());

        }
		ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "effectivityDateInput="+effectivityDateInput);

        ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);
        return effectivityDateInput;
    }
	/**
	 * Ensures that the rule compliancy status is "Valid" and the completeness status is "Complete"
	 * @param context
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public int validateBatchRulesForPromoteCheck (Context context,String[] args) throws Exception {
		String sExecClass = "validateBatchRulesForPromoteCheck";
		ConfigTrace.TraceIn(CFGMDLPRODUCTCFGJPO, sExecClass);
		int iReturn = 0;
		
		String sPCId = args[0];
		ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "PC id="+sPCId);

		try {
			//States check
			String attrRuleCompliancy = PropertyUtil.getSchemaProperty(context,"attribute_RuleCompliancyStatus");
			String attrCompleteness = PropertyUtil.getSchemaProperty(context,"attribute_CompletenessStatus");
			String sLanguage = context.getSession().getLanguage();
			
			StringList slAttributes = new StringList();
			slAttributes.add("attribute["+attrRuleCompliancy+"]");
			slAttributes.add("attribute["+attrCompleteness+"]");
			// Binds this instance to args[0] before reading the two status attributes.
			this.setId(sPCId);
			// Returns a map keyed by the same select strings, so the lookups below use
			// slAttributes entries as keys.
			Map mpPCAttrs = getInfo(context,slAttributes);
			String sErrMsg = null;
			// Compliancy is checked first, and only one message is raised per call. A null
			// attribute value fails, because equalsIgnoreCase(null) is false. Matching ignores
			// case, so "VALID" passes.
			if (!"Valid".equalsIgnoreCase((String) mpPCAttrs.get(slAttributes.get(0)))) {
				sErrMsg = EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdlStringResource", context.getLocale(), "CfgDictionaryMdl.Error.RuleCompliancyStatusNotValid");
				MqlUtil.mqlCommand(context, "error $1", new String[]{sErrMsg});
				iReturn = 1;
			} else if (!"Complete".equalsIgnoreCase((String) mpPCAttrs.get(slAttributes.get(1)))) {
				sErrMsg = EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdlStringResource", context.getLocale(), "CfgDictionaryMdl.Error.RuleCompletenessStatusNotComplete");
				MqlUtil.mqlCommand(context, "error $1", new String[]{sErrMsg});
				iReturn = 1;
			}
			
		} catch (Exception e) {
			throw new Exception (e);
		} finally {
			ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);
		}
		return iReturn;
	}
	/**
	 * Blocks promotion when the Selected Options contain inactive Varies By content
	 * @param context
	 * @param args
	 * @return
	 * @throws Exception
	 */
	public int inactiveFeaturePromoteStateCheck (Context context,String[] args) throws Exception {
		String sExecClass = "inactiveFeaturePromoteStateCheck";
		ConfigTrace.TraceIn(CFGMDLPRODUCTCFGJPO, sExecClass);
		int iReturn = 0;
		
		String sPCId = args[0];
		ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "PC id="+sPCId);

		try {
			// Queries the Varies By content of this instance's id, not of sPCId, which is only
			// traced.
			List lInactiveVBContentsRelPIDs = getInactiveVariesByRelPIDAsSOs(context);
			
			if (null != lInactiveVBContentsRelPIDs && lInactiveVBContentsRelPIDs.size() > 0) {
				ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "Selected Options contain 'Inactive Varies By'="+lInactiveVBContentsRelPIDs);

				String sErrMsg = EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdlStringResource", context.getLocale(), "CfgDictionaryMdl.Error.SelectedOptionsContainVariesBy");
				MqlUtil.mqlCommand(context, "error $1", new String[]{sErrMsg});
				iReturn = 1;
				// Returns at once after posting the error, so the configuration is not examined
				// further.
				return iReturn;
			}
			
		} catch (Exception e) {
			throw new Exception (e);
		}	

		ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);
		return iReturn;
	}	
	/*
	 * Auto promotes a Product Configuration from the Preliminary state
	 * when it is governed by the system Product Configuration policy.
	 * */
	public int autoPromoteContent(Context context, String[] args) throws Exception
	{
		final String METHOD_NAME		= "autoPromoteContent";
        ConfigTrace.TraceIn( CFGMDLPRODUCTCFGJPO, METHOD_NAME);

        try
        {
            // Missing arguments raise IllegalArgumentException. The catch block below also catches
            // it, traces it and rethrows it.
            if(args == null || args.length < 1)
            {
                throw new IllegalArgumentException();
            }
            
            final String sPCId = args[0];
            
            if (sPCId != null)
            {
            	ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "Product Configuration ID - " + sPCId);

            	ProductConfiguration oProdCfg = new ProductConfiguration(sPCId);

            	StringList listPCBusFields = new StringList(2);
                listPCBusFields.add(DomainObject.SELECT_CURRENT);
                listPCBusFields.add(DomainObject.SELECT_POLICY);
            	Map mapPCCurrentAndPolicy = oProdCfg.getInfo(context, listPCBusFields);

            	// Current state and policy come from one getInfo call with both selects.
            	String sPCPolicy = (String)mapPCCurrentAndPolicy.get(DomainObject.SELECT_POLICY);
                String sSystemPolicy = PropertyUtil.getSchemaProperty(context,"policy_ProductConfiguration");
                ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "PC Obj's Policy=" + sPCPolicy + "; System PC Policy=" + sSystemPolicy);

                // Only configurations governed by the system Product Configuration policy are
                // auto-promoted. Other policies pass unchanged with return 0.
                if (sSystemPolicy.equals(sPCPolicy))
                {
                  	// The Preliminary state name is resolved through the policy, so the comparison
                  	// uses the real name rather than a literal.
                  	String sSourceState = FrameworkUtil.lookupStateName(context, sSystemPolicy, "state_Preliminary");
            		String sCurrent = (String)mapPCCurrentAndPolicy.get(DomainObject.SELECT_CURRENT);
            		ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "currState="+sCurrent);

            		if (sCurrent.equals(sSourceState))
                	{
                		// Promotion is delegated to AutoPromoteFirstRevision. Any exception it
                		// raises reaches the catch block and is rethrown.
                		AutoPromoteFirstRevision.promoteObjectToState(context,sPCId,AutoPromoteFirstRevision.ObjectType.PRODUCT_CONFIGURATION);
                	} 
            	}
            } else 
            	ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "UNABLE TO PROMOTE: Product Configuration ID found as null!!!");
        } catch (Exception e)
        {
            ConfigTrace.Trace("CFGMDLMODELJPO", "ERROR : " + e.getMessage());
            ConfigTrace.TraceOut("CFGMDLMODELJPO");
            throw e;
        }
		
        ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);

		/* always returns success unless an exception is thrown */
		return 0;
	}
	/*
	 * PC cannot be deleted if it has a derivative
	 * */
	public int checkForPCChild(Context context, String[] args) throws Exception
	{
		final String METHOD_NAME		= "checkForPCChild";
        ConfigTrace.TraceIn( CFGMDLPRODUCTCFGJPO, METHOD_NAME);
		
		// When this global RPE value is a case-insensitive "TRUE", the derivative check is skipped
		// and deletion proceeds with 0.
		String hasDerivativeChecked = PropertyUtil.getGlobalRPEValue(context, "HASDERIVATIVECHECKED");
		ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "hasDerivativeChecked="+hasDerivativeChecked);

		if ("TRUE".equalsIgnoreCase(hasDerivativeChecked)){
			ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);
            return 0;
		}else{
			
			try
	        {
	            if(args == null || args.length < 1)
	            {
	                throw new IllegalArgumentException();
	            }
	            
	            final String sPCId = args[0];
	            if (null != sPCId)
	            {
	            	// The derivative test runs on this instance's id. sPCId from args[0] is only
	            	// checked for null.
	            	if (hasDerivative(context))
	        		{
						String sErrMsg = EnoviaResourceBundle.getProperty(context, "CfgDictionaryMdlStringResource", context.getLocale(), "CfgDictionaryMdl.Error.DeletePCContainingDerivativeRevision");
						MqlUtil.mqlCommand(context, "error $1", new String[]{sErrMsg});
	        			
	            		// Blocks the deletion after posting the localized error.
	            		return 1;
	        		}
	            	
	            } else 
	            	ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "UNABLE TO CHECK: Product Configuration ID found as null!!!");
	        } catch (Exception e)
	        {
	            ConfigTrace.Trace("CFGMDLMODELJPO", "ERROR : " + e.getMessage());
	            ConfigTrace.TraceOut("CFGMDLMODELJPO");
	            throw e;
	        }
		}
		
        ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);

		/* always returns success unless an error is raised */
		return 0;
	}

	
	//Builds a map of object id to its transaction history lines
	private Map<String,List<String>> getHistoryMap(Context context, String sTransHistory) throws Exception {
		ConfigTrace.TraceIn(CFGMDLPRODUCTCFGJPO, "getHistoryMap");
		
		ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "transaction history=\n"+sTransHistory);

		Map<String,List<String>> mpObjectIdHistory = null;
		try{
			if (!isNullOrEmpty(sTransHistory)) {
				mpObjectIdHistory = new HashMap<String,List<String>>();
				
				List<String> lobjectHistory = null;
				// Of these flags, only bIsBusinessObject decides whether a block is stored; all
				// are reset when a new block starts.
				boolean bIsBusinessObject = false;
				boolean bHasCreateAction = false;
				boolean bHasModifyAction = false;
				boolean bHasConnectAction = false;
				boolean bConnectPC = false;
				String currId = null;
				
				//[CREATE] (new) revisioned from: 83CCFD48000067CD5578C91700007A1F
				BufferedReader objReader = new BufferedReader(new StringReader(sTransHistory));
				String sLine = objReader.readLine();

				while (sLine != null) {
					
					ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "line="+sLine);

					//Store histories by objectid
					if (sLine.indexOf("id=") > -1) {
						// Creates the first list only once an id line appears. Lines before it are
						// not stored; each of them triggers the warning trace below.
						if (null == lobjectHistory) {
							lobjectHistory = new ArrayList<String>();
						}
					} 
					
					// Matches either an explicit "history=create" or a create line that records a
					// revision source.
					if (sLine.indexOf("history=create") > -1 || (sLine.indexOf("create") > -1 && sLine.indexOf("revisioned from:") > -1)) {
						bHasCreateAction = true;
						ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "has history=create");

						if (sLine.indexOf("revisioned from:") > -1) {
		                    // The offset 16 is the length of "revisioned from:", so the substring
		                    // is the source id that follows it. The id is only traced.
		                    String sTempSubStr = sLine.substring(sLine.indexOf("revisioned from:") + 16, sLine.length());
		                    String strFrezParentRecId = sTempSubStr.trim();
		                    if (!isNullOrEmpty(strFrezParentRecId)) {
		                    	ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "is a new revision / derivation of: " + strFrezParentRecId);
		                    }
						}
					}

					if (sLine.indexOf("type=businessobject") > -1) {
						bIsBusinessObject = true;
					}
					
					if (sLine.indexOf("history=modify") > -1) {
						bHasModifyAction = true;
					}
					if (sLine.indexOf("history=connect") > -1) {
						bHasConnectAction = true;
					}
					if (sLine.indexOf("connect Product Configuration") > -1) {
						bConnectPC = true;
					}
					if (null != lobjectHistory) {
						lobjectHistory.add(sLine.trim());
					} else {
						ConfigTrace.TraceIn(CFGMDLPRODUCTCFGJPO, "WARNING: TRANSACTION HISTORY DOES NOT START WITH ID");
					}
					
					// Reads ahead, so the test below can close the current block before the next
					// line is processed.
					sLine = objReader.readLine();
					
					//Store histories by objectid
					if (null != sLine && sLine.indexOf("id=") > -1 || null == sLine) {
						//sLine holds the next id
						if (null != lobjectHistory  && !lobjectHistory.isEmpty()) {
							ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "saves object's history...");
							
							//save only BO's history, not relationship's
					           if (bIsBusinessObject) {
					        	    ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "currID "+lobjectHistory.get(0));
					        	    currId = lobjectHistory.get(0);
					                // The first line of a block always contains "id=", so the key
					                // is the rest of that line: "id=1.2.3" gives key "1.2.3". A
					                // later block with the same id replaces the earlier one.
					                mpObjectIdHistory.put(currId.substring(currId.indexOf("id=")+"id=".length(), currId.length()),lobjectHistory);
					           }
						}
						//start a new list of history
						if (null != sLine && sLine.indexOf("id=") > -1) {
							lobjectHistory = new ArrayList<String>();
							bHasCreateAction = false;
							bHasModifyAction = false;
							bHasConnectAction = false;
							bConnectPC = false;
							
							bIsBusinessObject = false;
							
							ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "starts new object history list");
							ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "ID line="+sLine);
						}
					}
				}
				objReader.close();
			}	
			
		}catch (Exception e) {
			throw new Exception(e);
		}
		ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);
		return mpObjectIdHistory;
	}  

	/**
	 * Check the state of the parent evolution of product configuration prior to freezing
	 * Used in Freeze trigger
	 * Implementation used : getPolicyStates / VersionGraphUtil.getParentPID
	 * @param context
	 * @param args
	 * @return
	 * @throws FrameworkException
	 */
	public int checkParentNotInFrozen(Context context, String[] args) throws FrameworkException 
	 { 
	     int iReturn = 0;
	     ConfigTrace.TraceIn(CFGMDLPRODUCTCFGJPO, "checkParentNotInFrozen");
	     // Runs as a freeze check: it blocks when the configuration's evolution parent is still in
	     // one of the listed states.
	     try
	     {
	    	 String sPCId = args[0];
		     ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "checking whether parent is frozen when freezing PC="+sPCId);

	    	 ProductConfiguration prodConfig = new ProductConfiguration(sPCId);
	    	 String sPCPID = prodConfig.getInfo(context, "physicalid");
		     ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "sPCPID="+sPCPID);

		     // Parent found through the version graph using the physical id. With no parent the
		     // freeze is allowed.
		     String sParentPID = VersionGraphUtil.getParentPID(context, sPCPID);
			 if (!isNullOrEmpty(sParentPID)) {
				//disallow freeze of child if parent is in one of the listed states
		    	StringList slStateUnfreezePC = getPolicyStates(context, "policy_ProductConfiguration", "state_Frozen", true);

				String sParentCurrent = new DomainObject(sParentPID).getInfo(context, "current"); 
				if (slStateUnfreezePC.contains(sParentCurrent)) {
					// The message comes from the "CfgDictionaryMdl" bundle in the session
					// language, unlike the other checks, which use CfgDictionaryMdlStringResource
					// and the context locale.
					MqlUtil.mqlCommand(context, "error $1", new String[]{EnoviaResourceBundle.getProperty(context,"CfgDictionaryMdl", "CfgDictionaryMdl.Error.FreezingPCChildWithParentNotInfozenState", context.getSession().getLanguage())});
					
					ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "ERROR: Context Product Configuration has parent evolution="+sParentPID + " not in frozen state.");
				    
					ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);
					
				    return 1; 
				}
			}
	     } catch(Exception e)
	     {
	         iReturn = 1;
	         // Any failure, including a missing args[0], surfaces as a FrameworkException rather
	         // than a return code.
	         throw new FrameworkException(e);
	     }

	     ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);
	     return iReturn;
	 }
	
	/**
	 * Check whether child evolution of product configuration prior to unfreezing is in frozen state
	 * Used in Unfreeze trigger
	 * Implementation used : getPolicyStates / VersionGraphUtil.getChildPIDList
	 * @param context
	 * @param args
	 * @return
	 * @throws FrameworkException
	 */
	public int checkChildInFrozen(Context context, String[] args) throws FrameworkException 
	 { 
	     int iReturn = 0;
	     ConfigTrace.TraceIn(CFGMDLPRODUCTCFGJPO, "checkChildInFrozen");
	     try
	     {
	    	 String sPCId = args[0];
		     ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "checking whether child PC(s) is frozen when unfreezing PC="+sPCId);

	    	 ProductConfiguration prodConfig = new ProductConfiguration(sPCId);
	    	 String sPCPID = prodConfig.getInfo(context, "physicalid");

	    	 List<String> lRelTypes = new ArrayList<String>();
	    	 // Only children linked by the EVOLUTION semantic relation are considered.
	    	 lRelTypes.add(ENOVersioningSemanticRelationType.EVOLUTION);
		     List<String> lChildPCPIDs = VersionGraphUtil.getChildPIDList(context, sPCPID, lRelTypes);

		     if (null != lChildPCPIDs && lChildPCPIDs.size() > 0) {

			    // Same policy state lookup as checkParentNotInFrozen but with flag false. A child
			    // whose current state is in this list blocks the unfreeze.
			    StringList slStateUnfreezePC = getPolicyStates(context, "policy_ProductConfiguration", "state_Frozen", false);

			    StringList lBusSelect = new StringList(1);
			    lBusSelect.add("current");
				// Details keyed by child id, each holding the requested "current" select.
				Map<String,Map> mpChildDetails = getBusDetails(context, lChildPCPIDs, lBusSelect, true);

				Iterator it = mpChildDetails.entrySet().iterator();
			    while (it.hasNext()) {
			    	Map.Entry <String,Map> mapChild = (Map.Entry<String,Map>) it.next();
			    	Map mpChildDetail = mapChild.getValue();
			    	String sChildCurrent = (String)mpChildDetail.get("current");
			    	// The first matching child in map iteration order blocks the unfreeze; only
			    	// that child's id is traced.
			    	if (slStateUnfreezePC.contains(sChildCurrent)) {
						MqlUtil.mqlCommand(context, "error $1", new String[]{EnoviaResourceBundle.getProperty(context,"CfgDictionaryMdl", "CfgDictionaryMdl.Error.UnfreezingPCParentwithChildInfrozenState", context.getSession().getLanguage())});
						
						ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "ERROR: Context Product Configuration has child evolution="+mapChild.getKey() + " in frozen state.");
					    
						ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);
						
					    return 1; 

			    	}
			    }
		     } 
	     } catch(Exception e)
	     {
	         iReturn = 1;
	         throw new FrameworkException(e);
	     }

	     ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);
	     return iReturn;
	 }
	
	/* Check whether product configuration object is in Sync with attached model type */
	public int isInsyncWithModelType(Context context, String[] args) throws FrameworkException 
	 { 
	     int iReturn = 0;
	     ConfigTrace.TraceIn(CFGMDLPRODUCTCFGJPO, "isInsyncWithModelType");
	     try
	     {
	    	 String sPCId = args[0];
		     ConfigTrace.Trace(CFGMDLPRODUCTCFGJPO, "checking whether PC being released is in sync with Model Type="+sPCId);

	    	 ProductConfiguration prodConfig = new ProductConfiguration(sPCId);
	    	 
	    	 // isSync is evaluated on this instance's id. An out-of-sync result returns 1 without
	    	 // this method posting any MQL error message.
	    	 boolean bInsync = isSync(context);
	    	 
	    	 if (!bInsync) {
	    		 iReturn = 1;
	    	 }

	     } catch(Exception e)
	     {
	         iReturn = 1;
	         // Failures are rethrown as FrameworkException, so the 1 set here never reaches a
	         // caller.
	         throw new FrameworkException(e);
	     }

	     ConfigTrace.TraceOut(CFGMDLPRODUCTCFGJPO);
	     return iReturn;
	 }

}
